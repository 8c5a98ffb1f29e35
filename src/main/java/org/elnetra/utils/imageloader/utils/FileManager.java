/*
 * Chooses where cached images go: it passes the app-specific external files directory to the
 * config when external storage is mounted, and the internal files directory otherwise.
 */
package org.elnetra.utils.imageloader.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 图片缓存文件夹: 有外部存储时放在外部存储, 否则放在应用目录
 */
public class FileManager {

    /** 由调用方给出缓存文件夹的路径, root 以 "/" 结尾 */
    public interface onConfigSaveFilePath {
        String notSDCard(String root);

        String hasSDCard(String root);
    }

    public static String obtainSaveFilePath(Context context, onConfigSaveFilePath config) {
        File external = context.getExternalFilesDir(null);
        // Both a non-null external directory and a mounted state are required before external
        // storage is used.
        if (external != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The root always ends in "/", so the config can append a folder name directly.
            return config.hasSDCard(external.getAbsolutePath() + "/");
        }
        return config.notSDCard(context.getFilesDir().getAbsolutePath() + "/");
    }
}
