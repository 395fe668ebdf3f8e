package com.pz.kd.util;

import android.content.Intent;

/**
 * Lets a page inside a tab receive onActivityResult arguments unchanged.
 */
public interface OnTabAactivityResultListener {
	/**
	 * 当Tab中的Activity的onActivityResult触发时回调。
	 * @param requestCode 通过Activity.startActivityForResult写入的requestCode
	 * @param resultCode 结果码
	 * @param data 返回的数据
	 */
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
