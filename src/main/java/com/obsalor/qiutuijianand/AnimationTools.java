/*
 * Gives an ImageView a short pulse: it scales up to 1.5 times about its own centre and then
 * shrinks back to normal size.
 */
package com.obsalor.qiutuijianand;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 动画工具
 */
public class AnimationTools {

    /** 点赞图标放大后复原 */
    public static void imgAnimation(ImageView imageView) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        // One repeat in REVERSE mode plays the growth backwards, so the pulse takes about 400 ms
        // and ends at the original size.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(animation);
    }
}
