// Stand-in for the iFlytek speech SDK's synthesizer (the SDK is not served here): no sound is made; each text is reported begun and completed.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

	private final Map<String, String> parameters = new HashMap<String, String>();

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		listener.onInit(ErrorCode.SUCCESS);
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		listener.onSpeakBegin();
		listener.onCompleted(null);
		return ErrorCode.SUCCESS;
	}

}
