/*
 * Lays out adapter-supplied tab views in one horizontal row inside a scroll view and draws a
 * colored bar under the selected tab. setAdapter rebuilds the row and resets the selection to the
 * first tab. scrollToView moves the selection and centers that tab, and dispatchDraw paints the
 * bar after the children.
 */
package org.obsalor.library_main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 可横向滚动的标签栏: 标签由 ScrollBarAdapter 给出, 当前标签下画一条游标
 */
public class CursorHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollBarAdapter {
        View getViewItem(int pos);

        int getCount();
    }

    private final LinearLayout mItems;
    private final Paint mCursorPaint = new Paint();
    /**
     * Zero or below, including the default -1, means each tab keeps its own wrapped width.
     */
    private int mAverage = -1;
    private int mCurrent;

    public CursorHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mItems = new LinearLayout(context);
        addView(mItems, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCursorPaint.setColor(0xff1e88e5);
    }

    /** 标签平分宽度时一屏的标签数 */
    public void setAverage(int average) {
        mAverage = average;
    }

    public void setAdapter(ScrollBarAdapter adapter) {
        mItems.removeAllViews();
        // Read only when the adapter is set, so setAverage must come first. A 1080 px screen with
        // average 4 gives 270 px tabs.
        int width = mAverage > 0 ? getResources().getDisplayMetrics().widthPixels / mAverage
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        for (int i = 0; i < adapter.getCount(); i++) {
            mItems.addView(adapter.getViewItem(i),
                    new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mCurrent = 0;
    }

    public int getCurrentPosFromView(View v) {
        return mItems.indexOfChild(v);
    }

    public void scrollToView(View v) {
        scrollToView(getCurrentPosFromView(v));
    }

    /** 选中第 pos 个标签并滚动到它 */
    public void scrollToView(int pos) {
        // Out-of-range positions, including -1 for a view that is not a tab, are ignored.
        if (pos < 0 || pos >= mItems.getChildCount()) {
            return;
        }
        mCurrent = pos;
        View v = mItems.getChildAt(pos);
        // Centers the tab: left 540 and width 200 in a 1080-wide view scroll to 540 - (1080 - 200)
        // / 2 = 100.
        smoothScrollTo(v.getLeft() - (getWidth() - v.getWidth()) / 2, 0);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View v = mItems.getChildAt(mCurrent);
        if (v != null) {
            // The bar is 3 dp tall, spans the tab's left to right edge, and sits along the view's
            // bottom edge.
            float h = getResources().getDisplayMetrics().density * 3;
            canvas.drawRect(v.getLeft(), getHeight() - h, v.getRight(), getHeight(), mCursorPaint);
        }
    }
}
