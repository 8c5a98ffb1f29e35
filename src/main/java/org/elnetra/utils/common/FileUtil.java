package org.elnetra.utils.common;

import java.io.File;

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
        return path;
    }
}
