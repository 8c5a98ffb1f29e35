/*
 * Wraps a ListView in a SwipeRefreshLayout and stacks an empty-state view over it, switching
 * between the two by row count. A pull-down reaches onRefresh, which waits mDelayed ms, calls the
 * listener's onRefresh, and then shows the list or the empty view. Scrolling to the last row fires
 * a one-shot auto-load that starts the spinner and calls onAutoLoadMore after the same delay. The
 * caller stops the spinner with refreshOver and advances the page counter itself. Child views are
 * built in onFinishInflate, so the widget must be inflated from layout XML before use.
 */
package org.obsalor.material.pullrefresh.Swipe;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeRefreshList extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {
	// 刷新监听，包括：下拉、自动加载
	private OnRefreshListener onRefreshListener;

	private ListView mListView; // 列表
	private SwipeRefreshLayout mSwipeRefresh;
	/**
	 * Delay in milliseconds before the refresh and auto-load callbacks run.
	 */
	private int mDelayed = 700;

	private int pageIndex = 1; // 页码
	private boolean isEmptyView = true; // 空视图显示开关
	private boolean isLoadMore = true; // 自动加载开关

	private boolean isRefresh = true; // 刷新开关

	/**
	 * 附带AttributeSet的构造
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            SET(Width、Height...)
	 */
	public SwipeRefreshList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context
	 */
	public SwipeRefreshList(Context context) {
		super(context);
	}

	/**
	 * 初始化控件 <br/>
	 * 布局初始化完成时处理<br/>
	 * @see View#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initSwipeRefresh();
	}

	private View emptyView; // 空视图

	private void initSwipeRefresh() {
		final Context context = getContext();

		// 添加列表
		mListView = new ListView(context);
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setDivider(null);
		// The list is not yet inside the refresh layout when this hook runs.
		onInitListView(mListView); // Init Listion

		// SwipeRefreshLayout
		mSwipeRefresh = new SwipeRefreshLayout(context);
		onInitSwipeRefresh(mSwipeRefresh); // Init Listion
		mSwipeRefresh.addView(mListView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// add to self
		addView(mSwipeRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 添加空视图
		if (isEmptyView) {
			emptyView = paddingEmptyView();
			emptyView.setVisibility(View.GONE);
			// These MATCH_PARENT params replace the centred WRAP_CONTENT params set in
			// paddingEmptyView.
			addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/***
	 * 加载额外样式</br> 列表懒加载监听。
	 * 
	 * @param listScrollListener
	 *            list 滑动监听
	 * @see android.widget.ListView.OnScrollListener
	 */
	private OnListScrollListener mListScrollListener;

	public void setListScrollListener(OnListScrollListener listScrollListener) {
		this.mListScrollListener = listScrollListener;
	}

	/**
	 * 刷新 <br/>
	 * 刷新监听
	 * 
	 * @param refreshListener
	 *            列表滑动监听
	 * @see org.obsalor.material.pullrefresh.Swipe.SwipeRefreshList.OnRefreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.onRefreshListener = refreshListener;
	}

	/**
	 * list无数据时显示空视图; 注意： 不满增自动加载重载此方法，或直接调用方法choiceSwitch(int count)
	 * 
	 * @return 无数据时空视图;
	 * @see #choiceSwitch(int)
	 */
	protected View paddingEmptyView() {
		// 添加空视图
		TextView textView = new TextView(getContext());
		textView.setText("亲，暂无数据哟~");

		LayoutParams fl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.CENTER;
		textView.setLayoutParams(fl);

		return textView;
	}

	/**
	 * 空视图属性
	 * @param isOpen
	 */
	public void isOpenChoiceSwitch(boolean isOpen) {
		isEmptyView = isOpen;
	}

	/**
	 * 空视图切换
	 * 
	 * @param count
	 *            列表数量
	 */
	public void choiceSwitch(int count) {
		// Example: count 0 with the empty view on hides the list and shows the empty view, while
		// count 3 does the reverse; with it off, the list is shown and the empty view is left as
		// it was.
		if (isEmptyView) {
			if (count == 0) {
				emptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		} else {
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(mListView);
				}

				// The row count is read after the listener returns, so rows it sets synchronously
				// decide which view shows.
				choiceSwitch(mListView.getCount());
			}
		}, mDelayed);
	}

	/**
	 * 列表自动加载
	 * 
	 * @param isLoad
	 *            加载开关
	 */
	public void isActivateLoadMore(boolean isLoad) {
		isLoadMore = isLoad;
	}

	protected void onInitListView(ListView listView) {
		// The listener is put on mListView, so a subclass override that skips super loses
		// auto-load and the forwarded scroll events.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				// Auto-load latch: -1 means armed; once a load fires, it holds the first visible
				// position until the list leaves the bottom.
				private int mFirstVisibleItem = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mListScrollListener != null) {
					mListScrollListener.onScrollStateChanged(view, scrollState);
				}

				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int lastVisibleIndex = view.getLastVisiblePosition();

				if (isLoadMore) {
					// Example: 20 rows, 8 visible, last visible 19 gives 19 >= 8 and loads; 5 rows
					// all on screen gives 4 >= 5 and does not; an empty list gives -1 and does
					// not.
					if ((lastVisibleIndex == view.getCount() - 1) && lastVisibleIndex >= visibleItemCount) {

						if (mFirstVisibleItem != firstVisibleItem) {
							// mFirstVisibleItem == -1 有效的刷新
							if (mFirstVisibleItem == -1) {
								mFirstVisibleItem = firstVisibleItem;

								if (mSwipeRefresh.isRefreshing()) {
									mSwipeRefresh.setRefreshing(false);
								}
								
								mSwipeRefresh.setRefreshing(true);

								mListView.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (onRefreshListener != null) {
											onRefreshListener.onAutoLoadMore(mListView);
										}
									}
								}, mDelayed);
							}
						}
					} else {
						// Leaving the bottom re-arms the latch, so the next arrival there starts
						// another load.
						mFirstVisibleItem = -1;
					}
				}

				if (mListScrollListener != null) {
					mListScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}

		});
	}

	/**
	 * 刷新种类 <br/>
	 * 刷新滑动/等
	 */
	public interface OnRefreshListener {
		void onRefresh(ListView mListView);

		void onAutoLoadMore(ListView mListView);
	}

	public interface OnListScrollListener {
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		void onScrollStateChanged(AbsListView view, int scrollState);
	}

	/**
	 * Last state passed to onScrollStateChanged, starting as idle.
	 */
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public int getScrollState(){
		return mScrollState;
	}
	
	/**
	 * 设置数据
	 * 
	 * @param adapter
	 *            数据适配器
	 */
	public void setAdapter(ListAdapter adapter) {
		int listSize = adapter != null ? adapter.getCount() : 0;
		
		// The adapter is set only if it has rows, or if the empty view is off, and the list shows
		// again. A null or empty adapter with the empty view on just shows the empty view and
		// leaves the previous adapter in place.
		if (((adapter != null) && (listSize > 0))
				// 有数据
				|| ((adapter != null) && !isEmptyView)
			// 空视图关闭
		)
		{
			mListView.setAdapter(adapter);
			choiceSwitch(listSize);
		}
		else
		{
			// Example: a null adapter with the empty view off lands here, and choiceSwitch(0) just
			// shows the list with its previous adapter.
			choiceSwitch(listSize);
		}
	}
	
	/**
	 * 获取列表
	 * @return
	 */
	public ListView getListView()
	{
		return mListView;
	}

	/**
	 * 显示开关 fasle，如果加载获取信息
	 */
	public void refreshOver() {
		// Only stops the spinner; the auto-load latch resets when the list scrolls away from the
		// bottom, not here.
		mSwipeRefresh.setRefreshing(false);
	}

	/**
	 * 当前显示哪一页
	 */
	public int gotoFirstPage() {
		pageIndex = 1;
		return pageIndex;
	}

	/**
	 * 进入下一页
	 */
	public int gotoNextPage() {
		// Example: from 1, two calls return 2 and then 3; nothing in this class resets it on
		// refresh.
		pageIndex = pageIndex + 1;
		return pageIndex;
	}

	/**
	 * 当前页
	 * 
	 * @return 当前显示的页面
	 */
	public int getPage() {
		return pageIndex;
	}

	/**
	 * 初始化刷新控件--添加监听和样式; <br/>
	 * 特殊需求重写该方法即可
	 * 
	 * @param swipeRefresh
	 */
	protected void onInitSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
		// Overrides must register this class again, or a pull-down never reaches onRefresh.
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

}
