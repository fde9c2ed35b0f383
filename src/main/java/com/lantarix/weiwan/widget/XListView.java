/*
 * Adds pull-to-refresh and load-more to PLA_AdapterView. While the list is at its top,
 * onTouchEvent turns vertical drag distance into header height, divided by DRAG_RATE. On release
 * it either locks the header at mRefreshHeight and calls onRefresh, or collapses it. Load-more
 * goes through startLoadMore, triggered by the footer click or by a scroll that stops at the end.
 * mRefreshing and mPullLoading stay set until the caller calls stopRefresh or stopLoadMore. While
 * they are set, a new pull does not grow the header during a refresh, and load-more never starts
 * during a refresh or another load.
 */
package com.lantarix.weiwan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lantarix.weiwan.widget.lib.PLA_AdapterView;

/**
 * A list with pull-down refresh and load-more. A header row (position 0, so item positions start
 * at 1) grows while the list is pulled down from its top; released past its full height it calls
 * IXListViewListener.onRefresh() until stopRefresh(). With setPullLoadEnable(true) a footer row
 * calls onLoadMore() when clicked or when a scroll stops with the last row shown, until
 * stopLoadMore().
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 180 px drag grows the header by 100 px.
	 */
	private static final float DRAG_RATE = 1.8f;

	private IXListViewListener mListener;
	private final TextView mHeaderText;
	private final TextView mFooterText;
	/**
	 * 60 dp in pixels, for example 120 px at density 2. The header must reach this height to
	 * trigger a refresh and is held at it while refreshing; it is also the footer's height.
	 */
	private final int mRefreshHeight;
	/**
	 * -1 means no drag is in progress. It is reset on any action other than down or move.
	 */
	private float mLastY = -1;
	private boolean mRefreshing;
	private boolean mPullLoading;
	private boolean mEnablePullLoad;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		// Height 0 hides the header until a drag grows it.
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header, which places it at position 0.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setText("查看更多");
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				mRefreshHeight));
		addFooterView(footer, null, false);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			// Collapses the header that was held at mRefreshHeight during the refresh.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText("查看更多");
		}
	}

	private void startLoadMore() {
		// Proceeds only when load-more is enabled, nothing is loading or refreshing, and a
		// listener is set. Repeated clicks or scroll stops therefore send one onLoadMore for each
		// stopLoadMore.
		if (mEnablePullLoad && !mPullLoading && !mRefreshing && mListener != null) {
			mPullLoading = true;
			mFooterText.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
		// Clamped at 0, so an upward drag can shrink the header but never give it a negative
		// height.
		lp.height = Math.max(0, height);
		mHeaderText.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no preceding down takes its own position as the start, so its delta is
			// 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only at the top of the list: a downward move (deltaY > 0) starts the pull, and once
			// the header is open an upward move shrinks it.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// The (int) cast drops fractions, so a 36 px move adds 20 px, and a move under 1.8
				// px adds nothing.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / DRAG_RATE));
				mHeaderText.setText(getHeaderHeight() >= mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list pinned to its first row while the header grows.
				setSelection(0);
			}
			break;
		// Up, cancel and every other action end the drag.
		default:
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() >= mRefreshHeight && mListener != null) {
					mRefreshing = true;
					// Snaps the header to exactly the trigger height while the refresh runs;
					// stopRefresh collapses it later.
					setHeaderHeight(mRefreshHeight);
					mHeaderText.setText("正在刷新...");
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The base handling still runs for every event, so normal scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}
}
