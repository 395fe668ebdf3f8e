/*
 * Shows the details of one advertisement. onCreate reads the "pad_uiid" extra, and
 * requestGuanggaoInfo builds the query and starts a worker thread. That thread fetches the server
 * reply and passes it to the main-thread handler as message -1. The handler checks the shared type
 * field, filters the reply through MessageUtil, and calls showGuanggaoInfo, which parses it into
 * maps and fills the title, abstract, two images and HTML content. param_ and type must be set
 * before the thread starts, because the runnable and handler read them later.
 */
package com.pz.kd.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.AsyncBitmapLoader;
import com.pz.kd.util.AsyncBitmapLoaderHttpUtils;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GuanggaoInfoActivity extends Activity {
	private Context mContext;
	/**
	 * Records which request is pending; the handler acts only on 4, and any other value drops the
	 * reply.
	 */
	private int type = 0;
	private AsyncBitmapLoader asyncBitmapLoader;
	private String pad_uiid = "";
	/**
	 * Built by requestGuanggaoInfo and read by the runnable; it stays null until that method runs.
	 */
	private String param_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_message_guanggao_info);

		// If the extra is absent, this is null, and the concatenation in requestGuanggaoInfo
		// yields "pad_uiid=null".
		pad_uiid = getIntent().getStringExtra("pad_uiid");
		System.out.println(pad_uiid);
		asyncBitmapLoader = new AsyncBitmapLoader();
		requestGuanggaoInfo();// 请求服务器的广告详情

	}

	// 请求服务器的广告详情
	private void requestGuanggaoInfo() {
		param_ = "&class=com.pz.pz_advertisement.PzAdvertisementAction&method=getAdvertisementInfo_ForClient"
				+ "&pad_uiid=" + pad_uiid;
		// Set before the thread starts so that the handler, running later on the main thread,
		// takes case 4.
		type = 4;
		new Thread(runnable).start();
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			// Runs on the worker thread because it is a network call; the reply goes back through
			// handler so the views are touched only on the main thread.
			String return_data_ = ServerUtil.executeGet(param_, SysPreference
					.getInstance(mContext).isWorkTestModel());

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			msg.what = -1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Built without a Looper argument, so it binds to the thread creating the activity, and both
	 * handleMessage and posted runnables run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 当广告详情请求返回数据后回调
			if (msg.what == -1) {
				String return_data_ = msg.getData().getString("value");
				switch (type) {
				// 获取广告详情后调用
				case 4:
					return_data_ = MessageUtil.noShowToastAndReturnData(
							return_data_, mContext);
					showGuanggaoInfo(return_data_);
					break;
				default:
					break;
				}
			}
		};
	};

	// 成功获取广告详情后调用
	private void showGuanggaoInfo(String dataString) {
		try {
			guanggaolist = JsonHelper.toMapList(dataString);
			// Every map writes into the same views, so with several entries the last one wins; an
			// empty list leaves the layout as inflated.
			for (int i = 0; i < guanggaolist.size(); i++) {
				Map<String, String> datamap_ = guanggaolist.get(i);
				TextView title = (TextView) findViewById(R.id.pad_title);
				title.setText(datamap_.get("pad_title"));
				ImageView padicon = (ImageView) findViewById(R.id.pad_logo);
				// The code treats a null return as not yet loaded and shows default_picture; the
				// callback later receives the image, passes it through small with 0.5f and sets
				// it.
				Bitmap padicon_bitmap = asyncBitmapLoader
						.loadBitmap(
								padicon,
								ServerUtil.getRequeString(SysPreference
										.getInstance(mContext)
										.isWorkTestModel())
										+ datamap_.get("pad_logo"),
								new AsyncBitmapLoader.ImageCallBack() {
									public void imageLoad(ImageView imageView,
											Bitmap bitmap) {
										bitmap = AsyncBitmapLoaderHttpUtils
												.small(bitmap, 0.5f);
										imageView.setImageBitmap(bitmap);
									}
								});

				if (padicon_bitmap == null) {
					padicon.setImageResource(R.drawable.default_picture);
				} else {
					padicon.setImageBitmap(padicon_bitmap);
				}
				TextView pad_abstract = (TextView) findViewById(R.id.pad_abstract);
				pad_abstract.setText(datamap_.get("pad_abstract"));
				ImageView pad_content_logo = (ImageView) findViewById(R.id.pad_content_logo);
				Bitmap pad_content_logo_bitmap = asyncBitmapLoader
						.loadBitmap(
								pad_content_logo,
								ServerUtil.getRequeString(SysPreference
										.getInstance(mContext)
										.isWorkTestModel())
										+ datamap_.get("pad_content_logo"),
								new AsyncBitmapLoader.ImageCallBack() {
									public void imageLoad(ImageView imageView,
											Bitmap bitmap) {
										bitmap = AsyncBitmapLoaderHttpUtils
												.small(bitmap, 0.5f);
										imageView.setImageBitmap(bitmap);
									}
								});
				if (pad_content_logo_bitmap == null) {
					pad_content_logo
							.setImageResource(R.drawable.default_picture);
				} else {
					pad_content_logo.setImageBitmap(pad_content_logo_bitmap);
				}

				final TextView content = (TextView) findViewById(R.id.pad_content);
				content.setMovementMethod(ScrollingMovementMethod
						.getInstance());
				// This call replaces the scrolling method set just above, so only link handling
				// stays active.
				content.setMovementMethod(LinkMovementMethod.getInstance());
				// imgGetter fetches the content's pictures from the network, so the HTML is read off
				// the main thread and shown when it is done.
				final String pad_content = datamap_.get("pad_content");
				new Thread(new Runnable() {
					public void run() {
						final Spanned text = Html.fromHtml(pad_content, imgGetter, null);
						// setText must run on the main thread, so the parsed text is posted back
						// through handler.
						handler.post(new Runnable() {
							public void run() {
								content.setText(text);
							}
						});
					}
				}).start();
			}
		} catch (JSONException e) {
			// A reply that does not parse leaves the views untouched; the error is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Replaced by each parse in showGuanggaoInfo.
	 */
	private List<Map<String, String>> guanggaolist = new ArrayList<Map<String, String>>();
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Html only draws an image within its bounds, so the intrinsic size is used; without
			// bounds the image takes no space. Data that is no picture gives no drawable, and Html
			// then shows its default image.
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	};
}
