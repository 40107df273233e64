/*
 * Swipe refresh layout that also loads more rows when the user drags upward while the last row of
 * its list is visible. dispatchTouchEvent records where the finger went down and where it last
 * moved. Both the release and every scroll of the list check canLoad. A load sets isLoading, and
 * the listener's owner must call setLoading(false) when done, which also clears the recorded
 * positions.
 */
package com.views.event;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新，上拉到列表底部时加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
	private ListView mListView;
	private OnLoadListener mOnLoadListener;
	private boolean isLoading = false;
	private int mTouchSlop;
	private int mYDown, mLastY;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 找到内容列表（SwipeRefreshLayout 自己还有一个进度圈子视图）
		for (int i = 0; mListView == null && i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				mListView = (ListView) getChildAt(i);
				mListView.setOnScrollListener(this);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mYDown = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// Checked at release as well as in onScroll, so a drag that ends at the bottom is
			// caught by whichever comes first.
			if (canLoad()) {
				loadData();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/** 到了列表底部、不在加载中、且是上拉手势 */
	private boolean canLoad() {
		return mListView != null && mListView.getAdapter() != null
				&& mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1
				&& !isLoading && (mYDown - mLastY) >= mTouchSlop;
	}

	private void loadData() {
		if (mOnLoadListener != null) {
			// Setting the flag before calling onLoad keeps the next scroll callback from loading
			// again.
			setLoading(true);
			mOnLoadListener.onLoad();
		}
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
		if (!loading) {
			// Zeroing both positions makes the distance 0, below the slop. Scrolling after a load
			// therefore starts no new load until a new upward drag is recorded.
			mYDown = 0;
			mLastY = 0;
		}
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (canLoad()) {
			loadData();
		}
	}

	/** 加载更多的监听器 */
	public interface OnLoadListener {
		void onLoad();
	}
}
