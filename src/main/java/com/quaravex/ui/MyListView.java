/*
 * Adds a hidden header row whose top padding is pulled into view while the list is at its top, and
 * optionally a footer that asks for more items. onTouchEvent moves a four-value state from the
 * finger distance, showState redraws the header to match, and releasing past the header height
 * calls the listener's onRefresh. The caller must later call onRefreshComplete and
 * onLoadMoreComplete to hide the progress and allow the next request. Whether the list counts as
 * being at its top comes from getFirstItemIndex, which subclasses override.
 */
package com.quaravex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaravex.mobileclient.HomeActivity;
import com.quaravex.mobileclient.R;
import com.quaravex.util.PostCardApply;

import fentavex.android.common.DateTimeHelper;

/**
 * 下拉刷新、上拉加载更多的列表
 * 列表头是下拉刷新的提示（第0行），列表尾是“加载更多”
 */
public class MyListView extends ListView {

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/** 手指移动的距离与列表头露出的距离之比 */
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured header height, used both as the hidden offset and as the pull distance needed for a
	 * refresh.
	 */
	private int headContentHeight;

	private View footView;
	private View loadMoreTextView;
	private View loadingLayout;
	/**
	 * Set when a load-more request starts and cleared only by onLoadMoreComplete; it blocks
	 * duplicate requests in between.
	 */
	private boolean isLoadingMore;

	/**
	 * Starts as DONE, and the constructor's showState call draws the hidden header for this state.
	 */
	private int state = DONE;
	/** 本次触摸是否已记下下拉的起点 */
	private boolean isRecorded;
	/**
	 * Y where pulling began, taken at the first event seen while the list was at its top.
	 */
	private int startY;
	/**
	 * Y of touch-down, compared with the release position to detect an upward pull for load-more.
	 */
	private int downY;

	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.pull_to_refresh_head, R.id.pullhead_arrowImageView,
				R.id.pullhead_progressBar, R.id.pullhead_tipsTextView,
				R.id.pullhead_lastUpdatedTextView, true);
	}

	/**
	 * @param headLayout 列表头布局，内含箭头、进度条、提示文字和更新时间
	 * @param withFooter 是否加上“加载更多”的列表尾
	 */
	protected MyListView(Context context, AttributeSet attrs, int headLayout, int arrowId,
			int progressId, int tipsId, int lastUpdatedId, boolean withFooter) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(headLayout, null);
		arrowImageView = (ImageView) headView.findViewById(arrowId);
		progressBar = (ProgressBar) headView.findViewById(progressId);
		tipsTextView = (TextView) headView.findViewById(tipsId);
		lastUpdatedTextView = (TextView) headView.findViewById(lastUpdatedId);
		headView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measuring with no limits before layout gives the header's natural height, so an equal
		// negative top padding hides it exactly.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is not selectable and takes list position 0.
		addHeaderView(headView, null, false);
		showState();

		if (withFooter) {
			footView = inflater.inflate(R.layout.footer, null);
			loadMoreTextView = footView.findViewById(R.id.load_more_tv);
			loadingLayout = footView.findViewById(R.id.loading_layout);
			footView.findViewById(R.id.load_more_view).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadMore();
				}
			});
			// The footer is not selectable and is counted in getCount, so the last position is the
			// footer.
			addFooterView(footView, null, false);
		}
	}

	public interface OnRefreshListener {
		/** 下拉后松手：刷新列表 */
		void onRefresh();

		/** 拉到底部再上拉，或点击“加载更多” */
		void onLoadMore();
	}

	/** 设置后列表才响应下拉刷新和加载更多 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 列表第一个可见行，由列表所在页面的滑动监听记下 */
	protected int getFirstItemIndex() {
		return HomeActivity.firstItemIndex;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, touches go to ListView unchanged.
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = y;
				if (getFirstItemIndex() == 0) {
					isRecorded = true;
					startY = y;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// If the touch began lower in the list, pulling starts from wherever the list
				// first reaches its top during the move.
				if (!isRecorded && getFirstItemIndex() == 0) {
					isRecorded = true;
					startY = y;
				}
				// During a refresh the header stays fully shown and moves are ignored.
				if (isRecorded && state != REFRESHING) {
					// For example, with a 60 px header a 120 px drag gives offset 40, so padding
					// is -20 in the pull state; a drag of 180 px or more gives 60 and the release
					// state.
					int offset = (y - startY) / RATIO;
					if (offset <= 0) {
						if (state != DONE) {
							setState(DONE);
						}
					} else {
						// Keeps the header row at the top while it is being pulled.
						setSelection(0);
						setState(offset >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, offset - headContentHeight, 0, 0);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL is handled like UP, so a pull past the threshold still refreshes;
				// load-more instead needs an UP that moved up more than the touch slop while the
				// last position is visible (the footer, when there is one).
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					setState(DONE);
				} else if (state == DONE && event.getAction() == MotionEvent.ACTION_UP
						&& downY - y > ViewConfiguration.get(getContext()).getScaledTouchSlop()
						&& getLastVisiblePosition() == getCount() - 1) {
					// 已在底部又向上拉
					loadMore();
				}
				// Cleared so the next touch decides afresh where pulling starts.
				isRecorded = false;
				break;
			}
		}
		// Every event also reaches ListView, so normal scrolling continues during a pull.
		return super.onTouchEvent(event);
	}

	private void loadMore() {
		// Without a footer there is no load-more, and an unfinished load blocks another until
		// onLoadMoreComplete.
		if (refreshListener == null || footView == null || isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		loadMoreTextView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		refreshListener.onLoadMore();
	}

	/** 下拉刷新的数据已取回 */
	public void onRefreshComplete() {
		// Hides the header again; this also ends a refresh when the caller has no time to record.
		setState(DONE);
	}

	/**
	 * 下拉刷新的数据已取回，记下并显示本次更新时间，列表头换上已应用明信片中这一类的卡片
	 *
	 * @param key 明信片卡片的类别（IsRunning），也是保存更新时间所用的键
	 */
	public void onRefreshComplete(Context context, String key) {
		// The time is stored under key in the refresh_time preferences, so each key keeps its own
		// last update; commit writes synchronously.
		String time = DateTimeHelper.formatCurrTime("yyyy-MM-dd HH:mm");
		SharedPreferences preferences = context.getSharedPreferences("refresh_time",
				Context.MODE_PRIVATE);
		preferences.edit().putString(key, time).commit();
		lastUpdatedTextView.setText("最近更新:" + time);
		PostCardApply.Apply(context, headView, key);
		onRefreshComplete();
	}

	/** 加载更多的数据已取回 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		if (footView != null) {
			loadingLayout.setVisibility(View.GONE);
			loadMoreTextView.setVisibility(View.VISIBLE);
		}
	}

	private void setState(int newState) {
		// An unchanged state is skipped, so move events do not redraw the header texts each time.
		if (state == newState) {
			return;
		}
		state = newState;
		showState();
	}

	private void showState() {
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			// REFRESHING pins the header fully shown at zero padding, and DONE hides it again with
			// the negative padding.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}
}
