// Stand-in for the iFlytek speech SDK's initializer (the SDK is not served here): it keeps the context and the parameters it is given.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private final Context context;
	private final String params;

	private SpeechUtility(Context context, String params) {
		this.context = context;
		this.params = params;
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility(context.getApplicationContext(), params);
	}

}
