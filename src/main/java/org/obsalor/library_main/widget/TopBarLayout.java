/*
 * Builds a horizontal blue bar in code: a back text that finishes the hosting Activity, a weighted
 * title slot, a hidden pair of switch texts that share that slot, and hidden right-hand icon and
 * text buttons. The getters that take a listener fill a button and make it visible, and
 * showSelectFrame swaps the title for the pair; none of the shown methods hide them again. Every
 * text comes from one helper, so all start white at 17sp.
 */
package org.obsalor.library_main.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 顶栏: 左边返回键, 中间标题或两个切换按钮, 右边可放一个图标和一个文字按钮
 */
public class TopBarLayout extends LinearLayout {

    private final TextView mBack;
    private final TextView mTitle;
    private final LinearLayout mSelectFrame;
    private final TextView mSelectFrame1;
    private final TextView mSelectFrame2;
    private final ImageView mRightView2;
    private final FrameLayout mRightView2Frame;
    private final TextView mRightView3;

    public TopBarLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xff1e88e5);
        // 10dp converted to pixels for this screen's density, e.g. 20px at density 2; the same
        // value pads the bar and the sides of both switch texts.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        mBack = text(context, "返回");
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be finished; with any other context, such as a
                // ContextWrapper, the back text does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        addView(mBack);
        mTitle = text(context, "");
        mTitle.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 makes the title take all the space left between the back text and
        // the right-hand buttons.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSelectFrame = new LinearLayout(context);
        mSelectFrame1 = text(context, "");
        mSelectFrame2 = text(context, "");
        // 两个切换按钮在标题的位置居中, 各自留出边距, 不与返回相连
        mSelectFrame1.setPadding(pad, 0, pad, 0);
        mSelectFrame2.setPadding(pad, 0, pad, 0);
        mSelectFrame.addView(mSelectFrame1);
        mSelectFrame.addView(mSelectFrame2);
        mSelectFrame.setGravity(Gravity.CENTER);
        mSelectFrame.setVisibility(GONE);
        // Same weighted params as the title, so the pair fills the same slot once the title is
        // GONE.
        addView(mSelectFrame, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // 图标按钮上写着它的去处: 每个界面都用它回到首页
        mRightView2 = new ImageView(context);
        mRightView2Frame = new FrameLayout(context);
        mRightView2Frame.addView(mRightView2);
        // The label is centred over the icon inside the frame, and visibility is toggled on the
        // frame, not on the icon.
        mRightView2Frame.addView(text(context, "首页"),
                new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRightView2Frame.setVisibility(GONE);
        addView(mRightView2Frame);
        mRightView3 = text(context, "");
        mRightView3.setVisibility(GONE);
        addView(mRightView3);
    }

    /**
     * Shared factory for every text in the bar; callers override the colour where needed, as
     * showSelectFrame does.
     */
    private static TextView text(Context context, String s) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(Color.WHITE);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        return t;
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /**
     * Returns the back text itself, so a caller that sets its own click listener replaces the one
     * that finishes the Activity.
     */
    public View getOperationBack() {
        return mBack;
    }

    /** 右侧图标按钮 */
    public ImageView getOperationRightView2(int resId, OnClickListener listener) {
        // Each call replaces the icon and listener of the one icon button rather than adding
        // another.
        mRightView2.setImageResource(resId);
        mRightView2.setOnClickListener(listener);
        mRightView2Frame.setVisibility(VISIBLE);
        return mRightView2;
    }

    /** 右侧文字按钮 */
    public TextView getOperationRightView3(String text, OnClickListener listener) {
        // Each call replaces the text and listener of the one text button.
        mRightView3.setText(text);
        mRightView3.setOnClickListener(listener);
        mRightView3.setVisibility(VISIBLE);
        return mRightView3;
    }

    public View getSelectFrame1() {
        return mSelectFrame1;
    }

    public View getSelectFrame2() {
        return mSelectFrame2;
    }

    /**
     * These return the same views as getSelectFrame1 and getSelectFrame2, typed as TextView.
     */
    public TextView getSelectFrameTxt1() {
        return mSelectFrame1;
    }

    public TextView getSelectFrameTxt2() {
        return mSelectFrame2;
    }

    /** 标题换成两个切换按钮 */
    public void showSelectFrame(OnClickListener listener1, String title1, int color1,
                                OnClickListener listener2, String title2, int color2) {
        // The title is only hidden, so its text is kept.
        mTitle.setVisibility(GONE);
        mSelectFrame.setVisibility(VISIBLE);
        mSelectFrame1.setText(title1);
        mSelectFrame1.setTextColor(color1);
        mSelectFrame1.setOnClickListener(listener1);
        mSelectFrame2.setText(title2);
        mSelectFrame2.setTextColor(color2);
        mSelectFrame2.setOnClickListener(listener2);
    }
}
