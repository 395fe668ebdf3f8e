/*
 * Adds a pull-down header and a load-more footer to a ListView and drives them from touch and
 * scroll events. Negative top padding hides the header. Dragging down from the top lowers it by a
 * third of the finger's travel. Releasing past the header's full height calls onRefresh and keeps
 * the header shown until onRefreshComplete. The footer calls onLoadMore when tapped or when
 * scrolling stops at the end of the list, and shows a loading text until onLoadMoreComplete. A
 * refresh listener must be set before either callback can fire.
 */
package com.jalrera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的列表. Position 0 is the refresh header, so adapter item i sits at
 * position i + 1. The load-more footer shows only while setDownRefreshFlag(true).
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener
{

	public interface OnRefreshListener
	{
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Header states: DONE is hidden; PULL_TO_REFRESH and RELEASE_TO_REFRESH are dragged short of
	 * and past the header height; REFRESHING is held open.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部下移距离之比 */
	private static final int RATIO = 3;

	private LinearLayout headLayout;
	private TextView headText;
	private int headHeight;
	private TextView footText;

	private int state = DONE;
	private boolean loadingMore = false;
	private boolean downRefreshFlag = true;
	/**
	 * Y position where the current pull began, or -1 when no pull is being tracked.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public MyListView(Context context)
	{
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
		headText = new TextView(context);
		headText.setGravity(Gravity.CENTER);
		headText.setPadding(0, pad, 0, pad);
		headText.setText("下拉刷新");
		headLayout = new LinearLayout(context);
		headLayout.setGravity(Gravity.CENTER);
		headLayout.addView(headText);
		// Measured once here, with no limits, to get the header's natural height for hiding it and
		// for the release threshold.
		headLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headLayout.getMeasuredHeight();
		// 头部平时藏在列表顶端之上
		headLayout.setPadding(0, -headHeight, 0, 0);
		// Added as a non-selectable row, so the header does not respond as a list item.
		addHeaderView(headLayout, null, false);

		footText = new TextView(context);
		footText.setGravity(Gravity.CENTER);
		footText.setPadding(0, pad, 0, pad);
		footText.setText("加载更多");
		footText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadMore();
			}
		});
		// The wrapper collapses to nothing when the text is gone.
		LinearLayout footLayout = new LinearLayout(context);
		footLayout.addView(footText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// With both header and footer added, the list's count is always the adapter's count plus
		// two.
		addFooterView(footLayout, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener)
	{
		this.refreshListener = refreshListener;
	}

	/**
	 * true turns loading more at the end of the list on, false turns it off (and hides the
	 * footer); pull-down refresh stays on either way.
	 */
	public void setDownRefreshFlag(boolean downRefreshFlag)
	{
		this.downRefreshFlag = downRefreshFlag;
		footText.setVisibility(downRefreshFlag ? View.VISIBLE : View.GONE);
	}

	public void onRefreshComplete()
	{
		setState(DONE);
	}

	public void onLoadMoreComplete()
	{
		loadingMore = false;
		footText.setText("加载更多");
	}

	private void loadMore()
	{
		// These checks block a second load while one is running, any load while loading more is
		// off, and any load during a pull-down refresh.
		if (downRefreshFlag && !loadingMore && state != REFRESHING)
		{
			loadingMore = true;
			footText.setText("正在加载…");
			refreshListener.onLoadMore();
		}
	}

	private void setState(int newState)
	{
		state = newState;
		switch (state)
		{
		case DONE:
			// Only DONE and REFRESHING set the header's padding; the two drag states leave it
			// where onTouchEvent placed it.
			headLayout.setPadding(0, -headHeight, 0, 0);
			headText.setText("下拉刷新");
			break;
		case PULL_TO_REFRESH:
			headText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			headText.setText("松开刷新");
			break;
		case REFRESHING:
			headLayout.setPadding(0, 0, 0, 0);
			headText.setText("正在刷新…");
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when the touch goes down while the header row, position 0, is
			// the first visible row.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull may also start once a scroll has brought the top into view.
			if (startY < 0 && getFirstVisiblePosition() == 0)
			{
				startY = ev.getY();
			}
			if (startY >= 0 && state != REFRESHING)
			{
				// For example, a 150 px drag with RATIO 3 gives offset 50. With headHeight 45, the
				// header shows in full plus 5 px, and the state becomes RELEASE_TO_REFRESH.
				int offset = (int) (ev.getY() - startY) / RATIO;
				if (offset > 0)
				{
					headLayout.setPadding(0, offset - headHeight, 0, 0);
					setState(offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					// Keeps the list pinned at its top while the header is pulled.
					setSelection(0);
				} else if (state != DONE)
				{
					// Dragging back above the starting point hides the header again.
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold starts the refresh, and releasing short of it snaps the
			// header back. A header already REFRESHING stays as it is.
			if (state == RELEASE_TO_REFRESH)
			{
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH)
			{
				setState(DONE);
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Stopping with the footer of a non-empty list in view loads the next page.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 2
				&& getLastVisiblePosition() == getCount() - 1)
		{
			// For example, three adapter items make getCount() 5, so the check passes when
			// position 4, the footer, is the last visible row; loadMore's own checks then decide
			// whether to load.
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
	}
}
