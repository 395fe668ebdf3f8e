/*
 * Keeps app-wide switches in a private SharedPreferences file, named after the package plus
 * "_syspreferences", through one shared instance. Each getter and setter pair reads or writes one
 * key. The work-test-model string defaults to empty, and the three booleans default to false.
 */
package com.pz.kd.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SysPreference {
	private String packageName = "";
	/**
	 * Created by the first getInstance call and kept for the life of the process, so the first
	 * context's package name fixes the file.
	 */
	private static SysPreference preference = null;
	private SharedPreferences sharedPreference;
	private static final String KD_WORK_TEST_MODEL = "kdworktestmodel";
	
	//工作模式一般模式还是手工推送模式
	private static final String KD_WORK_HAND = "kd_work_hand";
	private static final String KD_SHOW_SYS_SET = "kd_show_sys_set";
	private static final String KD_SHOW_MANAGE_PAGE = "kd_show_manage_page";

	public SysPreference(Context context) {
				super();
				this.packageName = context.getPackageName() + "_syspreferences";
				this.sharedPreference = context.getSharedPreferences(packageName,
						Context.MODE_PRIVATE);
	}
	/**
	 * Synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized SysPreference getInstance(Context context) {
		if (preference == null) {
			preference = new SysPreference(context);
		}
		return preference;
	}
	
	public String isWorkTestModel(){
		return sharedPreference.getString(KD_WORK_TEST_MODEL,"");
	}
	
	public void setWorkTestModel(String kdworktestmodel) {
		// commit writes to disk before returning. Its success result is ignored here and in the
		// other setters.
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(KD_WORK_TEST_MODEL, kdworktestmodel);
		editor.commit();
	}
	
	public boolean iskd_work_hand(){
		boolean isWorkHand = sharedPreference.getBoolean(KD_WORK_HAND,false);
		return isWorkHand;
	}
	
	/**
	 * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException. The same
	 * holds for the other boolean setters.
	 */
	public void setkd_work_hand(Boolean kdworktestmodel) {
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(KD_WORK_HAND, kdworktestmodel);
		editor.commit();
	}
	
	public boolean iskd_show_sys_set(){
		boolean isshow_sys_set = sharedPreference.getBoolean(KD_SHOW_SYS_SET,false);
		return isshow_sys_set;
	}
	
	public void setkd_show_sys_set(Boolean kd_show_sys_set) {
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(KD_SHOW_SYS_SET, kd_show_sys_set);
		editor.commit();
	}
	
	 
	public boolean iskd_show_manage_page(){
		boolean iskd_show_manage_page = sharedPreference.getBoolean(KD_SHOW_MANAGE_PAGE,false);
		return iskd_show_manage_page;
	}
	
	public void setkd_show_manage_page(Boolean kd_show_manage_page) {
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(KD_SHOW_MANAGE_PAGE, kd_show_manage_page);
		editor.commit();
	}
}
