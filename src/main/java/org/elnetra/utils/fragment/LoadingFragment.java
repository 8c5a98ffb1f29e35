/*
 * Base fragment that wraps the real content in its own FrameLayout root. The content is built at
 * once, or a progress spinner is shown until the subclass calls loadingContent after its data
 * arrives. Flags record whether the view exists and whether content has been placed, so late data
 * after onDestroyView is refused and the content is built once unless restartLoadingContent asks
 * for a rebuild.
 */
package org.elnetra.utils.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 所有界面的基类。
 * momentInit 为 true 时立即创建内容视图; 否则先显示加载进度, 数据到达后
 * 子类调用 loadingContent() 换上 onLoadingCreateView() 创建的内容。
 * 创建视图后调用 onCreateViewRequestData() 请求数据, setDelayAsyn(true) 时推迟到 executeDelayAsyn()。
 */
public abstract class LoadingFragment extends Fragment {

    /**
     * Fixed at construction: true builds the content in onCreateView, and false shows a spinner
     * first.
     */
    private final boolean momentInit;
    private FrameLayout mRoot;
    /**
     * True once onLoadingCreateView has run for the current root; loadingContent uses it to avoid
     * building the content twice.
     */
    private boolean isContentShown;
    /**
     * Read in onCreateView, so setDelayAsyn must be called before the view is created to take
     * effect.
     */
    private boolean isDelayAsyn;
    /**
     * Starts true so that loadingContent called before onCreateView returns false.
     */
    private boolean isDestroyView = true;

    public LoadingFragment(boolean momentInit) {
        this.momentInit = momentInit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = new FrameLayout(getActivity());
        // The flags are reset for each new view, because a fragment can have its view destroyed
        // and recreated.
        isDestroyView = false;
        isContentShown = false;
        if (momentInit) {
            showContent(inflater, savedInstanceState);
        } else {
            ProgressBar progressBar = new ProgressBar(getActivity());
            mRoot.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // The data request starts only after the root and any immediate content exist, so a fast
        // reply can already call loadingContent.
        if (!isDelayAsyn) {
            onCreateViewRequestData();
        }
        return mRoot;
    }

    private void showContent(LayoutInflater inflater, Bundle savedInstanceState) {
        // The flag is set before onLoadingCreateView runs, so a loadingContent call made from
        // inside it does not build the content again.
        isContentShown = true;
        View content = onLoadingCreateView(inflater, mRoot, savedInstanceState);
        // Removes the progress spinner or any earlier content; if onLoadingCreateView returned
        // null, the root is left empty.
        mRoot.removeAllViews();
        if (content != null) {
            mRoot.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** 创建内容视图 */
    public abstract View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** 视图创建后请求数据 */
    protected void onCreateViewRequestData() {
    }

    /**
     * 数据到达后调用: 首次换上内容视图。视图已销毁时返回 false, 数据不应再填入。
     */
    public boolean loadingContent() {
        // Refuses once the view is destroyed or the fragment is detached, so late network replies
        // don't touch dead views.
        if (isDestroyView || getActivity() == null) {
            return false;
        }
        if (!isContentShown) {
            showContent(LayoutInflater.from(getActivity()), null);
        }
        return true;
    }

    /** 同 loadingContent(), 换上内容时带渐显 */
    public boolean loadingWithAnimationContent() {
        // Records the flag before the call so the fade is applied only when this call actually
        // placed the content.
        boolean shown = isContentShown;
        boolean ok = loadingContent();
        if (ok && !shown && mRoot.getChildCount() > 0) {
            mRoot.getChildAt(0).setAlpha(0f);
            mRoot.getChildAt(0).animate().alpha(1f).setDuration(300);
        }
        return ok;
    }

    /** 重新创建内容视图(刷新后重填数据); 视图已销毁时返回 false */
    public boolean restartLoadingContent() {
        // Clearing the flag makes loadingContent call onLoadingCreateView again and replace the
        // current content.
        isContentShown = false;
        return loadingContent();
    }

    /** 为 true 时创建视图后不立即请求数据, 等 executeDelayAsyn() */
    public void setDelayAsyn(boolean delayAsyn) {
        isDelayAsyn = delayAsyn;
    }

    /** 执行推迟的数据请求, 只执行一次 */
    public void executeDelayAsyn() {
        if (isDelayAsyn) {
            // The flag is cleared even when the view is gone, so the deferred request is dropped
            // rather than kept for later; later view creations then request at once.
            isDelayAsyn = false;
            if (!isDestroyView) {
                onCreateViewRequestData();
            }
        }
    }

    /** 界面的根视图 */
    public View getRoot() {
        return mRoot;
    }

    public boolean isDestroyView() {
        return isDestroyView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroyView = true;
    }
}
