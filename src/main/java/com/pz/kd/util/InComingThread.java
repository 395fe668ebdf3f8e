/*
 * Announces an incoming caller by voice. run asks the server for the parcels held for the number
 * and counts them by pkc_name. It then builds a Chinese sentence with the number's last four
 * digits and repeats it every 10 seconds through the iFlytek synthesizer. The loop runs only while
 * threadalive is true, so callers set it with setThreadalive(true) before start and clear it to
 * stop the announcements. Any failure in parsing, building or speaking is printed and ends the
 * thread.
 */
package com.pz.kd.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InComingThread extends Thread {
	private Context mContext = null;
	// 语音合成对象
	private SpeechSynthesizer mTts;

	// 默认发音人
	private String voicer = "xiaoyan";

	// 引擎类型
	private String mEngineType = SpeechConstant.TYPE_CLOUD;

	private String inNumber = "";

	/**
	 * Read by the speaking loop on each pass; starts false.
	 */
	private boolean threadalive = false;

	public InComingThread(Context mContext_, String inNumber_) {
		mContext = mContext_;
		inNumber = inNumber_;
		// 初始化合成对象
		mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
	}

	public boolean isThreadalive() {
		return threadalive;
	}

	public void setThreadalive(boolean threadalive) {
		this.threadalive = threadalive;
	}
	public String getInNumber() {
		return inNumber;
	}

	public void setInNumber(String inNumber) {
		this.inNumber = inNumber;
	}

	public void run() {
		refreshKdData(inNumber);
	}

	@SuppressWarnings("unchecked")
	public void refreshKdData(String pkst_mobile) {
		// The query uses the inNumber field, while the last-four-digit text uses the pkst_mobile
		// argument. run passes the same value to both.
		String param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=findKdAllKDForClient&pkst_mobile="
				+ inNumber;
		String return_data_ = ServerUtil.executeGet(param_, SysPreference
				.getInstance(mContext).isWorkTestModel());
		// Replaced by the response's data field, or by "" when that field is absent or the
		// response cannot be parsed.
		return_data_ = MessageUtil.showToastAndReturnData(return_data_,
				mContext);
		try {
			List<Map<String, String>> list = JsonHelper.toMapList(return_data_);
			Map<String, String> tMap;
			// 按 pkc_name 统计件数
			HashMap<String, String> kdMap = new HashMap<String, String>();
			for (int i = 0; i < list.size(); i++) {
				tMap = list.get(i);
				// Counts are kept as strings. For records named A, A, B the map ends as A="2",
				// B="1".
				if (kdMap.containsKey(tMap.get("pkc_name"))) {
					String count = kdMap.get(tMap.get("pkc_name"));
					kdMap.remove(tMap.get("pkc_name"));
					kdMap.put(
							tMap.get("pkc_name"),
							String.valueOf(Integer.parseInt(count) + 1));
				} else {
					kdMap.put(tMap.get("pkc_name"), "1");
				}
			}

			String kdstrString = "";// 快递内容
			Iterator iter = kdMap.keySet().iterator();
			while (iter.hasNext()) {
				String comName = (String) iter.next();
				// HashMap iteration decides the order of companies, and each entry ends with a
				// comma, e.g. "A快递2件,B快递1件,".
				kdstrString = kdstrString + comName + "快递"
						+ kdMap.get(comName) + "件,";
			}
			if ("".equals(kdstrString))
				kdstrString = "该用户暂无快递在便利店";
			else
				kdstrString = "用户有" + kdstrString;

			// A number shorter than four characters makes subSequence throw. The catch below
			// absorbs this, so nothing is spoken.
			String text = "手机尾号：" + pkst_mobile.subSequence(pkst_mobile.length() - 4, pkst_mobile.length()) + "用户来电话了！"+ kdstrString;

			AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// The music stream is raised to its maximum and the audio mode is switched to in-call
			// before speaking starts.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
					0);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			// 设置参数
			setParam();
			// Each pass starts a new utterance and then sleeps 10 s. Clearing threadalive
			// therefore stops the loop once the current sleep ends.
			while (threadalive) {
				mTts.startSpeaking(text, mTtsListener);
				Thread.sleep(10000);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化监听。
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};

	/**
	 * 参数设置
	 */
	private void setParam() {
		// 根据合成引擎设置相应参数
		if (mEngineType.equals(SpeechConstant.TYPE_CLOUD)) {
			mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		} else {
			mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
		}
		// 设置合成发音人
		mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);

	}

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
			// 合成进度

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			// 播放进度

		}

		@Override
		public void onCompleted(SpeechError error) {

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

}
