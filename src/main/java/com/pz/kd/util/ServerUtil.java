/*
 * Talks to the server over HTTP GET and builds the query text it needs. A work-mode string chooses
 * one of three base addresses: "1" and "2" pick fixed ones, and anything else, null included,
 * picks the default. getRequeString returns that base, and executeGet fetches it with the
 * service-entrance path appended. addparams builds the session suffix from the current user held
 * in MyPreference, and executeGet expects such suffixes to begin with "&".
 */
package com.pz.kd.util;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import com.jalrera.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServerUtil {

	/**
	 * 
	  * @Title: isServiceRunning 
	  * @Description: 判断一个service是否已经启动
	  * @param mContext
	  * @param className
	  * @return boolean    
	 */
	public static boolean isServiceRunning(Context mContext, String className) {  
		// Only the first 30 entries returned by the system are checked, so a service beyond them
		// reports false. The fully qualified class name must match exactly.
		boolean isRunning = false;  
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);  
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);  
		if (serviceList.size() > 0) {  
			for (int i = 0; i < serviceList.size(); i++) {  
				if (serviceList.get(i).service.getClassName().equals(className) == true) {  
					isRunning = true;  
					break;  
				}  
			}  
		}
		return isRunning;  
	}

	
	/*****************************************以下为公用方法***********************************************/

	public static String getRequeString(String workmodel) {
		String strRequest = "";
		// Example: "2" yields the second address, while null, "" or "3" all fall to the last
		// branch.
		if (workmodel != null
			&& "1".equals(workmodel)){
			
			strRequest = "http://203.0.113.10:80/kd";
			
		}else if (workmodel != null
				&& "2".equals(workmodel)){
				
				strRequest = "http://192.168.1.6:8080/kd";
				
		}else{
			strRequest = "http://app.courier-service.example";
		}
		
		return strRequest;
		
	}
	
	 /**
	  * 
	  * @Title: executeGet 
	  * @Description: 加载服务器数据，workmodel 选择开发调试模式
	  * @param params
	  * @param workmodel
	  * @return String    
	  */
	public static String executeGet(String params,String workmodel) {
		BufferedReader reader = null;
		String strData = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			
			// Picks the base the same way as getRequeString. The fixed path after it ends in a
			// dummy first query pair, so params, as addparams builds it, can start with "&".
			// params is appended without escaping, so its values must already be encoded, for
			// example by encodeParam.
			if (workmodel != null
				&& "1".equals(workmodel)){
				request.setURI(new URI("http://203.0.113.10:80/kd" + "/bplat/serviceEntrance.pz?1=1" + params));
				
			}else if (workmodel != null
					&& "2".equals(workmodel)){
					//开发环境的机器
					request.setURI(new URI("http://192.168.1.6:8080/kd" + "/bplat/serviceEntrance.pz?1=1" + params));
			}else{
				
				request.setURI(new URI("http://app.courier-service.example" + "/bplat/serviceEntrance.pz?1=1" + params));
			}

			
			// Any failure in building the URI, executing the request or reading the body is caught
			// below and leaves strData empty. Callers therefore cannot tell an error from an empty
			// body.
			HttpResponse response = client.execute(request);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer strBuffer = new StringBuffer("");
			String line = "";
			// Lines are joined with no separator, so line breaks in the response are lost.
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			strData = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// reader is still null when the request failed before the body was opened.
			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
				
		}
		return strData;
	}
	 
 
	/**
	 * Works like the two-argument form but always uses the default base address.
	 */
	public static String executeGet(String params) {
		BufferedReader reader = null;
		String strData = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			request.setURI(new URI("http://app.courier-service.example" + "/bplat/serviceEntrance.pz?1=1" + params));
			HttpResponse response = client.execute(request);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer strBuffer = new StringBuffer("");
			String line = "";
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}

			strData = strBuffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return strData;
	}

	/**
	 * Returns null, after a short toast, when the user id or department is null, empty or the text
	 * "null" in any case. Otherwise it returns a suffix such as
	 * "&currentuserid=u1&sbd_ref_uiid=d1&current_select_dept_uiid=d2&versioncode=" +
	 * Config.VERSION + "&apptype=2". Callers must check for null before passing the result to
	 * executeGet.
	 */
	public static String addparams(Context mContext) {
		String params = "";
		String userid = MyPreference.getInstance(mContext).getCurrentUserID();
		String sbd_ref_uiid = MyPreference.getInstance(mContext)
				.getCurrentUserDept();
		if (userid == null || "".equals(userid)
				|| "null".equals(userid.toLowerCase())) {
			Toast.makeText(mContext, "当前登录用户信息为空，不能进行业务操作业务操作!", Toast.LENGTH_SHORT).show();
			params = null;
			return params;
		}

		if (sbd_ref_uiid == null || "".equals(sbd_ref_uiid)
				|| "null".equals(sbd_ref_uiid.toLowerCase())) {
			Toast.makeText(mContext, "当前登录用户信息为空，不能进行业务操作业务操作!", Toast.LENGTH_SHORT).show();
			params = null;
			return params;
		}

		params = params + "&currentuserid=" + userid;
		params = params + "&sbd_ref_uiid=" + sbd_ref_uiid;
		params = params + "&current_select_dept_uiid="
				+ MyPreference.getInstance(mContext).getCurrentSelectDeptId();
		params = params + "&versioncode=" + Config.VERSION
				+ "&apptype=2";
		return params;
	}
	
	/**
	 * Builds the same suffix as addparams with no checks and no toast. A missing value becomes the
	 * text "null" through string concatenation.
	 */
	public static String addparams2(Context mContext) {
		String params = "";
		String userid = MyPreference.getInstance(mContext).getCurrentUserID();
		String sbd_ref_uiid = MyPreference.getInstance(mContext)
				.getCurrentUserDept();
		
		params = params + "&currentuserid=" + userid;
		params = params + "&sbd_ref_uiid=" + sbd_ref_uiid;
		params = params + "&current_select_dept_uiid="
				+ MyPreference.getInstance(mContext).getCurrentSelectDeptId();
		params = params + "&versioncode=" + Config.VERSION
				+ "&apptype=2";
		return params;
	}
 

	/** A typed value as one query value: &, =, % and spaces cannot split or end it. */
	public static String encodeParam(String value) {
		// Null passes through as null. URLEncoder turns a space into "+" and reserved characters
		// into %XX, so "a b&c" becomes "a+b%26c".
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
