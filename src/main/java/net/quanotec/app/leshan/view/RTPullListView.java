/*
 * Adds pull-to-refresh and tap-to-load-more to a ListView. The start of a gesture is recorded on
 * touch down, but only when the top row is visible and no refresh is running. Moving below that
 * start shows the header text, and lifting far enough starts a refresh through the listener. The
 * footer starts a load only when more data may exist and nothing else is running. The owner
 * reports the result size with setResultSize and must call sendHandle after each refresh or load,
 * because the busy flags stay set until then.
 */
package net.quanotec.app.leshan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.quanotec.app.leshan.R;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.utils.DisplayUtil;

/**
 * 下拉刷新、点击底部加载更多的列表。第0行是刷新提示头，数据从第1行开始。
 */
public class RTPullListView extends ListView {

	/** 下拉超过这个距离（dp）松开即刷新 */
	private static final int PULL_DISTANCE = 60;

	private TextView mHeader;
	private TextView mFooter;
	private OnRefreshListener mOnRefreshListener;
	private OnGetMoreListener mOnGetMoreListener;
	/**
	 * Set while a refresh runs; until sendHandle clears it, it blocks new pull gestures and footer
	 * loads.
	 */
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mHasMore = true;
	/**
	 * The Y of a touch-down that may start a pull, or -1 when the current gesture cannot refresh.
	 */
	private float mStartY = -1;

	public RTPullListView(Context context) {
		this(context, null);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = row(context);
		mHeader.setVisibility(View.GONE);
		// 列表不理会直接子项的GONE，所以包一层，隐藏时高度为0
		FrameLayout header = new FrameLayout(context);
		header.addView(mHeader);
		// Added as a non-selectable header with no data object.
		addHeaderView(header, null, false);
		mFooter = row(context);
		mFooter.setText(R.string.load_more);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored when the last result was short or while a load or refresh runs, so one
				// tap starts at most one load.
				if (mHasMore && !mLoading && !mRefreshing && mOnGetMoreListener != null) {
					mLoading = true;
					mFooter.setText(R.string.loading_more);
					mOnGetMoreListener.onGetMore();
				}
			}
		});
		addFooterView(mFooter, null, false);
	}

	private TextView row(Context context) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		int padding = DisplayUtil.dip2px(context, 12);
		row.setPadding(padding, padding, padding, padding);
		return row;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 按下常落在可点击的行上，列表自己的onTouchEvent收不到ACTION_DOWN，起点总在这里记下
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a press with the first row on screen and no refresh running can become a pull.
			mStartY = getFirstVisiblePosition() == 0 && !mRefreshing ? ev.getY() : -1;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Only downward movement counts; moving back above the start leaves the header as it
			// was.
			if (mStartY >= 0 && ev.getY() > mStartY) {
				mHeader.setVisibility(View.VISIBLE);
				mHeader.setText(pulledEnough(ev) ? R.string.release_to_refresh : R.string.pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel is handled like a release, so a cancelled gesture that had pulled far
			// enough still refreshes.
			if (mStartY >= 0 && pulledEnough(ev) && mOnRefreshListener != null) {
				mRefreshing = true;
				mHeader.setVisibility(View.VISIBLE);
				mHeader.setText(R.string.refreshing);
				mOnRefreshListener.onRefresh();
			} else if (!mRefreshing) {
				mHeader.setVisibility(View.GONE);
			}
			mStartY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean pulledEnough(MotionEvent ev) {
		// The threshold is in pixels; for example, 60 dp at density 2.0 is 120 px.
		return ev.getY() - mStartY >= DisplayUtil.dip2px(getContext(), PULL_DISTANCE);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void setOnGetMoreListener(OnGetMoreListener onGetMoreListener) {
		mOnGetMoreListener = onGetMoreListener;
	}

	/**
	 * 本次返回的条数：满一页（Constants.PAGE_SIZE）说明可能还有更多
	 */
	public void setResultSize(int size) {
		// A result shorter than a page marks the end. A full page keeps loading possible, even
		// when it happened to be the last one.
		mHasMore = size >= Constants.PAGE_SIZE;
	}

	/**
	 * 结束刷新或加载状态
	 */
	public void sendHandle() {
		mRefreshing = false;
		mLoading = false;
		mHeader.setVisibility(View.GONE);
		// Call setResultSize before this, because the footer text is chosen from mHasMore.
		mFooter.setText(mHasMore ? R.string.load_more : R.string.no_more);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnGetMoreListener {
		void onGetMore();
	}
}
