/*
 * Puts a ListView inside the refresh container and reports two things: reaching the last row, and
 * whether the adapter has rows. The list subclass hooks setAdapter so that the initial set and
 * each later data change call notifyEmpty, which also stops the spinner. While the spinner runs,
 * the last-row callback is held back, so moreStart in the parent gates loading more until new data
 * arrives.
 */
package org.obsalor.material.pullrefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的列表: 滚到最后一行时回调 lastItemVisibleListener, 数据为空/不空时回调 EmptyViewListener
 */
public class PullRefreshListView extends RefreshFrameLayout {

    public interface EmptyViewListener {
        void onNotEmptyView();

        void onEmptyView();
    }

    /**
     * Must have no initializer: it is assigned from the superclass constructor, and an initializer
     * would run afterwards and wipe it.
     */
    private ListView mListView;
    private EmptyViewListener mEmptyViewListener;

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createRefreshableView(Context context) {
        mListView = new ListView(context) {
            @Override
            public void setAdapter(final ListAdapter adapter) {
                super.setAdapter(adapter);
                if (adapter != null) {
                    // The observer covers later data changes; the direct call below covers the
                    // rows present when the adapter is set.
                    adapter.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            notifyEmpty(adapter.getCount());
                        }
                    });
                    notifyEmpty(adapter.getCount());
                }
            }
        };
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // E.g. first 10, visible 5, total 15 reaches the end; an empty list never fires,
                // and neither does a refresh in progress.
                if (total > 0 && first + visible == total && mLastItemVisibleListener != null && !mSwipe.isRefreshing()) {
                    mLastItemVisibleListener.onLastItemVisible();
                }
            }
        });
        return mListView;
    }

    private void notifyEmpty(int count) {
        // Any data arrival ends the spinner, whatever the count, even with no listener set.
        mSwipe.setRefreshing(false);
        if (mEmptyViewListener != null) {
            if (count == 0) {
                mEmptyViewListener.onEmptyView();
            } else {
                mEmptyViewListener.onNotEmptyView();
            }
        }
    }

    public ListView getRefreshableView() {
        return mListView;
    }

    public void setEmptyViewListener(EmptyViewListener listener) {
        mEmptyViewListener = listener;
    }
}
