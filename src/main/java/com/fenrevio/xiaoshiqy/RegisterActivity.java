/*
 * Runs a two-page sign-up flow. Page one takes a mobile number, an SMS code, a password entered
 * twice and a user type. Page two takes new-store details or a store picked from a server list,
 * then submits everything. Every server call follows one path: a click handler sets type and
 * param_ and starts a thread on runnable, which calls ServerUtil.executeGet and posts the reply to
 * handler, which switches on type. currentpage and refreshpage decide which layout is visible, and
 * a successful registration returns the number and password to the caller as RESULT_OK extras.
 */
package com.fenrevio.xiaoshiqy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RegisterActivity extends Activity {

    private Context mContext;

    private EditText user_code;

    private EditText user_check_code;

    private EditText user_pass;

    private EditText user_pass1;

    /**
     * Maps a mobile number to the data returned after a code was sent to it. Page one only tests
     * whether an entry exists for the entered number.
     */
    private Map<String, String> codeMap = new HashMap<String, String>();

    private CheckBox bld_exist = null;

    private EditText ch_name;
    private EditText phone;
    private EditText remark;
    private EditText dutyman;

    private String username;
    private String password;

    Intent intent;

    private int type = 0; // 0用户注册 1便利店列表 101发送验证码 102注册结果

    private int currentpage = 0; // 0第一页 1第二页

    private String keyPhone; // 填写的手机号
    private String param_;
    /**
     * Id of the store picked from the dialog, or "-1" while none is picked. "-1" makes the four
     * store-detail fields mandatory on submit.
     */
    private String currentbldid = "-1";
    /**
     * Parallel arrays filled from the store-list reply: index i of blddname is the label shown and
     * index i of bldid is the id sent.
     */
    private String[] blddname = new String[0];
    private String[] bldid = new String[0];

    MediaPlayer runModelMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        intent = getIntent();
        setContentView(R.layout.activity_register);

        // Both pages are wired up front. initViewregister2 runs again when moving to page two, so
        // its layouts reflect the user type and checkbox chosen by then.
        refreshpage();
        initViewregister1();
        initViewregister2();
    }


    private void initViewregister1() {
        user_code = (EditText) findViewById(R.id.user_code);
        user_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        user_check_code = (EditText) findViewById(R.id.user_check_code);
        user_check_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        user_pass = (EditText) findViewById(R.id.user_pass);
        user_pass1 = (EditText) findViewById(R.id.user_pass1);

        tv_postsid = (TextView) findViewById(R.id.tv_postsid);
        bld_exist = (CheckBox) findViewById(R.id.bld_exist);

        findViewById(R.id.btn_select_postid).setOnClickListener(new UserTypeListListener());

        // Created on the main thread, so every countdown tick updates the button from that thread.
        final Handler handlerTime = new Handler();
        // 重发验证码倒计时
        final Runnable countdown = new Runnable() {
            // Seconds left. It lives in the runnable so it survives between posts, and it is reset
            // to 60 when the countdown ends.
            int time = 60;

            @Override
            public void run() {
                ((Button) findViewById(R.id.btn_get_register_code)).setText(time + "s重发");
                time--;
                // The next tick is posted before the end check, so removeCallbacks below is what
                // cancels it. Trace: the first tick shows "60s重发" and leaves 59. The tick showing
                // "0s重发" leaves -1, so the label switches back, the pending tick is removed, time
                // resets to 60 and the button becomes clickable again.
                handlerTime.postDelayed(this, 1000);
                if (time < 0) {
                    ((Button) findViewById(R.id.btn_get_register_code)).setText("重发验证码");
                    handlerTime.removeCallbacks(this);
                    time = 60;
                    ((Button) findViewById(R.id.btn_get_register_code)).setClickable(true);
                }
            }
        };
        findViewById(R.id.btn_get_register_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed number is kept in keyPhone so handler case 101 files the reply under
                // the number that was requested.
                keyPhone = user_code.getText().toString().trim();
                // Only the length is checked: any 11-character input passes.
                if (11 != keyPhone.length()) {
                    Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (CommonUtils.isFastDoubleClick3000()) {
                    return;
                }

                // type is set before the thread starts because handler reads it when the reply
                // arrives.
                type = 101;
                ((Button) findViewById(R.id.btn_get_register_code)).setClickable(false);
                // The first tick comes one second after the click, and the button stays
                // unclickable until the countdown ends.
                handlerTime.postDelayed(countdown, 1000);
                param_ = "&class=com.pz.kd.user.UserAction&method=sendUserRegisterSMSCode&mobile=" + ServerUtil.encodeParam(user_code.getText().toString());
                new Thread(runnable).start();
            }
        });
        //保存数据跳到下一页
        findViewById(R.id.btn_goto_nextpage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page-one checks stop at the first failure and run in this order: number length,
                // code present, code sent, password, confirmation, user type.
                if (11 != user_code.getText().toString().length()) {
                    Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (user_check_code.getText().toString() == null) {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("".equals(user_check_code.getText().toString())) {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                // 验证码由服务器在注册时校验，这里只确认已向该手机号发送过验证码
                if (user_check_code.getText().toString() != null && codeMap.get(user_code.getText().toString()) == null) {
                    Toast.makeText(mContext, "验证码错误", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("".equals(user_pass.getText().toString())) {
                    Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!user_pass1.getText().toString().equals(user_pass.getText().toString())) {
                    Toast.makeText(mContext, "两次密码不一致", Toast.LENGTH_LONG).show();
                    return;
                }
                // postsid stays "-1" until a type is picked in the UserTypeListListener dialog.
                if ("-1".equals(postsid)) {
                    Toast.makeText(mContext, "用户类型不能为空", Toast.LENGTH_LONG).show();
                    return;
                }

                // Kept for handler case 0, which hands them back to the caller.
                username = user_code.getText().toString().trim();
                password = user_pass.getText().toString().trim();
                currentpage = 1;
                refreshpage();
                initViewregister2();
            }
        });
        // 回到登录页面
        findViewById(R.id.btn_goto_login_page).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * A currentpage other than 0 or 1 leaves both layouts as they are.
     */
    private void refreshpage() {
        if (currentpage == 0) {
            findViewById(R.id.activity_register1).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_register2).setVisibility(View.GONE);
        } else if (currentpage == 1) {
            findViewById(R.id.activity_register1).setVisibility(View.GONE);
            findViewById(R.id.activity_register2).setVisibility(View.VISIBLE);
        }

    }

    private void initViewregister2() {
        ch_name = (EditText) findViewById(R.id.ch_name);
        phone = (EditText) findViewById(R.id.phone);
        dutyman = (EditText) findViewById(R.id.dutyman);
        remark = (EditText) findViewById(R.id.remark);

        // Shows the store picker when the existing-store box is checked or the type is "2".
        // Otherwise it shows the form for registering a new store.
        if (bld_exist.isChecked() || "2".equals(postsid)) {
            findViewById(R.id.select_bld_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.register_bld_layout).setVisibility(View.GONE);

            if ("2".equals(postsid)) {
                findViewById(R.id.register2_alis).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.register2_alis).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.select_bld_layout).setVisibility(View.GONE);
            findViewById(R.id.register_bld_layout).setVisibility(View.VISIBLE);
        }

        // 提交注册
        findViewById(R.id.btn_sumbit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early while CommonUtils.isFastDoubleClick3000 reports a repeat click.
                // Otherwise the button stays disabled until a failed check or the reply in handler
                // case 0 re-enables it.
                if (CommonUtils.isFastDoubleClick3000()) {
                    return;
                }
                findViewById(R.id.btn_sumbit).setEnabled(false);
                type = 0;
                // Store details are required only when no existing store has been picked from the
                // list.
                if ("-1".equals(currentbldid)) {
                    if ("".equals(ch_name.getText().toString())
                            || "".equals(phone.getText().toString())
                            || "".equals(dutyman.getText().toString())
                            || "".equals(remark.getText().toString())) {
                        Toast.makeText(mContext, "注册信息不能为空", Toast.LENGTH_LONG).show();
                        findViewById(R.id.btn_sumbit).setEnabled(true);
                        return;
                    }
                }

                // Text fields are URL-encoded. postsid and currentbldid are sent as they are, and
                // sysmodel is the name read from the APK by getRecommendFromApk.
                param_ = "&class=com.pz.kd.user.UserAction&method=doKdUserRegisterAdvanse&mobile=" + ServerUtil.encodeParam(user_code.getText().toString())
                        + "&check_code=" + ServerUtil.encodeParam(user_check_code.getText().toString())
                        + "&user_pass=" + ServerUtil.encodeParam(user_pass.getText().toString())
                        + "&postsid=" + postsid
                        + "&ch_name=" + ServerUtil.encodeParam(ch_name.getText().toString()) + "&phone=" + ServerUtil.encodeParam(phone.getText().toString())
                        + "&dutyman=" + ServerUtil.encodeParam(dutyman.getText().toString())
                        + "&remark=" + ServerUtil.encodeParam(remark.getText().toString())
                        + "&sysmodel=" + getRecommendFromApk(mContext, "xiaoshi_")
                        + "&currentbldid=" + currentbldid;
                new Thread(runnable).start();
            }
        });
        findViewById(R.id.btn_goto_prepage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back only switches the visible layout, so the page-two fields keep their
                // contents.
                currentpage = 0;
                refreshpage();
            }
        });
        findViewById(R.id.btn_select_bld).setOnClickListener(new BldListListener());

    }

    /**
     * Opens the installed APK as a zip and takes the name of the first entry starting with
     * "META-INF/" plus recommend. It then strips "META-INF/", the literal "xiaoshi_" whatever
     * recommend is, and every "/". For example, an entry "META-INF/xiaoshi_abc" yields "abc". If
     * no entry matches or the file cannot be read, the result is the empty string.
     */
    private static String getRecommendFromApk(Context context, String recommend) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String commentPrefix = "META-INF/" + recommend;
        String commentinfo = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(commentPrefix)) {
                    commentinfo = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the file handle is released whether or not the scan succeeded.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (commentinfo != null) {
            commentinfo = commentinfo.replaceAll("META-INF/", "");
            commentinfo = commentinfo.replaceAll("xiaoshi_", "");
            commentinfo = commentinfo.replaceAll("/", "");
        } else {
            commentinfo = "";
        }
        return commentinfo;
    }


    /**
     * Shared by every request on this screen and reads param_ when it runs. If the request throws,
     * nothing reaches handler. The failure toast goes through runOnUiThread because this code runs
     * off the main thread.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                String return_data_ = ServerUtil.executeGet(param_, SysPreference.getInstance(mContext).isWorkTestModel());
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("value", return_data_);
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "网络连接失败，请确认已经连接wifi或3G网络已打开！", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    /**
     * Bound to the main thread because it is built during field initialisation. Each reply is read
     * according to the type set by the request that started it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String return_data_ = msg.getData().getString("value");
            switch (type) {
                case 0: { // 用户注册
                    // On success the launching intent carries User and Pass back to the caller.
                    // The submit button is re-enabled in every case.
                    if (MessageUtil.showToastReturnSucess(return_data_, mContext)) {
                        intent.putExtra("User", username);
                        intent.putExtra("Pass", password);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    findViewById(R.id.btn_sumbit).setEnabled(true);
                    break;
                }
                case 101: {  // 发送验证码
                    // Whatever the reply carries is stored under the number the code was sent to,
                    // and that entry is all the next-page check looks for.
                    String check_code = MessageUtil.showToastAndReturnData(return_data_, mContext);
                    codeMap.put(keyPhone, check_code);
                    findViewById(R.id.btn_get_register_code).setEnabled(true);
                    break;
                }
                case 102: {
                    if (!MessageUtil.showToastReturnSucess(return_data_, mContext)) {
                        Toast.makeText(mContext, "用户注册失败，请稍候重试！", Toast.LENGTH_LONG).show();
                    }
                    findViewById(R.id.btn_register).setEnabled(true);
                    break;
                }
                case 1: { // 便利店列表
                    try {
                        // Each reply row supplies ch_name and id, kept in order so a dialog index
                        // picks the matching id. Parse errors are only printed, and then no dialog
                        // appears.
                        List<Map<String, String>> list = JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_, mContext));
                        Map<String, String> mydatamap;
                        List<String> dataList = new ArrayList<String>();
                        List<String> dataidList = new ArrayList<String>();
                        for (int i = 0; i < list.size(); i++) {
                            mydatamap = list.get(i);
                            dataList.add(mydatamap.get("ch_name"));
                            dataidList.add(mydatamap.get("id"));
                        }
                        blddname = dataList.toArray(blddname);
                        bldid = dataidList.toArray(bldid);

                        new AlertDialog.Builder(RegisterActivity.this).setTitle("选择所属便利店").setItems(blddname, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((TextView) findViewById(R.id.tv_select_bld)).setText(blddname[which]);
                                // which indexes both arrays, so the chosen label and the submitted
                                // id come from the same row.
                                currentbldid = bldid[which];
                                dialog.dismiss();
                            }
                        }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

            }
        }
    };

    /**
     * Requests the full store list. handler case 1 handles the reply by opening the selection
     * dialog.
     */
    class BldListListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            type = 1;
            param_ = "&class=com.pz.sys_base_dept.Sys_base_deptA&method=findKdAllDeptForClient";
            new Thread(runnable).start();
        }
    }

    private String[] postidname = new String[0];
    private String[] postidid = new String[0];
    private String postsid = "-1";
    private TextView tv_postsid = null;

    /**
     * 用户类型选择对话框
     */
    class UserTypeListListener implements View.OnClickListener {

        public void onClick(View v) {
            // Labels and ids are rebuilt on each open: index 0 is the courier with id "1", and
            // index 1 is store staff with id "0".
            postidname = new String[]{"快递员", "便利店员工"};
            postidid = new String[]{"1", "0"};
            final AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
            // The dialog is shown first and its window content replaced afterwards, so the two
            // options come from dialog_selcted_register_user.
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.dialog_selcted_register_user);
            TextView textView_title = (TextView) window.findViewById(R.id.tv_dialog_title);
            TextView kdyUserTextView = (TextView) window.findViewById(R.id.tv_dialog_kdy_user);
            kdyUserTextView.setText(postidname[0]);
            kdyUserTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    alertDialog.dismiss();
                    // A choice updates the label, the postsid sent on submit, and the page-one
                    // layout through refreshbldifexist.
                    tv_postsid.setText(postidname[0]);
                    postsid = postidid[0];
                    refreshbldifexist(postidid[0]);
                }
            });

            TextView bldUserTextView = (TextView) window.findViewById(R.id.tv_dialog_bld_user);
            bldUserTextView.setText(postidname[1]);
            bldUserTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    alertDialog.dismiss();
                    tv_postsid.setText(postidname[1]);
                    postsid = postidid[1];
                    refreshbldifexist(postidid[1]);
                }
            });
        }
    }

    /**
     * The parameter shadows the postsid field. For "1" the existing-store row is hidden and
     * unchecked, so it cannot steer page two. For "0" the row is shown. The next-page button
     * becomes visible in every case.
     */
    private void refreshbldifexist(String postsid) {
        if ("1".equals(postsid)) {
            findViewById(R.id.bld_exist_layout).setVisibility(View.GONE);
            findViewById(R.id.btn_goto_nextpage).setVisibility(View.VISIBLE);

            bld_exist.setChecked(false);
        } else if ("0".equals(postsid)) {
            findViewById(R.id.bld_exist_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_goto_nextpage).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.bld_exist_layout).setVisibility(View.GONE);
            findViewById(R.id.btn_goto_nextpage).setVisibility(View.VISIBLE);

        }
    }

}
