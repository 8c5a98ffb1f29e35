/*
 * Wraps a ScrollView subclass in a SwipeRefreshLayout, with an empty-state view added hidden on
 * top. The views are built in both constructors, so the widget works whether created from code or
 * from XML. A pull-down calls the listener's onRefresh after mDelayed ms. Reaching the bottom of
 * the content sets the isAutoLoadMore latch, starts the spinner, and calls onAutoLoadMore after
 * the same delay. The latch blocks further loads until refreshOver clears it along with the
 * spinner.
 */
package org.obsalor.material.pullrefresh.Swipe;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 列表-刷新-自动加载<br/>
 *
 */
public class SwipeRefreshScrollView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {
	// 刷新监听，包括：下拉、自动加载
	private OnRefreshListener onRefreshListener;

	private BottomScrollView mScrollView; // 列表
	private SwipeRefreshLayout mSwipeRefresh;
	/**
	 * Delay in milliseconds before the refresh and auto-load callbacks run.
	 */
	private int mDelayed = 700;

	private int pageIndex = 1; // 页码
	private boolean isEmptyView = true; // 空视图显示开关
	private boolean isLoadMore = true; // 自动加载开关

	private boolean isRefresh = true; // 刷新开关

	/***
	 * 加载额外样式</br> 列表懒加载监听。
	 * 
	 * @param listScrollListener
	 *            list 滑动监听
	 * @see android.widget.ListView.OnScrollListener
	 */
	private OnListScrollListener mListScrollListener;

	/**
	 * @param context
	 */
	public SwipeRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSwipeRefresh();
	}

	/**
	 * @param context
	 */
	public SwipeRefreshScrollView(Context context) {
		super(context);
		initSwipeRefresh();
	}

	private View emptyView; // 空视图

	/**
	 * 初始化控件
	 */
	private void initSwipeRefresh() {
		final Context context = getContext();

		// 添加列表
		mScrollView = new BottomScrollView(context);
		// The hook runs before the scroll view is placed inside the refresh layout.
		onInitScrollView(mScrollView); // Init Listion

		// SwipeRefreshLayout
		mSwipeRefresh = new SwipeRefreshLayout(context);
		onInitSwipeRefresh(mSwipeRefresh); // Init Listion
		mSwipeRefresh.addView(mScrollView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// add to self
		addView(mSwipeRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 添加空视图
		if (isEmptyView) {
			// Added with MATCH_PARENT params, which replace the centred WRAP_CONTENT params set in
			// paddingEmptyView.
			emptyView = paddingEmptyView();
			emptyView.setVisibility(View.GONE);
			addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setListScrollListener(OnListScrollListener listScrollListener) {
		mListScrollListener = listScrollListener;
	}

	/**
	 * 刷新 <br/>
	 * 刷新监听
	 * 
	 * @param refreshListener
	 *            列表滑动监听
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		onRefreshListener = refreshListener;
	}

	/**
	 * list无数据时显示空视图; 注意： 不满增自动加载重载此方法，或直接调用方法choiceSwitch(int count)
	 * 
	 * @return 无数据时空视图;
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


	@Override
	public void onRefresh() {
		// Unlike auto-load, this path ignores isAutoLoadMore and hands the whole widget, not the
		// inner ScrollView, to the listener.
		mScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(SwipeRefreshScrollView.this);
				}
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

	/**
	 * 刷新种类 <br/>
	 * 刷新滑动/等
	 */
	public interface OnRefreshListener {
		void onRefresh(SwipeRefreshScrollView swipeRefreshScrollView);

		void onAutoLoadMore(SwipeRefreshScrollView swipeRefreshScrollView);
	}

	public interface OnListScrollListener {
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		void onScrollStateChanged(AbsListView view, int scrollState);
	}

	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public int getScrollState(){
		return mScrollState;
	}
	
	/**
	 * 添加滚动内容
	 * 
	 * @param content
	 *            内容视图
	 */
	public void addScrollViewContent(View content) {
		// A ScrollView takes a single direct child, so a second call throws IllegalStateException;
		// the bottom checks measure this first child.
		mScrollView.addView(content);
	}
	
	private class TouchListenerImpl implements OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{	
				case MotionEvent.ACTION_MOVE:
					int scrollY = v.getScrollY();
					int height = v.getHeight();
					// Needs content added first, since getChildAt(0) returns null on an empty
					// scroll view.
					int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
					// Exact equality: only a move whose offset lands exactly on the bottom counts.
					// Example: child 1500 px, view 600 px, scrollY 900.
					if (scrollY + height == scrollViewMeasuredHeight) 
					{
						//滚动到最底部
						if (!isAutoLoadMore && onRefreshListener != null)
						{
							isAutoLoadMore = true;
							mSwipeRefresh.setRefreshing(true);
							mScrollView.postDelayed(new Runnable()
							{
								
								@Override
								public void run()
								{
									
									onRefreshListener.onAutoLoadMore(SwipeRefreshScrollView.this);
								}
							}, mDelayed);
						}
					}
					break;
			}
			return false;
		}
		
	}
	
	public class BottomScrollView extends ScrollView
	{

		public BottomScrollView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		public BottomScrollView(Context context)
		{
			super(context);
		}
		
		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt)
		{
			super.onScrollChanged(l, t, oldl, oldt);


			// Example: range 1500, height 600, t 900 gives 1500 >= 1500 and starts a load, while t
			// 899 does not; the latch then keeps it to one load until refreshOver.
			if (getHeight() + t >= computeVerticalScrollRange() && !isAutoLoadMore && onRefreshListener != null)
			{
				isAutoLoadMore = true;
				mSwipeRefresh.setRefreshing(true);
				mScrollView.postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						
						onRefreshListener.onAutoLoadMore(SwipeRefreshScrollView.this);
					}
				}, mDelayed);
			}
		}
	}
	/**
	 * Shared latch for both bottom checks: it is set when a load starts and cleared only by
	 * refreshOver, so a caller that never calls refreshOver gets no further auto-loads.
	 */
	private boolean isAutoLoadMore = false;
	
	/**
	 * Empty hook where subclasses can configure the scroll view.
	 */
	protected void onInitScrollView(BottomScrollView scrollView) {
	}

	/**
	 * 显示开关 fasle，如果加载获取信息
	 */
	public void refreshOver() {
		mSwipeRefresh.setRefreshing(false);
		// Clearing the latch re-arms auto-load for the next time the bottom is reached.
		isAutoLoadMore = false;
	}

	public ScrollView getScrollView(){
		return mScrollView;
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
		// Example: from 1, two calls return 2 and then 3; refreshes do not touch it.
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
