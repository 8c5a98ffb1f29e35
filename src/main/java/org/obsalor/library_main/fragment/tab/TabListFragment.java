/*
 * Shows a list inside a pull-to-refresh layout and passes refresh, first-fill and load-more events
 * to empty hooks that subclasses override. A pull-down runs onListPullDownToRefresh after 800 ms
 * and arms a 10-second timeout. Unless refreshOver() cancels that timeout first, it hides the
 * spinner and shows a toast. When the list reaches its last row, the scroll listener shows the
 * spinner and calls onListLastItemVisible, again after 800 ms. choiceSwitch swaps the list for an
 * empty view when nothing is shown, and pageIndex is a page counter that the hooks read and move.
 */
package org.obsalor.library_main.fragment.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridato.library_main.R;

import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;

@SuppressLint("ValidFragment")
public class TabListFragment extends LoadingFragment implements SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Shows the spinner for both a pull-down refresh and a load-more request.
	 */
	protected SwipeRefreshLayout mSwipeLayout;
	/**
	 * The layout's root must be a FrameLayout, or the cast in onLoadingCreateView throws.
	 */
	private FrameLayout mRoot;
	protected ListView mListView;
	
	/**
	 * Non-null only between timeOut() and the next loaderCancel(), so at most one timeout is
	 * pending.
	 */
	private Handler mhandler;
	private Runnable mRunnable;
	
	/**
	 * Starts at 1 and is reset to 1 by gotoFirstPage().
	 */
	private int pageIndex = 1;
	
	private ListScrollListener mListScrollListener = new ListScrollListener();
	
	public TabListFragment(boolean momentInit) {
		super(momentInit);
	}
	
	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_tab_list, null);
		mRoot = (FrameLayout) root;
		mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
		initSwipeRefreshLayout(mSwipeLayout);
		// Subclasses may return their own ListView here; it is added in code as the swipe layout's
		// only list, filling it in both directions.
		mListView = onCreateListView();
		mSwipeLayout.addView(mListView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}
	
	protected ListView onCreateListView(){
		ListView listView = new ListView(getActivity());
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		//FooterView前不绘制分割线
		listView.setFooterDividersEnabled(false);
		//HeaderView后不绘制分割线
		listView.setHeaderDividersEnabled(false);
		listView.setSmoothScrollbarEnabled(true);
		listView.setDivider(null);
		return listView;
	}
	
	protected void initSwipeRefreshLayout(SwipeRefreshLayout swipeLayout){
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * Turns off both pull-down refresh and load-more, then moves the list out of the swipe layout
	 * into the root. The list must leave the swipe layout before it is added to the root, because
	 * a view that still has a parent cannot be added elsewhere.
	 */
	public void closeSwipeRefresh(){
		setRefresh(false);
		setMoreData(false);
		mRoot.removeView(mSwipeLayout);
		mSwipeLayout.removeView(mListView);
		mRoot.addView(mListView);
	}
	
	public FrameLayout getViewRoot(){
		return mRoot;
	}
	
	private boolean isMoreData = true;
	
	public boolean isMoreData(){return isMoreData;}
	public void setMoreData(boolean isMoreData){this.isMoreData = isMoreData;}
	
	/**
	 * When false, a pull-down only hides the spinner and never calls onListPullDownToRefresh.
	 */
	public void setRefresh(boolean isRefresh){this.isRef = isRefresh;}
	
	private boolean isPredictPadding = true;
	public void setPredictPadding(boolean isPredictPadding){this.isPredictPadding = isPredictPadding;}
	
	/**
	 * With prediction on, the list gets the load-more scroll listener and the root gets an empty
	 * view. onPaddingListData must set the adapter before it returns, or the count check that
	 * follows is skipped. With prediction off, only the hook runs, so there is no load-more and no
	 * empty view.
	 */
	public void paddingListData(){
		if(isPredictPadding){
			mListView.setOnScrollListener(mListScrollListener);
			mRoot.addView(emptyView = paddingEmptyView());
			onPaddingListData(mListView);
			ListAdapter adapter = mListView.getAdapter();
			if(adapter!=null)choiceSwitch(adapter.getCount());
		}else{
			onPaddingListData(mListView);
		}
	}
	/**
	 * A count of 0 hides the list with GONE. emptyView is null-checked because it exists only
	 * after a predictive paddingListData().
	 */
	public void choiceSwitch(int count){
		if(count==0){
			if(emptyView!=null)emptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else{
			if(emptyView!=null)emptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	private View emptyView;
	/**
	 * The layout's root view must be a TextView for the text to be set.
	 */
	protected View paddingEmptyView(){
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.tab_list_empty, null);
		((TextView) root).setText(paddingEmptyViewText());
		return root;
	}
	protected String paddingEmptyViewText(){return "亲，暂无数据哟~";}
	public ListScrollListener getListScrollListener(){return mListScrollListener;}
	protected void onListPullDownToRefresh(ListView listView){}
	protected void onPaddingListData(ListView listView){}
	protected void onListLastItemVisible(ListView listView) {}
	
	/**
	 * mFirstVisibleItem is -1 while armed. It records the first visible row when load-more fires,
	 * so further scroll callbacks at the bottom don't fire again, and it goes back to -1 once the
	 * last row leaves the screen.
	 */
	class ListScrollListener implements AbsListView.OnScrollListener{
		private int mFirstVisibleItem = -1;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			ListView listView = (ListView)view;
			int index = listView.getLastVisiblePosition();
			// index >= visibleItemCount stops a list that fits on one screen from triggering. For
			// example, 5 rows all visible gives 4 >= 5, which is false. 20 rows showing rows 12 to
			// 19 gives 19 == 19 and 19 >= 8, so load-more fires.
			if(index==listView.getCount()-1 && index >=visibleItemCount){
				if(mFirstVisibleItem!=firstVisibleItem && mFirstVisibleItem==-1){
					mFirstVisibleItem = firstVisibleItem;
					if(isMoreData){
						// Any running spinner is cleared before it is shown again for the
						// load-more request.
						if(mSwipeLayout.isRefreshing())mSwipeLayout.setRefreshing(false);
						mSwipeLayout.setRefreshing(true);
						mListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								onListLastItemVisible(mListView);
							}
						}, mDelayed);
					}else{
						// There is nothing more to load, so the spinner is stopped and any pending
						// timeout is cancelled.
						refreshOver();
					}
				}
			}else{
				mFirstVisibleItem = -1;
			}
		}
	}

	public int gotoFirstPage(){
		pageIndex = 1;
		return pageIndex;
	}
	/**
	 * Pre-increments, so going from page 1 returns 2.
	 */
	public int gotoNextPage(){
        return ++pageIndex;
    }
	/** Steps back after a next page that failed to load. */
	public int gotoPrePage(){
        // Has no lower bound: from page 1 it returns 0.
        return --pageIndex;
    }
	public int getPage(){return pageIndex;}
	/** Puts the page back, as after a reload that asked for all shown pages as one. */
	public void setPage(int page){pageIndex = page;}
	
	private boolean isRef = true;
	/**
	 * Both the refresh hook and the load-more hook wait this many milliseconds.
	 */
	private int mDelayed = 800;
    @Override
	public void onRefresh() {
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isRef){
					onListPullDownToRefresh(mListView);
					timeOut();
					choiceSwitch(mListView.getCount());
				}else{
					refreshOver();
				}
			}
		}, mDelayed);
	}
    
    /**
     * Cancels any earlier timeout before posting the new 10-second one, so repeated refreshes
     * never stack toasts. The runnable does nothing once isDestroyView() is true.
     */
    private void timeOut(){
    	loaderCancel();
    	mhandler = new Handler();
		mRunnable = new Runnable(){
			@Override
			public void run(){
				if(isDestroyView())return ;
				mSwipeLayout.setRefreshing(false);
				Toast.makeText(getActivity(), "亲，请检查您的网络！", 3000).show();
			}
		};
		mhandler.postDelayed(mRunnable, 10000);
    }
    /**
     * removeCallbacksAndMessages(null) drops everything queued on this handler; it does nothing
     * when no timeout is armed.
     */
    private void loaderCancel() {
		if(mhandler!=null){
			mhandler.removeCallbacksAndMessages(null);
			mhandler = null;
			mRunnable = null;
		}
	}
    /**
     * Subclasses call this when a load finishes: it stops the spinner and cancels the timeout so
     * the toast never shows.
     */
    public void refreshOver(){
    	mSwipeLayout.setRefreshing(false);
    	loaderCancel();
    }
    /**
     * Only sets the spinner; any pending timeout stays armed.
     */
    public void refreshOver(boolean refresh){
    	mSwipeLayout.setRefreshing(refresh);
    }
    
    
    /**
     * Always reports one row built from listview_item_empty with null data, so choiceSwitch keeps
     * the list visible while that row shows.
     */
    public static class EmptyAdapter extends JsonBeanAdapter{
		public EmptyAdapter(Context context) {
			super(context,null,R.layout.listview_item_empty);
		}
		@Override
		public void OnPaddingItemData(ViewHolder holder, JsonBaseBean datas,int pos, View root,boolean isInitRoot){}
		@Override
		public void OnInitViewHolder(ViewHolder holder, View root){}
		@Override
		public int getCount(){return 1;}
	}
    
}
