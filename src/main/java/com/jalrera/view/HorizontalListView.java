/*
 * Keeps one child view per adapter item at all times, not only the visible ones, and places them
 * side by side in onLayout, shifted left by mScrollX. Scrolling changes mScrollX and requests a
 * new layout. Drags change it directly, while flings run a Scroller whose position is read on each
 * layout, and each layout posts another until the fling ends. Data changes only set mDataChanged,
 * and the next layout rebuilds all children from the adapter.
 */
package com.jalrera.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表: one row per adapter item laid out from left to right, scrolled and flung sideways;
 * a tap on a row reaches the OnItemClickListener with the row's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{

	private ListAdapter mAdapter;
	/**
	 * Pixels scrolled from the left edge; onLayout keeps it within 0..mMaxX.
	 */
	private int mScrollX = 0;
	/**
	 * Total width of the rows minus the view's width, or 0 when all rows fit; it is also the
	 * fling's upper bound.
	 */
	private int mMaxX = 0;
	private boolean mDataChanged = false;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			// Rebuilding waits for the next onLayout, so several changes before it cost only one
			// rebuild.
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated()
		{
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// The old adapter's observer is removed before switching, so that adapter no longer
		// triggers layouts here.
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		// A new adapter starts scrolled to the far left, and none of the old rows are kept for
		// reuse.
		mScrollX = 0;
		removeAllViewsInLayout();
		mDataChanged = true;
		requestLayout();
	}

	/** 横向列表没有选中项 */
	@Override
	public View getSelectedView()
	{
		return null;
	}

	/** 把该项滚到最左边 */
	@Override
	public void setSelection(int position)
	{
		// Stops any fling first; otherwise the next layout would replace mScrollX with the
		// Scroller's position.
		mScroller.forceFinished(true);
		int x = 0;
		// Sums the widths of the rows before position; for example, rows 100, 80 and 120 wide with
		// position 2 give x = 180. A position past the last row stops at the total, which onLayout
		// then clamps to mMaxX.
		for (int i = 0; i < position && i < getChildCount(); i++)
		{
			x += getChildAt(i).getWidth();
		}
		mScrollX = x;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
		{
			return;
		}
		if (mDataChanged)
		{
			// Rows are rebuilt, handing each old row back to the adapter for reuse.
			View[] old = new View[getChildCount()];
			for (int i = 0; i < old.length; i++)
			{
				old[i] = getChildAt(i);
			}
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++)
			{
				// Old row i is offered back as the convertView for item i. Items beyond the old
				// count get null and are built new.
				View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null)
				{
					// Rows without params get wrap-content width and the full height.
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
			mDataChanged = false;
		}
		// While a fling runs, it supplies the scroll position; computeScrollOffset returns false
		// once the fling has finished.
		if (mScroller.computeScrollOffset())
		{
			mScrollX = mScroller.getCurrX();
		}

		int height = bottom - top;
		int total = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// A fixed width in the params is measured exactly. WRAP_CONTENT or MATCH_PARENT
			// (negative values) let the row choose its own width. The height is always the view's
			// height.
			int w = child.getLayoutParams().width;
			child.measure(w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			total += child.getMeasuredWidth();
		}
		// For example, rows totalling 500 px in a 320 px wide view give mMaxX = 180; rows
		// totalling 300 px give 0, and no scrolling happens.
		mMaxX = Math.max(0, total - (right - left));
		mScrollX = Math.max(0, Math.min(mScrollX, mMaxX));

		// Rows start at -mScrollX. With mScrollX at 50, the first row spans -50 to its width minus
		// 50 and is partly off the left edge.
		int x = -mScrollX;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}

		// While the fling runs, each layout posts the next one. This forms an animation loop that
		// stops once the Scroller finishes.
		if (!mScroller.isFinished())
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Children get the event first. The non-short-circuit |= then passes the same event to the
		// gesture detector even when a child has handled it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// A touch stops any fling. Returning true lets the detector go on to report scrolls,
			// flings and taps for this gesture.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// distanceX is positive when the finger moves left, which scrolls the rows further
			// right; onLayout clamps the new sum.
			mScrollX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// Velocity is negated because a leftward swipe (negative velocityX) must raise
			// mScrollX; the range 0..mMaxX bounds the fling.
			mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				child.getHitRect(rect);
				// Hit rects use this view's coordinates, as the event's x and y do, so the first
				// row containing the touch point gets the click.
				if (rect.contains((int) e.getX(), (int) e.getY()))
				{
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};
}
