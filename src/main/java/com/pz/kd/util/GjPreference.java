/*
 * Stores two strings, a current date and its data, in a private SharedPreferences file named after
 * the app package plus "_gjpreferences". Callers share one instance through getInstance and read
 * or write each value through its getter and setter.
 */
package com.pz.kd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 快递数据偏好存储
 */
public class GjPreference {
	private SharedPreferences sharedPreference;
	private String packageName = "";
	/**
	 * Built lazily from the first Context passed to getInstance; contexts passed later are
	 * ignored.
	 */
	private static GjPreference preference = null;
	
	private static final String KD_CURRENT_DATE = "0000-00-00";
	private static final String KD_CURRENT_DATA = "";
	
	public GjPreference(Context context){
		packageName = context.getPackageName()+"_gjpreferences";
		sharedPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
	}
	
	
	
    public static synchronized GjPreference getInstance(Context context) {
        if (preference == null) {
        	preference = new GjPreference(context);
        }
        return preference;
    }

    public String getkd_current_date() {
    	// Returns "0000-00-00" until a date has been saved.
    	return sharedPreference.getString(KD_CURRENT_DATE, "0000-00-00");
    }
    public void setkd_current_date(String kd_current_date) {
		  SharedPreferences.Editor editor = sharedPreference.edit();
		  editor.putString(KD_CURRENT_DATE,kd_current_date);
		  // commit writes synchronously, so the value is stored by the time the setter returns.
		  editor.commit();
    }
    
    public String getkd_current_data() {
    	return sharedPreference.getString(KD_CURRENT_DATA, "");
    }
    public void setkd_current_data(String kd_current_data) {
		  SharedPreferences.Editor editor = sharedPreference.edit();
		  editor.putString(KD_CURRENT_DATA,kd_current_data);
		  editor.commit();
    }
}
