// Stand-in for the iFlytek speech SDK's dictation (the SDK is not served here): stopListening hands on the words that a test gave setHeard, as a dictation result, or an error when none were heard.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

	/** The code of the error reported when nothing was heard. */
	private static final int ERROR_NO_SPEECH = 1;

	private static String heard;

	private final Map<String, String> parameters = new HashMap<String, String>();
	private RecognizerListener listener;

	/** Says what the microphone hears before the next stopListening. */
	public static void setHeard(String words) {
		heard = words;
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		listener.onInit(ErrorCode.SUCCESS);
		return recognizer;
	}

	/**
	 * Parameters are only stored and change nothing here, unlike the SDK, which applies them.
	 */
	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public int startListening(RecognizerListener listener) {
		this.listener = listener;
		listener.onBeginOfSpeech();
		return ErrorCode.SUCCESS;
	}

	public void stopListening() {
		// the code stops on every touch release, also when no long press started listening
		if (listener == null) {
			return;
		}
		RecognizerListener listener = this.listener;
		String words = heard;
		this.listener = null;
		heard = null;
		listener.onEndOfSpeech();
		if (words == null || words.isEmpty()) {
			listener.onError(new SpeechError(ERROR_NO_SPEECH, "没有听到说话"));
			return;
		}
		listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(words) + "}]}]}"), true);
	}

}
