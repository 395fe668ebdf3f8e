// Stand-in for the iFlytek speech SDK's dictation result (the SDK is not served here): the result JSON.
package com.iflytek.cloud;

public class RecognizerResult {

	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}

}
