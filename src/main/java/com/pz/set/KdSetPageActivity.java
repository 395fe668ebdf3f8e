/*
 * Serves as the user's settings hub. onCreate binds each listed control to one shared onClick and
 * shows the stored mobile number. onClick routes by view id to other screens, to an update check,
 * or to logout. Logout is guarded against repeated taps and asks for confirmation. Confirming it
 * clears the stored login, user and department values in MyPreference, calls AccountManager, opens
 * LoginActivity and closes this screen. The back key only closes the screen when it is pressed
 * twice within two seconds.
 */
package com.pz.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallarix.data.account.AccountManager;

import com.jalrera.activity.MyMessageActivity;
import com.jalrera.util.UpdateManager;
import com.fenrevio.xiaoshiqy.LoginActivity;
import com.fenrevio.xiaoshiqy.ModifyPassActivity;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.money.KdUserMyAccountPageActivity;
import com.pz.kd.relativeus.KdRelativeUsActivity;
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.MyPreference;

public class KdSetPageActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mkeyTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_user_set_mainpage);
        findViewById(R.id.modify_back).setOnClickListener(this);
    	findViewById(R.id.myaccount_page).setOnClickListener(this);
        findViewById(R.id.setpage_rl_set).setOnClickListener(this);
        findViewById(R.id.setpage_rl_modifypwd).setOnClickListener(this);
        findViewById(R.id.setpage_rl_logoff).setOnClickListener(this);
        findViewById(R.id.setpage_rl_msg).setOnClickListener(this);
        findViewById(R.id.btn_update_register_phone).setOnClickListener(this);
        findViewById(R.id.setpage_rl_nointerrupt).setOnClickListener(this);
        findViewById(R.id.btn_kd_help).setOnClickListener(this);
        findViewById(R.id.btn_kd_relative).setOnClickListener(this);
        ((TextView)findViewById(R.id.pko_register_mobile)).setText(MyPreference.getInstance(mContext).getCurrentUserMobile());
    }

	@Override
	public void onClick(View v) {
		// Compared against each bound control's id in turn; an id matching no branch is ignored.
		int id = v.getId();
		if(id == R.id.modify_back){
			finish();
		}else if(id == R.id.setpage_rl_msg){//消息
			startActivity(new Intent(this, MyMessageActivity.class));
		}else if(id == R.id.myaccount_page){//我的钱包
			startActivity(new Intent(this, KdUserMyAccountPageActivity.class));
		}else if(id == R.id.setpage_rl_set){//设置
			startActivity(new Intent(this, KdUserSetPageActivity.class));
		}else if (id == R.id.setpage_rl_modifypwd) {
			startActivity(new Intent(this, ModifyPassActivity.class));
		}else if (id == R.id.setpage_rl_logoff) {
			// When CommonUtils reports this tap as a rapid repeat, only a toast appears and no
			// dialog is built.
			if(CommonUtils.isFastDoubleClick3000()){
    			Toast.makeText(mContext, "请求已提交，请无连续点击！", Toast.LENGTH_SHORT).show();  
    		}else{
    			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				// The dialog is shown before its window's content is replaced, because AlertDialog
				// installs its own layout when first shown and would otherwise overwrite the
				// custom tip layout.
				alertDialog.show();
				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.dialog_tip);
				TextView tvTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
				TextView tvcontentr = (TextView) window.findViewById(R.id.tv_dialog_content);
				tvTitle.setText("注销");
				tvcontentr.setText("确认注销当前用户账户并清空全部记录的缓存信息？");
			    Button btnEnter = (Button) window.findViewById(R.id.btn_dialog_enter);
			    btnEnter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clears the stored user, login credentials and both department
						// selections, and turns off auto-login and password saving, so the next
						// login starts from empty values.
						MyPreference.getInstance(mContext).SetCurrentUserID("");
			    		MyPreference.getInstance(mContext).SetCurrentUserName("");
			    		MyPreference.getInstance(mContext).SetisAutoLogin(false);
			    		MyPreference.getInstance(mContext).SetIsSavePwd(false);
			    		MyPreference.getInstance(mContext).SetLoginName("");
			    		MyPreference.getInstance(mContext).SetPassword("");
			    		MyPreference.getInstance(mContext).SetCurrentSelectDeptId("");
			    		MyPreference.getInstance(mContext).SetCurrentSelectDeptName("");
			    		MyPreference.getInstance(mContext).SetCurrentUserDept("");
			    		MyPreference.getInstance(mContext).SetCurrentUserDeptName("");
			    		AccountManager.getInstance().onLoad();
			    		// The login screen is started before this activity finishes, so the user
			    		// lands on it instead of falling back to an earlier screen.
			    		startActivity(new Intent(KdSetPageActivity.this, LoginActivity.class));
			    		alertDialog.dismiss();
			    		finish();
					}
				});
			    Button btnCancel = (Button) window.findViewById(R.id.btn_dialog_cancel);
			    btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialog.dismiss();
					}
				});
    		}
    	}else if(id == R.id.setpage_rl_nointerrupt){   //检查更新
    		UpdateManager.getUpdateManager().checkAppUpdate(mContext, true);
        }else if (id == R.id.btn_kd_relative) { //联系我们
        	startActivity(new Intent(this, KdRelativeUsActivity.class));
        }else if (id == R.id.btn_kd_help) { //帮助
        	startActivity(new Intent(this, KdHelpActivity.class));
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True tells the system that the back key was handled here, so the default back behaviour
		// does not run.
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				// A second press within 2000 ms finishes the screen. For example, presses 1.5 s
				// apart close it, while presses 2.5 s apart show the toast again and restart the
				// window.
				if(System.currentTimeMillis()-mkeyTime > 2000){
					mkeyTime = System.currentTimeMillis();
					Toast.makeText(this, "再按一次退出应用程序", Toast.LENGTH_LONG).show();
				}else{
					finish();
				}
			}
		}else{
			// Every key other than back gets the default handling and its result.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
