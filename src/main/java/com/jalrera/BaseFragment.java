package com.jalrera;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment counterpart of BaseActivity: call() is reached through one main-thread handler, so
 * runCallFunctionInHandler may be used from any thread.
 */
public class BaseFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	private Handler callHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == Global.CALL_FUNCTION)
			{
				// Varargs with no arguments arrive as an empty array, so this branch is taken only
				// for an explicit null.
				if (msg.obj == null)
					call(msg.arg1);
				else
					call(msg.arg1, (Object[]) msg.obj);
			}
		}
	};

	/**
	 * Hook for subclasses; reached through the handler with a CALL_FUNCTION message, with callID
	 * taken from arg1.
	 */
	public void call(int callID, Object... args)
	{

	}

	public void findViews(View view)
	{

	}

	public void addAction()
	{

	}

	@Override
	public void onClick(View v)
	{

	}

	public void runCallFunctionInHandler(int callID, Object... args)
	{
		Message message = callHandler.obtainMessage();
		message.what = Global.CALL_FUNCTION;
		// Queued rather than run inline, so call() runs later even when this is called on the main
		// thread.
		message.obj = args;
		message.arg1 = callID;
		message.sendToTarget();
	}
}
