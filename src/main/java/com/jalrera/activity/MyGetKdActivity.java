/*
 * Hosts two tabs over a ViewPager, titled by the two entries of CONTENT, each showing a
 * MyGetKdFragment built with its tab's title. TabPageIndicator draws the titles and follows the
 * pager. The back button finishes with RESULT_OK, and call starts a phone call when it receives
 * the matching action id, using the first value as the number.
 */
package com.jalrera.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.fenrevio.xiaoshiqy.R;
import com.viewpagerindicator.TabPageIndicator;

public class MyGetKdActivity extends BaseActivity {

	// FragmentPagerAdapter要使用的集合
	private static final String[] CONTENT = new String[] { "已抢单", "已完成" };

	/**
	 * Holds only the fragment most recently created by getItem, not a fixed tab.
	 */
	MyGetKdFragment fragment;
	private ViewPager pager;
	FragmentPagerAdapter adapter;
	private ImageButton btnBack;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = MyGetKdActivity.this;
		setContentView(R.layout.activity_my_get_kd);

		// 实例化对象
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);

		// 对象适配器
		pager.setAdapter(adapter);

		// 为ViewPager设置标题
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.vptitle);
		indicator.setViewPager(pager);

		btnBack = (ImageButton) findViewById(R.id.modify_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The tab title is handed to the fragment, which uses it to choose which of its two
			// lists to show.
			fragment = new MyGetKdFragment(CONTENT[position]);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range; with two titles, position 3 maps to index 1.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	/** 功能处理响应 */
	@Override
	public void call(int access_id, Object... values) {
		super.call(access_id, values);

		// 拨打用户电话
		if (access_id == Global.CALL_CALL_USER_MLBL_ONCLICK_MY_GET_KD) {
			// values[0] becomes text through concatenation, so 123 gives the URI tel:123.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + values[0]));
			startActivity(intent);
		}
	}
}
