package com.iflytek.speech.util;

import android.os.Environment;

import com.iflytek.cloud.SpeechRecognizer;

public class ParamSet {
	public static void setParam(SpeechRecognizer mIat){
		// 清空参数
				mIat.setParameter("params", null);

				mIat.setParameter("language", "zh_cn");

				mIat.setParameter("vad_bos", "4000");

				mIat.setParameter("vad_eos", "1000");

				mIat.setParameter("asr_ptt", "0");
				
				mIat.setParameter("asr_audio_path",
						Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
	}
}
