/*
 * Converts density-independent pixels to physical pixels for the current screen.
 */
package org.elnetra.utils.common;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

    /** dp 换算为 px */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, for example 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
