/*
 * Shows toast messages, either long and centred or short at the default bottom position.
 */
package org.elnetra.utils.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示工具
 */
public class ToastUtil {

    /** 屏幕中间的长提示 */
    public static void toast1_center(Context context, String msg) {
        // A null context, for example after a fragment has detached, skips the toast silently.
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** 屏幕底部的短提示 */
    public static void toast2_bottom(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
