/*
 * Small file helpers: create a folder tree and stream one stream into another.
 */
package org.elnetra.utils.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /** 建立文件夹(含上级), 返回其路径 */
    public static String createFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The path is returned unchanged even if mkdirs failed.
        return path;
    }

    /** 把 in 的全部字节写到 out, 然后关闭 in */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            // The loop ends when read returns -1 at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            // Only the input is closed; the caller still owns and must close out.
            in.close();
        }
    }
}
