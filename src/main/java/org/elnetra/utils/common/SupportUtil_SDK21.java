/*
 * Gives a view press feedback by setting a background that shows a translucent colour while the
 * view is pressed and is transparent otherwise, and attaches the click listener.
 */
package org.elnetra.utils.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 触摸反馈: 按下时 effectView 显示 colorRes 的颜色, 点击交给 listener
 */
public class SupportUtil_SDK21 {

    public static void SupporTouchFeedback(Context context, View effectView, boolean borderless,
                                           FrameLayout root, int colorRes, View.OnClickListener listener) {
        StateListDrawable drawable = new StateListDrawable();
        // ANDing with 0x55ffffff keeps the RGB and caps alpha at 0x55, so an opaque colour shows
        // at about one-third opacity.
        int color = context.getResources().getColor(colorRes) & 0x55ffffff;
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        // The empty state set matches every state, so it must come after the pressed state,
        // because StateListDrawable uses the first match.
        drawable.addState(new int[]{}, new ColorDrawable(0x00000000));
        effectView.setBackground(drawable);
        effectView.setOnClickListener(listener);
    }
}
