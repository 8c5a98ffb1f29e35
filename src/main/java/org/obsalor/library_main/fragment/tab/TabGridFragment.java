/*
 * A grid page with pull-to-refresh, load-more at the bottom, an empty-state view and a page
 * counter. onLoadingCreateView inflates the layout and wires the refresh layout. The subclass then
 * calls paddingGridData, which installs the scroll listener, adds the empty view and asks
 * onPaddingGridData to fill the grid. A pull-down and reaching the last item each call a subclass
 * hook after mDelayed milliseconds and leave the spinner running until refreshOver is called.
 */
package org.obsalor.library_main.fragment.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pridato.library_main.R;

import org.elnetra.utils.fragment.LoadingFragment;

/**
 * The only constructor takes an argument, so lint's ValidFragment check is suppressed.
 */
@SuppressLint("ValidFragment")
public class TabGridFragment extends LoadingFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * A one-based counter: gotoFirstPage resets it to 1, and gotoNextPage increments it before
     * returning, so from 1 it returns 2.
     */
    private int pageIndex = 1;
    private boolean isMoreData = true;
    /**
     * Delay in milliseconds before the refresh and last-item hooks run.
     */
    private int mDelayed=1000;
    protected GridView mGridView;
    protected SwipeRefreshLayout mSwipeLayout;// 外层刷新布局对象
    private FrameLayout mRoot;
    private View emptyView;
    /**
     * Optional; it receives each scroll event after this class has handled it.
     */
    private OnGridScrollListener mListScrollListener;

    public TabGridFragment(boolean momentInit) {
        super(momentInit);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_grid, null);
        // The layout root must be a FrameLayout, because paddingGridData adds the empty view to
        // it.
        mRoot = (FrameLayout) root;
        mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        initSwipeRefreshLayout(mSwipeLayout);
        // This is the only place mGridView is set, so paddingGridData, choiceSwitch and onRefresh
        // need the view to be created first.
        mGridView = (GridView) root.findViewById(R.id.pull_refresh_list);
        return root;
    }

    protected void initSwipeRefreshLayout(SwipeRefreshLayout swipeLayout) {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    public FrameLayout getViewRoot() {
        return mRoot;
    }

    public boolean isMoreData() {
        return isMoreData;
    }

    public void setMoreData(boolean isMoreData) {
        this.isMoreData = isMoreData;
    }

    /**
     * Each call adds another empty view to the root and replaces the scroll listener.
     */
    public void paddingGridData() {
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // -1 means load-more has not fired for the current arrival at the bottom.
            private int mFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mListScrollListener != null)
                    mListScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                GridView listView = (GridView) view;
                int index = listView.getLastVisiblePosition();
                // Fires only when the grid scrolls past one screen. With 6 items all visible,
                // index 5 is less than visibleItemCount 6, so nothing happens. With 20 items and
                // positions 12 to 19 shown, index 19 is at least 8, so it fires.
                if (index == listView.getCount() - 1 && index >= visibleItemCount) {
                    // onScroll repeats while the grid sits at the bottom; this latch lets the hook
                    // fire once until the grid leaves the bottom and the else branch resets it.
                    if (mFirstVisibleItem != firstVisibleItem && mFirstVisibleItem == -1) {
                        mFirstVisibleItem = firstVisibleItem;
                        // The spinner is stopped and then restarted, so it shows even while a pull
                        // refresh is running.
                        if (mSwipeLayout.isRefreshing()) {
                            mSwipeLayout.setRefreshing(false);
                        }
                        mSwipeLayout.setRefreshing(true);
                        mGridView.postDelayed( new Runnable() {

                            @Override
                            public void run() {
                                onGridLastItemVisible(mGridView);
                            }

                        }, mDelayed);
                    }
                } else {
                    mFirstVisibleItem = -1;
                }
                if (mListScrollListener != null)
                    mListScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        ///动态在根布局中添加一个emptyView
        mRoot.addView(emptyView=paddingEmptyView());
        // 填充数据
        onPaddingGridData(mGridView);
        ///查看dataAdapter是否为空,看emptView显隐
        ListAdapter adapter=mGridView.getAdapter();
        // With no adapter, neither view's visibility is changed.
        if(adapter!=null){
            choiceSwitch(adapter.getCount());
        }

    }

    /**
     * Stops the spinner 15 seconds after it is called, unless the view has been destroyed by then.
     */
    private void timeOut() {
        mSwipeLayout.postDelayed( new Runnable() {

            @Override
            public void run() {
                if (!TabGridFragment.this.isDestroyView()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        }, 15000);
    }

    /**
     * Needs paddingGridData to have run first, since emptyView is null until then.
     */
    public void choiceSwitch(int count) {

        if(count==0){
            emptyView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The layout params are for a FrameLayout because the result is added to mRoot; override this
     * to supply a different empty view.
     */
    protected View paddingEmptyView(){
        TextView textView=new TextView(getActivity());
        textView.setText("亲，暂无数据哟~");
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        fl.gravity = Gravity.CENTER;
        textView.setLayoutParams( fl );
        return textView;
    }

    protected void onGridPullDownToRefresh(GridView gridView) {

    }

    protected void onPaddingGridData(GridView gridView) {
    }

    protected void onGridLastItemVisible(GridView gridView) {
    }

    public int gotoFirstPage() {
        pageIndex = 1;
        return pageIndex;
    }

    public int gotoNextPage() {
        return ++pageIndex;
    }

    public int getPage() {
        return pageIndex;
    }

    /**
     * Called by SwipeRefreshLayout on a pull. After the delay it runs the hook, then sets the
     * empty view from the grid's count at that moment; the spinner stays on until refreshOver.
     */
    @Override
    public void onRefresh() {
        mGridView.postDelayed( new Runnable() {
            @Override
            public void run() {
                onGridPullDownToRefresh(mGridView);
                choiceSwitch(mGridView.getCount());
            }
        }, mDelayed);
    }

    public void refreshOver() {
        mSwipeLayout.setRefreshing(false);
    }


    /**
     * Only one listener is kept; a later call replaces it, and null stops the forwarding.
     */
    public void setGridScrollListener(OnGridScrollListener listScrollListener) {
        mListScrollListener = listScrollListener;
    }

    public interface OnGridScrollListener{
        public void onScrollStateChanged(AbsListView view, int scrollState);

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
