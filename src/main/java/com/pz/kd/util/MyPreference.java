/*
 * Stores login details, the current user's profile, the chosen department, work-time settings, SMS
 * switches and phone-number lists in one SharedPreferences file, opened in private mode. The file
 * is named after the app package plus "_preferences", which is the same name Android's
 * PreferenceManager uses for the default preferences. Each getter reads one key and falls back to
 * a fixed default. Each setter opens an editor, writes one key and calls commit, which writes
 * synchronously, so the next getter sees the new value. Every getter and setter goes through the
 * sharedPreference field, and no call order is required.
 */
package com.pz.kd.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 保持在xml中的文件，在用户退出程序后不会受到影响
 */
public class MyPreference
{
	/**上次登陆时所用的手机号码**/
	private static final String LOGIN_NAME = "loginName";
	/**分享首页要用的url**/
	private static final String USER_SHARE_URL = "user_share_url";
	/**上次登陆时所用的登陆密码**/
	private static final String PASSWORD = "password";
	/**是否记住密码**/
	private static final String IS_SAVE_PWD = "isSavePwd";
	/**是否自动登录**/
	private static final String IS_AUTO_LOGIN = "isAutoLogin";
	/**登陆后返回用户ID**/
	private static final String CURRENT_USER_ID = "currentuserid";
	/**登陆后返回用户名字**/
	private static final String CURRENT_USER_NAME = "currentusername";
	/**登陆后返回用户手机**/
	private static final String CURRENT_USER_MOBILE = "currentusermobile";
	/**登陆后返回用户微信**/
	private static final String CURRENT_USER_WEIXIN = "currentuserweixin";
	/**登陆后返回用户支付宝**/
	private static final String CURRENT_USER_ZHIFUBAO = "currentuserzhifubao";
	/**登陆后返回用户logo**/
	private static final String CURRENT_USER_LOGO = "currentuserlogo";
	/**登陆后返回用户部门名**/
	private static final String CURRENT_USER_DEPTNAME = "sbd_name";
	/**登陆后返回用户部门ID**/
	private static final String CURRENT_USER_DEPT = "sbd_ref_uiid";
	/**当前选择的部门ID**/
	private static final String CURRENT_SELECT_DEPT = "current_select_dept_uiid";
	/**当前选择的部门名**/
	private static final String CURRENT_SELECT_DEPTNAME = "current_select_dept_name";
	/**自定义工作组1的开始时间**/
	private static final String ET_WORKTIME_GROUP1_1 = "et_worktime_group1_1";
	/**自定义工作组1的结束时间**/
	private static final String ET_WORKTIME_GROUP1_2 = "et_worktime_group1_2";
	/**自定义工作组2的开始时间**/
	private static final String ET_WORKTIME_GROUP2_1 = "et_worktime_group2_1";
	/**自定义工作组2的结束时间**/
	private static final String ET_WORKTIME_GROUP2_2 = "et_worktime_group2_2";
	/**是否按照工作时间发短信**/
	private static final String CHK_AUTO_WORKTIME = "chk_auto_worktime";
	/**是否100%发送由通道决定**/
	private static final String CHK_SEND_MODEL = "chk_send_model";
	/**是否自动代发短信**/
	private static final String AUTO_SEND_SMS = "auto_send_sms";
	/**是否开启短息拦截**/
	private static final String OPEN_SMS_LISTEN = "open_sms_listen";
	/**短信接收手机号列表**/
	private static final String PKST_MOBILE_LIST = "pkst_mobile_list";
	/**本地接收端手机号列表**/
	private static final String LOCAL_MOBILE_LIST = "local_mobile_list";
	/**员工岗位**/
	private static final String POST_ID = "post_id";
	/**特殊权限**/
	private static final String ROLE_IDS = "role_ids";
	
	
	
	
	/**
	 * Holds the file name built in the constructor; in this class it is read only there.
	 */
	private String packageName = "";
	/**
	 * Backing store for every getter and setter on this instance; setSharedPreference can replace
	 * it.
	 */
	private SharedPreferences sharedPreference;

	/**
	 * Shared instance, created on the first getInstance call and then reused.
	 */
	private static MyPreference preference = null;

	/**
	 * Synchronized so that two first calls racing each other still create one instance. Later
	 * calls ignore their context and return the instance built from the first caller's context.
	 */
	public static synchronized MyPreference getInstance(Context context) 
	{
		if(preference == null) 
		{
			preference = new MyPreference(context);
		}
		return preference;
	}

	/**
	 * The constructor is public, so callers can also build separate instances; these open the same
	 * file, since the name depends only on the package. For example, package "a.b" gives the file
	 * "a.b_preferences".
	 */
	public MyPreference(Context context) 
	{
		//当前所在的包的全名，加后缀preferences
		packageName = context.getPackageName() + "_preferences";
		sharedPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
	}
	
	public String getLoginName()
	{
		// Returns "" until SetLoginName has been called; the other String getters here behave the
		// same way with their own keys.
		String loginName = sharedPreference.getString(LOGIN_NAME, "");
		return loginName;
	}
	
	public void SetLoginName(String loginName)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(LOGIN_NAME, loginName);
		// Only one key changes per edit. The boolean that commit returns is not checked.
		editor.commit();
	}
	
	public String getUserShareUrl()
	{
		String userShareUrl = sharedPreference.getString(USER_SHARE_URL, "");
		return userShareUrl;
	}
	
	public void SetUserShareUrl(String userShareUrl)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(USER_SHARE_URL, userShareUrl);
		editor.commit();
	}
	
	public String getPassword()
	{
		String password = sharedPreference.getString(PASSWORD, "");
		return password;
	}
	
	public void SetPassword(String password)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(PASSWORD, password);
		editor.commit();
	}
	
	public boolean IsSavePwd() 
	{
		// The key is false until set, so saving the password is off on a fresh install.
		Boolean isSavePwd=sharedPreference.getBoolean(IS_SAVE_PWD, false);
		return isSavePwd;
	}

	/**
	 * The parameter is a boxed Boolean, so passing null throws a NullPointerException when it is
	 * unboxed for putBoolean.
	 */
	public void SetIsSavePwd(Boolean isSave)
	{
		SharedPreferences.Editor editor=sharedPreference.edit();
		editor.putBoolean(IS_SAVE_PWD, isSave);
		editor.commit();
	}

	public boolean isAutoLogin()
	{
		// Defaults to false, so auto login stays off until SetisAutoLogin(true) is stored.
		Boolean isAutoLogin = sharedPreference.getBoolean(IS_AUTO_LOGIN, false);
		return isAutoLogin;
	}

	/**
	 * Passing null fails the same way as in SetIsSavePwd, because putBoolean needs a primitive.
	 */
	public void SetisAutoLogin(Boolean isAutoLogin_)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(IS_AUTO_LOGIN, isAutoLogin_);
		editor.commit();
	}
	
	public String getCurrentUserID()
	{
		return sharedPreference.getString(CURRENT_USER_ID, "");
	}
	
	public void SetCurrentUserID(String currentuserid)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(CURRENT_USER_ID, currentuserid);
		editor.commit();
	}
	
	public String getCurrentUserMobile()
	{
		String currentusermobile = sharedPreference.getString(CURRENT_USER_MOBILE, "");
		return currentusermobile;
	}
	
	public void SetCurrentUserMobile(String currentusermobile)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(CURRENT_USER_MOBILE, currentusermobile);
		editor.commit();
	}
	
	public String getCurrentUserName()
	{
		return sharedPreference.getString(CURRENT_USER_NAME, "");
	}
	
	public void SetCurrentUserName(String currentusername)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(CURRENT_USER_NAME, currentusername);
		editor.commit();
	}
	
	public String getCurrentUserDept()
	{
		// The user's department ID is stored under the key "sbd_ref_uiid" and its name under
		// "sbd_name". These differ from the "currentuser..." pattern used by the other profile
		// keys, so renaming a constant changes which key is read.
		return sharedPreference.getString(CURRENT_USER_DEPT, "");
	}
	
	public void SetCurrentUserDept(String sbd_ref_uiid)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(CURRENT_USER_DEPT, sbd_ref_uiid);
		editor.commit();
	}
	
	public String getCurrentUserDeptName()
	{
		return sharedPreference.getString(CURRENT_USER_DEPTNAME, "");
	}
	
	public void SetCurrentUserDeptName(String sbd_name)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(CURRENT_USER_DEPTNAME, sbd_name);
		editor.commit();
	}
	
	/**
	 * Kept separate from the user's own department (CURRENT_USER_DEPT), so the selected department
	 * can differ from the one returned at login.
	 */
	public String getCurrentSelectDeptId()
	{
		String current_select_dept_uiid = sharedPreference.getString(CURRENT_SELECT_DEPT, "");
		return current_select_dept_uiid;
	}
	
	public void SetCurrentSelectDeptId(String current_select_dept_uiid)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(CURRENT_SELECT_DEPT, current_select_dept_uiid);
		editor.commit();
	}
	
	public String getCurrentSelectDeptName()
	{
		String current_select_dept_name = sharedPreference.getString(CURRENT_SELECT_DEPTNAME, "");
		return current_select_dept_name;
	}
	
	public void SetCurrentSelectDeptName(String current_select_dept_name)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(CURRENT_SELECT_DEPTNAME, current_select_dept_name);
		editor.commit();
	}
	
	public int getet_worktime_group1_1()
	{
		// With nothing stored, group 1 reads 21 here and 8 from getet_worktime_group1_2, so a
		// fresh install reports 21 and 8 for its two bounds.
		int et_worktime_group1_1 = sharedPreference.getInt(ET_WORKTIME_GROUP1_1, 21);
		return et_worktime_group1_1;
	}
	
	public void Setet_worktime_group1_1(int et_worktime_group1_1)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(ET_WORKTIME_GROUP1_1, et_worktime_group1_1);
		editor.commit();
	}
	
	public int getet_worktime_group1_2()
	{
		return sharedPreference.getInt(ET_WORKTIME_GROUP1_2, 8);
	}
	
	public void Setet_worktime_group1_2(int et_worktime_group1_2)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(ET_WORKTIME_GROUP1_2, et_worktime_group1_2);
		editor.commit();
	}
	
	public int getet_worktime_group2_1()
	{
		// Group 2 defaults to 0 for both bounds, unlike group 1.
		return sharedPreference.getInt(ET_WORKTIME_GROUP2_1, 0);
	}
	
	public void Setet_worktime_group2_1(int et_worktime_group2_1)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(ET_WORKTIME_GROUP2_1, et_worktime_group2_1);
		editor.commit();
	}
	
	public int getet_worktime_group2_2()
	{
		int et_worktime_group2_2 = sharedPreference.getInt(ET_WORKTIME_GROUP2_2, 0);
		return et_worktime_group2_2;
	}
	
	public void Setet_worktime_group2_2(int et_worktime_group2_2)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(ET_WORKTIME_GROUP2_2, et_worktime_group2_2);
		editor.commit();
	}
	
	public boolean getchk_auto_worktime()
	{
		// This flag and the three below (send model, auto send, SMS listen) all default to true,
		// so they are on until explicitly set to false.
		boolean chk_auto_worktime = sharedPreference.getBoolean(CHK_AUTO_WORKTIME, true);
		return chk_auto_worktime;
	}
	
	public void Setchk_auto_worktime(boolean chk_auto_worktime)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(CHK_AUTO_WORKTIME, chk_auto_worktime);
		editor.commit();
	}
	
	public boolean getchk_send_model()
	{
		boolean chk_send_model = sharedPreference.getBoolean(CHK_SEND_MODEL, true);
		return chk_send_model;
	}
	
	public void Setchk_send_model(boolean chk_send_model)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(CHK_SEND_MODEL, chk_send_model);
		editor.commit();
	}
	
	public boolean getauto_send_sms()
	{
		boolean auto_send_sms = sharedPreference.getBoolean(AUTO_SEND_SMS, true);
		return auto_send_sms;
	}
	
	public void Setauto_send_sms(boolean auto_send_sms)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(AUTO_SEND_SMS, auto_send_sms);
		editor.commit();
	}
	
	public boolean getopen_sms_listen()
	{
		boolean open_sms_listen = sharedPreference.getBoolean(OPEN_SMS_LISTEN, true);
		return open_sms_listen;
	}
	
	public void Setopen_sms_listen(boolean open_sms_listen)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(OPEN_SMS_LISTEN, open_sms_listen);
		editor.commit();
	}
	
	public String getPkstMobileList()
	{
		// Stored as one plain String, while the local list below is a String set; the two lists
		// use different types.
		return sharedPreference.getString(PKST_MOBILE_LIST, "");
	}
	
	public void SetPkstMobileList(String pkst_mobile_list)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(PKST_MOBILE_LIST, pkst_mobile_list);
		editor.commit();
	}
	
	/**
	 * The annotation silences lint for getStringSet and putStringSet, which exist only from API
	 * level 11.
	 */
	@SuppressLint("NewApi") 
	public Set<String> getLocalMobileList()
	{
		Set<String> defValues = null;
		// Because the default is null, callers get null rather than an empty set when nothing is
		// stored, and must check for it. The set returned by SharedPreferences should not be
		// modified in place.
		return sharedPreference.getStringSet(LOCAL_MOBILE_LIST, defValues);
	}
	
	@SuppressLint("NewApi") 
	public void SetLocalMobileList(Set<String> local_mobile_list)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		
		// Passing null to putStringSet removes the key, so the getter returns null again.
		editor.putStringSet(LOCAL_MOBILE_LIST, local_mobile_list);
		editor.commit();
	}
	
	public String getPostID()
	{
		return sharedPreference.getString(POST_ID, "");
	}
	
	public void SetPostID(String post_id)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(POST_ID, post_id);
		editor.commit();
	}
	
	@SuppressLint("NewApi") 
	public Set<String> getRoleIds()
	{
		Set<String> defValues = null;
		// Returns null when no roles have been stored, just like getLocalMobileList.
		return sharedPreference.getStringSet(ROLE_IDS, defValues);
	}
	
	@SuppressLint("NewApi") 
	public void SetRoleIds(Set<String> role_ids)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		// As with the local list, passing null clears the stored roles.
		editor.putStringSet(ROLE_IDS, role_ids);
		editor.commit();
	}
	
	public String getZhifubao()
	{
		return sharedPreference.getString(CURRENT_USER_ZHIFUBAO, "");
	}
	
	public void SetZhifubao(String currentuserzhifubao)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(CURRENT_USER_ZHIFUBAO, currentuserzhifubao);
		editor.commit();
	}
	
	public String getWeixin()
	{
		return sharedPreference.getString(CURRENT_USER_WEIXIN, "");
	}
	
	public void SetWeixin(String currentuserweixin)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(CURRENT_USER_WEIXIN, currentuserweixin);
		editor.commit();
	}
	
	public String getuserlogo()
	{
		return sharedPreference.getString(CURRENT_USER_LOGO, "");
	}
	
	public void Setuserlogo(String currentuserlogo)
	{
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(CURRENT_USER_LOGO, currentuserlogo);
		editor.commit();
	}
	
	
	
	
	
	
	
	/**
	 * Gives callers the raw store, so they can read or write any key directly without using the
	 * constants above.
	 */
	public SharedPreferences getSharedPreference() {
		return sharedPreference;
	}

	/**
	 * Replacing the store redirects every later get and set on this instance, including the shared
	 * singleton if it is the target.
	 */
	public void setSharedPreference(SharedPreferences sharedPreference) {
		this.sharedPreference = sharedPreference;
	}
}
