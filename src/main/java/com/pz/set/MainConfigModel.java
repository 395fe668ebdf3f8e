/*
 * Both arrays are public mutable statics read by index, so entry i of each describes one tab;
 * change them together and keep their lengths equal.
 */
package com.pz.set;

import com.fenrevio.xiaoshiqy.MainPageActivity;
import com.jalrera.activity.NearByExpressGroupTab;
import com.pz.kd.phone.KdPhoneActivity;

/**
 * 主界面的四个标签页：mTabClassArray是各页的Activity，mTextviewArray是同一位置的标签
 */
public class MainConfigModel {

	public static class ConValue {
		public static Class<?>[] mTabClassArray = { MainPageActivity.class,
				NearByExpressGroupTab.class, KdPhoneActivity.class,
				KdSetPageActivity.class };
		public static String[] mTextviewArray = { "首页", "附近", "电话", "我的" };
	}
}
