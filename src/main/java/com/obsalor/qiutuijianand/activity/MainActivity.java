/*
 * Main screen with a bar of four equal-width tabs added beside the top bar. Tapping a tab, or the
 * "goto" extra in a launching or new Intent, goes through selectTab. selectTab recolours the tabs,
 * retitles the top bar and swaps in a freshly built fragment. mCurrent records the shown tab so
 * that selecting the same tab again does nothing.
 */
package com.obsalor.qiutuijianand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalor.qiutuijianand.fragment.main.CircleFragment;
import com.obsalor.qiutuijianand.fragment.main.HRFragment;
import com.obsalor.qiutuijianand.fragment.main.MainFragment;
import com.obsalor.qiutuijianand.fragment.main.MemberCenterFragment;

import org.obsalor.library_main.widget.TopBarLayout;

/**
 * 主界面: 底部四个标签(职位、HR、圈子、我的), Intent 的 "goto" 选择标签(0 为职位)
 */
public class MainActivity extends BaseActivity {

    public static final String INTENT_KEY_GOTO = "goto";
    private static final String[] TABS = {"职位", "HR", "圈子", "我的"};

    private final TextView[] mTabs = new TextView[TABS.length];
    /**
     * -1 means no tab is shown yet, so the first selectTab call is never skipped as a repeat.
     */
    private int mCurrent = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout bar = new LinearLayout(this);
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(TABS[i]);
            tab.setTextSize(16);
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            mTabs[i] = tab;
            // Width 0 with weight 1 splits the bar evenly, so each of the four tabs gets a quarter
            // of the width.
            bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        ((ViewGroup) getTopBar().getParent()).addView(bar);
        // An out-of-range "goto" is ignored by selectTab, and the screen then starts with no tab
        // selected and no fragment.
        selectTab(getIntent().getIntExtra(INTENT_KEY_GOTO, 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Resetting mCurrent lets a new Intent for the tab already shown rebuild it with a new
        // fragment instead of being skipped.
        mCurrent = -1;
        selectTab(intent.getIntExtra(INTENT_KEY_GOTO, 0));
    }

    @Override
    protected void onCreateView(TopBarLayout topBar) {
        topBar.getOperationBack().setVisibility(View.GONE);
    }

    /** 显示第 index 个标签的界面 */
    public void selectTab(int index) {
        // Invalid indexes and the tab already shown return before any state changes.
        if (index < 0 || index >= TABS.length || index == mCurrent) {
            return;
        }
        mCurrent = index;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(i == index ? 0xff1e88e5 : 0xff666666);
        }
        TopBarLayout topBar = getTopBar();
        topBar.setTitle(TABS[index]);
        // This right-side view is hidden on every switch, so a tab that needs it must show it
        // again after this call.
        topBar.getOperationRightView3("", null).setVisibility(View.GONE);
        replaceFragment(createTab(index));
    }

    public int getCurrentTab() {
        return mCurrent;
    }

    /**
     * Builds a new fragment on each call; index 0 and any unmatched value fall to the jobs
     * fragment.
     */
    private static Fragment createTab(int index) {
        switch (index) {
            case 1:
                return new HRFragment();
            case 2:
                return new CircleFragment();
            case 3:
                return new MemberCenterFragment();
            default:
                return new MainFragment();
        }
    }
}
