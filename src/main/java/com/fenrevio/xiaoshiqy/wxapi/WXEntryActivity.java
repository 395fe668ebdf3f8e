/*
 * Activity that takes all of its WeChat callback handling unchanged from the Umeng base class.
 */
package com.fenrevio.xiaoshiqy.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
