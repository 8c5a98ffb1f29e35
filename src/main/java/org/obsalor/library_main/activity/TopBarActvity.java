package org.obsalor.library_main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.obsalor.library_main.widget.TopBarLayout;

/**
 * 带顶栏的活动: 顶栏在上, 内容区放一个 Fragment。
 * Intent 的 "fragment_index" 交给 installSimpleFragment, "title" 是顶栏的标题。
 */
public abstract class TopBarActvity extends BaseActvity {

    public static final String INTENT_KEY_FRAGMENT_INDEX = "fragment_index";
    public static final String INTENT_KEY_TITLE = "title";

    private TopBarLayout mTopBar;
    private FrameLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is built anew from the intent each time, so no saved fragment is brought
        // back: the list screens' inner fragments can't be re-created by the system.
        super.onCreate(null);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTopBar = new TopBarLayout(this);
        mTopBar.setTitle(getIntent().getStringExtra(INTENT_KEY_TITLE));
        root.addView(mTopBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContent = new FrameLayout(this);
        mContent.setId(View.generateViewId());
        root.addView(mContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        onCreateView(mTopBar);
        installSimpleFragment(getIntent().getIntExtra(INTENT_KEY_FRAGMENT_INDEX, -1));
    }

    /** 配置顶栏 */
    protected void onCreateView(TopBarLayout topBar) {
    }

    /** 按序号放入内容 Fragment */
    protected void installSimpleFragment(int id) {
    }

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(mContent.getId(), fragment).commitAllowingStateLoss();
    }

    public TopBarLayout getTopBar() {
        return mTopBar;
    }

    /** 顶栏只留返回键 */
    public void showTopBarOnlyBack() {
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.getOperationBack().setVisibility(View.VISIBLE);
    }

    public void hideTopBar() {
        mTopBar.setVisibility(View.GONE);
    }
}
