/*
 * Fills a list that sits in a PullRefreshListView widget and sends the widget's pull-down,
 * last-item and empty-view callbacks to empty hooks that subclasses override. paddingListData()
 * registers those callbacks, adds the empty view to the root and then calls onPaddingListData.
 * choiceSwitch and the widget's empty-view callbacks switch between the list widget and the empty
 * view. pageIndex is a page counter, starting at 1, that the hooks move.
 */
package org.obsalor.library_main.fragment.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pridato.library_main.R;

import org.obsalor.material.pullrefresh.PullRefreshListView;
import org.obsalor.material.pullrefresh.RefreshFrameLayout;
import org.elnetra.utils.fragment.LoadingFragment;

@SuppressLint("ValidFragment")
public class TabListFragment_old extends LoadingFragment{

	private FrameLayout mRoot;
	/**
	 * mListView is the widget's inner list, taken from getRefreshableView().
	 */
	protected PullRefreshListView mPullRefreshListView;
	protected ListView mListView;
	
	protected ProgressBar progressBar;
	
	private int pageIndex = 1;
	
	public TabListFragment_old(boolean momentInit) {
		super(momentInit);
	}
	
	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_tab_list_old, null);
		mRoot = (FrameLayout) root;
		mPullRefreshListView = (PullRefreshListView) root.findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		progressBar = (ProgressBar) root.findViewById(R.id.list_progressBar);
		// The progress bar starts hidden.
		progressBar.setVisibility(View.GONE);
		return root;
	}
	
	public FrameLayout getViewRoot(){
		return mRoot;
	}
	
	private boolean isMoreData = true;
	
	public boolean isMoreData(){return isMoreData;}
	
	public void showListProgressBar() {}

	public void hideListProgressBar() {}
	
	public void setMoreData(boolean isMoreData){
		this.isMoreData = isMoreData;
	}
	
	/**
	 * emptyView is assigned before onPaddingListData runs, so choiceSwitch and the empty-view
	 * callbacks find it set once data arrives.
	 */
	public void paddingListData(){
		mPullRefreshListView.setOnRefreshListener(new RefreshFrameLayout.OnRefreshListener(){
			@Override
			public void onPullDown(float y) {}
			@Override
			public void onRefresh() {
				onListPullDownToRefresh(mListView);
				// The count is read straight after the hook returns, so it reflects only rows
				// added synchronously.
				choiceSwitch(mListView.getCount());
			}
			@Override
			public void onRefreshOver() {}
		});
		mPullRefreshListView.setLastItemVisibleListener(new RefreshFrameLayout.lastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Calls moreStart() on the widget before handing the load-more request to the
				// subclass.
				mPullRefreshListView.moreStart();
				onListLastItemVisible(mListView);
			}
		});
		mPullRefreshListView.setEmptyViewListener(new PullRefreshListView.EmptyViewListener(){
			@Override
			public void onNotEmptyView() {
				emptyView.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onEmptyView() {
				emptyView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			}
		});
		mRoot.addView(emptyView = paddingEmptyView());
		onPaddingListData(mListView);
	}
	/**
	 * emptyView is used without a null check, so call this only after paddingListData().
	 */
	public void choiceSwitch(int count){
		if(count==0){
			emptyView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
		}
	}
	private View emptyView;
	protected View paddingEmptyView(){
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.tab_list_empty, null);
		return root;
	}
	protected void onListPullDownToRefresh(ListView listView){}
	protected void onPaddingListData(ListView listView){}
	protected void onListLastItemVisible(ListView listView) {}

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
	public int getPage(){return pageIndex;}
	
}
