/*
 * Lets a user change their password. The submit button checks the three fields on the UI thread,
 * then stores a query string in param_ and sets type. A worker thread sends that string through
 * ServerUtil.executeGet and posts the reply to handler. handler dispatches on type and closes the
 * screen when MessageUtil reports success. param_ and type are shared by the click path, the
 * worker and the handler, so both are assigned before the thread starts.
 */
package com.fenrevio.xiaoshiqy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

public class ModifyPassActivity extends Activity {

    private Context mContext;

    private EditText old_pass;

    private EditText user_pass;

    private EditText user_pass1;

    private int type = 0; // 2修改密码

    private String param_;

    Button button = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_modifypass);
        findViewById(R.id.modify_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        old_pass = (EditText) findViewById(R.id.old_pass);
        user_pass = (EditText) findViewById(R.id.user_pass);
        user_pass1 = (EditText) findViewById(R.id.user_pass1);
        button = (Button) findViewById(R.id.btn_submit);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateUserPassword();
            }
        });
    }

    /**
     * Runs off the main thread because executeGet makes the network request. It reads param_ as
     * set by updateUserPassword and passes the raw reply to handler in a Bundle under the key
     * "value".
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String return_data_ = ServerUtil.executeGet(param_,
                    SysPreference.getInstance(mContext).isWorkTestModel());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", return_data_);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };
    /**
     * Built during field initialisation on the main thread, so handleMessage runs there and may
     * call finish. Any type other than 2 is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String return_data_ = msg.getData().getString("value");
            switch (type) {
                case 2: { // 修改密码
                    if (MessageUtil.showToastReturnSucess(return_data_, mContext)) {
                        finish();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Checks stop at the first failure: empty old password, then empty confirmation, then
     * mismatch. For example, new "" with confirmation "abc" passes the second check but fails the
     * third. Both new-password fields are cleared on either of the last two failures.
     */
    private void updateUserPassword() {
        if (old_pass.getText().toString() == null || "".equals(old_pass.getText().toString())) {
            Toast.makeText(mContext, "请输入原密码！", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(user_pass1.getText().toString())) {
            Toast.makeText(mContext, "请输入新密码！", Toast.LENGTH_SHORT).show();
            user_pass.setText("");
            user_pass1.setText("");
            return;
        }
        if (!user_pass.getText().toString().equals(user_pass1.getText().toString())) {
            Toast.makeText(mContext, "两次密码输入不一致，请重新输入！", Toast.LENGTH_SHORT).show();
            user_pass.setText("");
            user_pass1.setText("");
            return;
        }

        // Both passwords go through ServerUtil.encodeParam, and the string ends with whatever
        // ServerUtil.addparams(mContext) returns.
        param_ = "&class=com.pz.kd.user.UserAction&method=updateUserPassword&old_pass=" + ServerUtil.encodeParam(old_pass.getText().toString()) + "&user_pass=" + ServerUtil.encodeParam(user_pass.getText().toString()) + ServerUtil.addparams(mContext);
        type = 2;

        if ("".equals(old_pass.getText().toString()) || old_pass.getText().toString() == null || "null".equals(old_pass.getText().toString())) {
            return;
        }
        new Thread(runnable).start();
    }


}
