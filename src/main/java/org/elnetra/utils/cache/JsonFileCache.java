/*
 * Stores response text in one file per key under a "json" folder in the app cache directory. The
 * key's hash and length form the file name, and the file's own timestamp serves as the cache age.
 */
package org.elnetra.utils.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 应答缓存: 每个键一个文件, 放在应用缓存目录的 json 文件夹
 */
public class JsonFileCache {

    private static File file(Context context, String key) {
        File dir = new File(context.getCacheDir(), "json");
        dir.mkdirs();
        // The file name is the hex hashCode, an underscore and the key length, so any string, such
        // as a full URL, gives a valid file name.
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    public static boolean isExistData(Context context, String key) {
        return file(context, key).exists();
    }

    /** 缓存写入时刻(毫秒), 没有缓存时为 0 */
    public static long lastModified(Context context, String key) {
        // File.lastModified returns 0 for a missing file, which the method comment relies on.
        return file(context, key).lastModified();
    }

    public static void storeData(Context context, String key, String data) {
        // Overwrites any earlier data; a write failure is only logged, and the old file may
        // remain.
        try (FileOutputStream out = new FileOutputStream(file(context, key))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String extractData(Context context, String key) {
        File f = file(context, key);
        // The buffer is sized from the file; a missing file has length 0, and opening it throws,
        // which returns null below.
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int off = 0;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } catch (IOException e) {
            return null;
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
