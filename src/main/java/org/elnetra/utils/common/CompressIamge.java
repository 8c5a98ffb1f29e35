/*
 * Decodes an image file at reduced size by first reading only its bounds and then choosing a
 * power-of-two sample size.
 */
package org.elnetra.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩: 按比例缩小读入, 长边不超过 800 像素
 */
public class CompressIamge {

    private static final int MAX_SIDE = 800;

    public static Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // For an unreadable file BitmapFactory leaves both sizes at -1, so the sample stays 1 and
        // the final decode returns null.
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Example: a 3000x2000 image gives 3000/1 and then 3000/2 = 1500, both over 800; 3000/4 =
        // 750 stops the loop at sample 4.
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(srcPath, options);
    }
}
