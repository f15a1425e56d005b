/*
 * A ListView that adds pull-to-refresh and load-more. Touch events drive the header through NONE,
 * PULL, RELEASE and REFRESHING by changing its top padding. Scrolling to the bottom while idle
 * calls onLoad and shows the loading footer. The caller closes each cycle: after a refresh it
 * calls onRefreshComplete, after a load it calls onLoadComplete, and after either it calls
 * setResultSize. setResultSize decides whether more pages may load. The view is its own scroll
 * listener, so replacing that listener breaks both the pull detection and auto-loading.
 */
package com.zallelin.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallelin.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * It adds exactly one header of its own (the pull-to-refresh view), so the callers' rows start at
 * position 1, and one footer that shows "more", loading, "load full" or "no data".
 * Callers ask for pages of PAGE_SIZE rows and report each page's row count with setResultSize.
 */
public class AutoListView extends ListView implements OnScrollListener {

	/** 每页条数: the callers ask for 10 rows a page */
	private static final int PAGE_SIZE = 10;

	// 下拉刷新的状态
	private static final int NONE = 0; // 正常状态
	/**
	 * Header partly pulled down; releasing here cancels without refreshing.
	 */
	private static final int PULL = 1; // 下拉中, 未到刷新位置
	private static final int RELEASE = 2; // 松开即可刷新
	/**
	 * Header pinned fully open; touches are ignored until onRefreshComplete.
	 */
	private static final int REFRESHING = 3; // 正在刷新

	// 底部的状态
	private static final int FOOT_NONE = -1; // 还没有结果
	private static final int FOOT_MORE = 0;
	private static final int FOOT_LOADING = 1;
	/**
	 * The last page came back short, so no more loads are started.
	 */
	private static final int FOOT_FULL = 2;
	private static final int FOOT_NO_DATA = 3;

	/** 手指移动距离与头部下移距离之比 */
	private static final int RATIO = 2;

	// 头部
	private View header;
	private ImageView arrow;
	private TextView tip;
	private TextView lastUpdate;
	private ProgressBar refreshing;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Measured once in initView; its negative as top padding hides the header completely.
	 */
	private int headerContentHeight;

	// 底部
	private View footer;
	private TextView loadFull;
	private TextView noData;
	private TextView more;
	private ProgressBar loading;

	/**
	 * Kept by onScroll; a pull can only start when this is 0, meaning the header row is at the
	 * top.
	 */
	private int firstVisibleItem;
	private boolean isRecorded; // 是否记录了按下时的位置
	/**
	 * The y where the pull began; all pull distance is measured from it.
	 */
	private int startY;
	private int state = NONE;
	/**
	 * Starts FOOT_NONE, so the footer is blank until the first setResultSize.
	 */
	private int footState = FOOT_NONE;

	/**
	 * Set when onLoad fires and cleared by onLoadComplete; it stops a second onLoad while one is
	 * pending.
	 */
	private boolean isLoading; // 正在加载更多
	private boolean loadEnable = true; // 是否允许加载更多
	/**
	 * Set by setResultSize; ifNeedLoad stops loading while it is true.
	 */
	private boolean isLoadFull; // 已全部加载, 不再加载更多

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// 箭头旋转动画
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Flips the arrow 180° in 100 ms; fillAfter keeps it flipped after the animation ends.
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(100);
		animation.setFillAfter(true);
		// Turns the arrow back when a pull drops from RELEASE to PULL.
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(100);
		reverseAnimation.setFillAfter(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this list as parent, but not attached, gives the header the list's layout
		// params.
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);

		footer = inflater.inflate(R.layout.listview_footer, this, false);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);

		// 隐藏头部: move it up by its own height
		measureView(header);
		// Measured before any layout pass: a 150 px header gets top padding −150, which puts it
		// fully above the list.
		headerContentHeight = header.getMeasuredHeight();
		topPadding(-headerContentHeight);

		// Neither can be selected, so item clicks only reach the callers' rows.
		addHeaderView(header, null, false);
		// The footer is also unselectable, so clicks and positions count only the callers' rows
		// plus this header.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		// Draws the starting look: header hidden, footer empty.
		refreshHeaderViewByState();
		refreshFooterViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
		// The "more" text depends on a listener being set, so the footer is redrawn.
		refreshFooterViewByState();
	}

	/**
	 * 是否允许加载更多; when off, the footer only shows "no data".
	 */
	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		refreshFooterViewByState();
	}

	/**
	 * 刷新完成: hides the header and stamps the update time.
	 */
	public void onRefreshComplete() {
		String time = Utils.getCurrentTime("yyyy-MM-dd HH:mm");
		lastUpdate.setText(getContext().getString(R.string.lastUpdateTime, time));
		lastUpdate.setVisibility(View.VISIBLE);
		// Going back to NONE re-hides the header through its padding.
		state = NONE;
		refreshHeaderViewByState();
	}

	/**
	 * 加载更多完成
	 */
	public void onLoadComplete() {
		isLoading = false;
		// Only a loading footer goes back to "more"; a FULL or NO_DATA state set by setResultSize
		// before this call is kept.
		if (footState == FOOT_LOADING) {
			footState = FOOT_MORE;
			refreshFooterViewByState();
		}
	}

	/**
	 * 一页刷新得到的条数
	 */
	public void setResultSize(int resultSize) {
		setResultSize(resultSize, false);
	}

	/**
	 * 一页得到的条数. A page shorter than PAGE_SIZE means all rows are loaded; an empty result on a
	 * refresh (isLoadMore false) with no rows in the list shows "no data".
	 * @param resultSize 本次得到的条数
	 * @param isLoadMore true when the rows were appended to rows shown before
	 */
	public void setResultSize(int resultSize, boolean isLoadMore) {
		// Examples: a refresh with 0 rows into an empty list shows "no data"; a load of 0 or 7
		// rows shows "full", since both are under 10; 10 rows shows "more". The empty check reads
		// the adapter, so the caller must update it first.
		if (resultSize == 0 && !isLoadMore && getDataCount() == 0) {
			isLoadFull = true;
			footState = FOOT_NO_DATA;
		} else if (resultSize < PAGE_SIZE) {
			isLoadFull = true;
			footState = FOOT_FULL;
		} else {
			isLoadFull = false;
			footState = FOOT_MORE;
		}
		refreshFooterViewByState();
	}

	/** 列表中调用者的数据条数, without this view's header and footer and the callers' headers */
	private int getDataCount() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}
		// With headers or footers the list's adapter wraps the caller's and counts them too: 12
		// rows + 1 header + 1 footer = 14, and 14 − 1 − 1 gives 12.
		return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Only stored here; touch handling reads it.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ifNeedLoad(view, scrollState);
	}

	/**
	 * 滚动到底部时加载更多
	 */
	private void ifNeedLoad(AbsListView view, int scrollState) {
		// No load while disabled, already loading, fully loaded, refreshing, or without a
		// listener.
		if (!loadEnable || isLoading || isLoadFull || state == REFRESHING
				|| onLoadListener == null) {
			return;
		}
		// The last position is the footer, so reaching it counts as the bottom; with 10 rows the
		// count is 12 and the last index is 11. An empty list never loads.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() >= view.getCount() - 1
				&& getDataCount() > 0) {
			isLoading = true;
			footState = FOOT_LOADING;
			refreshFooterViewByState();
			// The footer switches to loading before the callback, so a synchronous listener can
			// call onLoadComplete straight away.
			onLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is recorded only when the header row is the first visible item.
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			whenMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release in PULL cancels; in RELEASE it starts the refresh; during REFRESHING
			// nothing changes.
			if (state == PULL) {
				state = NONE;
				refreshHeaderViewByState();
			} else if (state == RELEASE) {
				state = REFRESHING;
				refreshHeaderViewByState();
				onRefresh();
			}
			// Cleared so the next gesture records its own start point.
			isRecorded = false;
			break;
		default:
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉时移动头部, and switch between "pull" and "release" as it passes its full height.
	 */
	private void whenMove(MotionEvent ev) {
		int tmpY = (int) ev.getY();
		// Recording can also start mid-gesture, once the list has scrolled back to the top.
		if (!isRecorded) {
			if (firstVisibleItem != 0 || state == REFRESHING) {
				return;
			}
			isRecorded = true;
			startY = tmpY;
		}
		if (state == REFRESHING) {
			return;
		}
		int space = tmpY - startY;
		// With RATIO 2 and a 150 px header, a 200 px pull gives 100 − 150 = −50 (PULL), and a 300
		// px pull gives 0, which switches to RELEASE.
		int topPadding = space / RATIO - headerContentHeight;
		switch (state) {
		case NONE:
			// The first downward move only changes state; the header starts moving on the next
			// move event.
			if (space > 0) {
				state = PULL;
				refreshHeaderViewByState();
			}
			break;
		case PULL:
			topPadding(topPadding);
			if (space <= 0) {
				state = NONE;
				refreshHeaderViewByState();
			} else if (topPadding >= 0) {
				state = RELEASE;
				refreshHeaderViewByState();
			}
			break;
		case RELEASE:
			topPadding(topPadding);
			if (space <= 0) {
				state = NONE;
				refreshHeaderViewByState();
			} else if (topPadding < 0) {
				state = PULL;
				refreshHeaderViewByState();
				// Runs after refreshHeaderViewByState, which leaves the PULL arrow as it was, so
				// the reverse animation turns it back.
				arrow.startAnimation(reverseAnimation);
			}
			break;
		default:
			break;
		}
	}

	private void onRefresh() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	// 根据状态改变头部
	private void refreshHeaderViewByState() {
		switch (state) {
		case NONE:
			// Re-hiding also ends any flip still showing on the arrow.
			topPadding(-headerContentHeight);
			tip.setText(R.string.pull_to_refresh);
			refreshing.setVisibility(View.GONE);
			arrow.clearAnimation();
			arrow.setVisibility(View.VISIBLE);
			break;
		case PULL:
			tip.setText(R.string.pull_to_refresh);
			refreshing.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
			break;
		case RELEASE:
			tip.setText(R.string.release_to_refresh);
			refreshing.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.startAnimation(animation);
			break;
		case REFRESHING:
			// Zero padding shows the header at its natural height for the whole refresh.
			topPadding(0);
			tip.setText("正在刷新...");
			refreshing.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 根据状态改变底部
	private void refreshFooterViewByState() {
		// Everything is hidden first so at most one footer state shows.
		loadFull.setVisibility(View.GONE);
		noData.setVisibility(View.GONE);
		more.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		switch (footState) {
		case FOOT_MORE:
			// "more" appears only when loading can actually happen.
			if (loadEnable && onLoadListener != null) {
				more.setVisibility(View.VISIBLE);
			}
			break;
		case FOOT_LOADING:
			loading.setVisibility(View.VISIBLE);
			more.setVisibility(View.VISIBLE);
			break;
		case FOOT_FULL:
			// "full" appears only while load-more is enabled, so a disabled list ends without a
			// hint.
			if (loadEnable) {
				loadFull.setVisibility(View.VISIBLE);
			}
			break;
		case FOOT_NO_DATA:
			noData.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	// 设置头部的上边距
	private void topPadding(int topPadding) {
		// Only the top padding changes; the other sides keep the layout's values.
		header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(),
				header.getPaddingBottom());
		header.invalidate();
	}

	// 测量头部的高度
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// An unspecified parent spec measures the width without a limit unless the header sets an
		// exact width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A positive fixed height is used exactly; otherwise the content decides the height.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * 加载更多监听
	 */
	public interface OnLoadListener {
		void onLoad();
	}
}
