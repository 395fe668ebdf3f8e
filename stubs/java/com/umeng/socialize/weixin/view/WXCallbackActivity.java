// Stand-in for Umeng's WeChat callback activity (the SDK is not served here): a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
