/*
 * Reads a digit string aloud by playing one raw sound clip per digit. All state is static, so the
 * two-argument constructor replaces the player, context and digits used by every instance. run or
 * playMobile then plays those digits with fixed pauses.
 */
package com.pz.kd.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.fenrevio.xiaoshiqy.R;

public class MediaPlayThread extends Thread {

	private static MediaPlayer mediaPlayer = null;

	private static Context mContext = null;

	private static String playdata = null;

	/**
	 * Returns a new instance on each call. This constructor sets no context or digits, so
	 * playMobile relies on values left by an earlier two-argument construction.
	 */
	public static MediaPlayThread getInstense() {
		return new MediaPlayThread();
	}
	public MediaPlayThread() {
		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();
	}
	public MediaPlayThread(Context mContext_, String playdata_) {
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		mContext = mContext_;
		playdata = playdata_;
	}

	@Override
	public void run() {
		playMobile();
	}

	public static void playMobile() {
		try {
			// Waits 1 s first, then 400 ms after each digit and 600 ms after the 4th and 8th, so
			// an 11-digit number is heard grouped 4-4-3.
			Thread.sleep(1000);
			for (int i = 0; i < playdata.length(); i++) {
				char digit = playdata.charAt(i);
				playone(mContext, digit);

				// 第4位和第8位后停顿稍长
				if (i == 3 || i == 7)
					Thread.sleep(600);
				else
					Thread.sleep(400);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void playone(Context mContext, char ch) {
		// The previous player is released before each digit creates the next one.
		if (mediaPlayer != null)
			mediaPlayer.release();
		// Characters other than 0-9 match no case. The old player is still released, no sound
		// plays, and the pause still follows.
		switch (ch) {
		case '0':
			mediaPlayer = MediaPlayer.create(mContext, R.raw.number_0);
			mediaPlayer.start();
			break;
		case '1':
			mediaPlayer = MediaPlayer.create(mContext, R.raw.number_1);
			mediaPlayer.start();
			break;
		case '2':
			mediaPlayer = MediaPlayer.create(mContext, R.raw.number_2);
			mediaPlayer.start();
			break;
		case '3':
			mediaPlayer = MediaPlayer.create(mContext, R.raw.number_3);
			mediaPlayer.start();
			break;
		case '4':
			mediaPlayer = MediaPlayer.create(mContext, R.raw.number_4);
			mediaPlayer.start();
			break;
		case '5':
			mediaPlayer = MediaPlayer.create(mContext, R.raw.number_5);
			mediaPlayer.start();
			break;
		case '6':
			mediaPlayer = MediaPlayer.create(mContext, R.raw.number_6);
			mediaPlayer.start();
			break;
		case '7':
			mediaPlayer = MediaPlayer.create(mContext, R.raw.number_7);
			mediaPlayer.start();
			break;
		case '8':
			mediaPlayer = MediaPlayer.create(mContext, R.raw.number_8);
			mediaPlayer.start();
			break;
		case '9':
			mediaPlayer = MediaPlayer.create(mContext, R.raw.number_9);
			mediaPlayer.start();
			break;
		}
	}
}
