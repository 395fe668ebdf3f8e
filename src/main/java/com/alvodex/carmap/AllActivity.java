/*
 * Sends one fixed POST request as soon as the activity is created and writes the server's reply to
 * the log. The request is asynchronous, so the screen is shown before any reply arrives.
 */
package com.alvodex.carmap;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.fenrevio.xiaoshiqy.R;
import com.alvodex.carmap.utils.UrlUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class AllActivity extends Activity{
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_message_dialog);
		// Runs after setContentView. The HttpUtils call returns at once, so onCreate finishes
		// before the callback fires.
		getAll();
	}
	
	private void getAll(){
//		提交A、B两点的经纬度
		RequestParams params = new RequestParams();
		params.addBodyParameter("lx", "40.10103");
		params.addBodyParameter("ly", "116.255384");
		params.addBodyParameter("rx", "39.654534");
		params.addBodyParameter("ry", "116.581343");
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,UrlUtils.getAll , params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
					// Only a successful reply is logged, and only its body.
					Log.i("登录 tag1", responseInfo.result);
			}
		});
	}
	
	
}
