/*
 * Applies one fixed set of recognition parameters to an iFlytek SpeechRecognizer, replacing
 * whatever was set before.
 */
package com.iflytek.speech.util;

import android.os.Environment;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;

public class ParamSet {
	public static void setParam(SpeechRecognizer mIat){
		// 清空参数
				mIat.setParameter(SpeechConstant.PARAMS, null);

				mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");

				mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

				mIat.setParameter(SpeechConstant.VAD_EOS, "1000");

				mIat.setParameter(SpeechConstant.ASR_PTT, "0");
				
				// The recorded audio is written to a fixed path under external storage.
				mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH,
						Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
	}
}
