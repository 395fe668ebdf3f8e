/*
 * Base screen that keeps a static list of live instances, routes work onto its own Handler and
 * drives a shared title bar, back button and loading overlay. The sendMessageToHanler overloads
 * build messages, and the handler dispatches them by their Global code: CALL_FUNCTION invokes
 * call, and the other codes close the screen, show a toast, or show or hide the overlay. The
 * isShowDialog flag is set on show and checked before hiding, so each show is followed by at most
 * one hide message. onCreate and onDestroy add and remove the instance, so exit can reach every
 * open screen.
 */
package com.jalrera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity implements View.OnClickListener
{

	private TextView tvTitle;
	private LinearLayout viewBack;

	private DisplayMetrics metrics = new DisplayMetrics();
	public static float density = 0f;

	/**
	 * Each created instance is added in onCreate and removed in onDestroy; the list stays null
	 * until the first onCreate, so calling exit before that throws NullPointerException.
	 */
	static ArrayList<BaseActivity> activities;
	/**
	 * Built with the no-argument constructor, the handler uses the looper of the thread that
	 * creates the activity, so messages sent from any thread are handled there, one at a time and
	 * in order.
	 */
	protected Handler handler = new Handler()
	{

		private boolean runInGroupFlag;

		@Override
		public void handleMessage(Message msg)
		{

			if (msg.what == Global.CALL_FUNCTION)
			{
				// When obj is present it must be an Object[], as runCallFunctionInHandler sends,
				// and it becomes the varargs of call; a null obj calls with an empty argument
				// list.
				if (msg.obj == null)
					call(msg.arg1);
				else
					call(msg.arg1, (Object[]) msg.obj);
			} else if (msg.what == Global.WHAT_CLOSE_ACTIVITY)
			{
				finish();
			} else if (msg.what == Global.SHOW_TOAST_TEXT)
			{
				String info_toast_text = (String) msg.obj;
				Toast.makeText(BaseActivity.this, info_toast_text,
						Toast.LENGTH_SHORT).show();
			}else if (msg.what == Global.WHAT_SHOW_PROGRESS_DIALOG)
			{
				showLoadConfirm();
			}else if (msg.what == Global.WHAT_CANCEL_DIALOG)
			{
				cancelLoadingConfirm();
			}
		}
	};
	public boolean isShowDialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (activities == null)
		{
			activities = new ArrayList<BaseActivity>();
		}
		activities.add(this);
	}

	/**
	 * Empty by default; callID arrives as the arg1 of a CALL_FUNCTION message.
	 */
	public void call(int callID, Object... args)
	{

	}

	public void findViews()
	{

	}

	public void addAction()
	{

	}

	@Override
	public void onClick(View v)
	{

	}

	/**
	 * Does nothing when the current layout has no viewBack view.
	 */
	public void addBackAction()
	{
		View viewBack = findViewById(R.id.viewBack);
		if (viewBack != null)
		{
			viewBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
	}

	/**
	 * Must run after the content view is set; re-applying the current title copies it into the
	 * title text view.
	 */
	public void initHead()
	{
		tvTitle = (TextView) findViewById(R.id.textViewTitle);
		setTitle(getTitle());
	}

	public void showToastText(String text)
	{
		sendMessageToHanler(Global.SHOW_TOAST_TEXT, text);
	}

	/**
	 * Any exception, for example when no app can handle ACTION_VIEW for the URI, is printed and
	 * swallowed.
	 */
	public void openUrl(String url)
	{

		try
		{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		if (tvTitle != null)
		{
			tvTitle.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId)
	{
		setTitle(getText(titleId));
	}

	public static void exit(Context context)
	{
		// Each activity only receives a close message here; finish and the removal in onDestroy
		// run later on the handlers, so the list does not change while this loop reads it.
		for (int i = activities.size() - 1; i >= 0; i--)
		{
			BaseActivity activity = activities.get(i);
			activity.handler.sendEmptyMessage(Global.WHAT_CLOSE_ACTIVITY);
		}
	}

	public int getWidthPixels()
	{
		// Refreshes the shared metrics and also updates the static density, which stays 0 until
		// this method runs.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		return metrics.widthPixels;
	}

	public int getHeightPixels()
	{
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public float getDensty()
	{
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	private static Bitmap DefaultBitmap;

	public static Bitmap getDefaultBitmap()
	{
		// A recycled bitmap is dropped, so callers get either null or a bitmap that is not yet
		// recycled.
		if (DefaultBitmap == null || DefaultBitmap.isRecycled() == true)
			DefaultBitmap = null;
		return DefaultBitmap;
	}

	public static void setDefaultBitmap(Bitmap defaultBitmap)
	{
		DefaultBitmap = defaultBitmap;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		activities.remove(this);
	}

	public void runCallFunctionInHandler(int callID, Object... args)
	{
		sendMessageToHanler(Global.CALL_FUNCTION, args, callID);
	}

	public void sendMessageToHanler(int what, int arg1)
	{
		Message message = handler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.sendToTarget();
	}

	public void sendMessageToHanler(int what)
	{
		Message message = handler.obtainMessage();
		message.what = what;
		message.sendToTarget();
	}

	public void sendMessageToHanler(int what, Object obj)
	{
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = obj;
		message.sendToTarget();
	}

	public void sendMessageToHanler(int what, Object obj, int arg1)
	{
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = obj;
		message.arg1 = arg1;
		message.sendToTarget();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back always returns true, so the platform's own back handling does not run; any
			// loading overlay is cancelled before the screen finishes.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				cancelLoadingDialog();
				finish();
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	private LinearLayout linearShowLoading;
	private ImageView spaceshipImage;

	public void confirmFindView()
	{
		linearShowLoading = (LinearLayout) findViewById(R.id.linearShowLoading);
		spaceshipImage = (ImageView) findViewById(R.id.spaceshipImage);

		if (linearShowLoading != null)
		{
			// swallow clicks so views under the loading overlay stay untouched
			linearShowLoading.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
		}
	}

	private LinearLayout layoutTitleBar;
	
	private void showLoadConfirm()
	{
		// The views are looked up again on each show, which also fills the fields that
		// cancelLoadingConfirm relies on.
		confirmFindView();
		if (linearShowLoading != null && spaceshipImage != null)
		{
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					BaseActivity.this, R.anim.loading_rotate);
			linearShowLoading.setVisibility(View.VISIBLE);
			spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		}
	}

	public void showProgressDialog()
	{
		isShowDialog = true;

		sendMessageToHanler(Global.WHAT_SHOW_PROGRESS_DIALOG);
	}

	public void cancelLoadingDialog()
	{
		// Only the first cancel after a show posts a hide message; later calls see the flag
		// already false.
		if (isShowDialog)
		{
			isShowDialog = false;
			sendMessageToHanler(Global.WHAT_CANCEL_DIALOG);
		}
	}

	private void cancelLoadingConfirm()
	{
		// Before any show these fields are still null, so the call does nothing.
		if (linearShowLoading != null && spaceshipImage != null)
		{
			linearShowLoading.setVisibility(View.GONE);
			spaceshipImage.clearAnimation();
		}

	}
}
