package com.pz.kd.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧索引条: the digits 0-9 from top to bottom; touching or dragging over one reports it
 * once to the OnTouchingLetterChangedListener.
 */
public class KdListRightTool extends View
{

	public interface OnTouchingLetterChangedListener
	{
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] digits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint();

	public KdListRightTool(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener)
	{
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (choose != -1)
		{
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		float singleHeight = getHeight() / (float) digits.length;
		for (int i = 0; i < digits.length; i++)
		{
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.DKGRAY);
			canvas.drawText(digits[i], getWidth() / 2f, singleHeight * i + singleHeight / 2
					- (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int c = (int) (event.getY() / getHeight() * digits.length);
		c = Math.max(0, Math.min(c, digits.length - 1));
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (c != choose)
			{
				choose = c;
				if (onTouchingLetterChangedListener != null)
				{
					onTouchingLetterChangedListener.onTouchingLetterChanged(digits[c]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		return true;
	}
}
