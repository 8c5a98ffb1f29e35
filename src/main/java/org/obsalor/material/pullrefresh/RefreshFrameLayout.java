/*
 * Wraps the subclass's content view in a SwipeRefreshLayout that fills this frame, and turns the
 * swipe gesture into a call on the registered OnRefreshListener. The content view is created from
 * inside this constructor, before any subclass field is initialised, so subclasses must store what
 * it creates in fields without initializers.
 */
package org.obsalor.material.pullrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 下拉刷新容器: 内容视图放在 SwipeRefreshLayout 里, 下拉时回调 OnRefreshListener
 */
public abstract class RefreshFrameLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onPullDown(float y);

        void onRefresh();

        void onRefreshOver();
    }

    public interface lastItemVisibleListener {
        void onLastItemVisible();
    }

    protected final SwipeRefreshLayout mSwipe;
    protected OnRefreshListener mOnRefreshListener;
    protected lastItemVisibleListener mLastItemVisibleListener;

    public RefreshFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipe = new SwipeRefreshLayout(context);
        // mSwipe is already assigned here, so the subclass's view and its callbacks may use it.
        mSwipe.addView(createRefreshableView(context),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipe);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made before a listener is set still starts the spinner but notifies no
                // one.
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            }
        });
    }

    protected abstract View createRefreshableView(Context context);

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setLastItemVisibleListener(lastItemVisibleListener listener) {
        mLastItemVisibleListener = listener;
    }

    /** 开始加载更多: 显示进度 */
    public void moreStart() {
        // Also acts as the flag PullRefreshListView checks to hold back further last-row callbacks
        // until data arrives.
        mSwipe.setRefreshing(true);
    }
}
