/*
 * After the base setup, configures ImageLoader with the app image folder, both as its storage path
 * and through a callback that creates that folder under a given root, giving the same folder
 * whether or not an SD card is present.
 */
package com.obsalor.qiutuijianand;

import org.obsalor.library_main.ObsaLorApplication;
import org.elnetra.utils.common.FileUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.imageloader.utils.FileManager;

/**
 * 应用入口, 继承自 ObsaLorApplication
 *
 */
public class MyApplication extends ObsaLorApplication{

    @Override
    public void onCreate() {
        super.onCreate();
        // 设置全局图片存储文件夹
        ImageLoader.createImageLoader(this).configurationFilePath(MyGlobal.APP_IMAGE_FLODER);
        // 设置全局网络图片缓存文件夹
        ImageLoader.createImageLoader(this).configFilePath(new FileManager.onConfigSaveFilePath() {
            @Override
            public String notSDCard(String root) {
                // With the default root name, this creates and returns the given root followed by
                // 'askrec/images/'.
                return FileUtil.createFolder(root + MyGlobal.APP_IMAGE_FLODER + "/");
            }
            @Override
            public String hasSDCard(String root) {
                return FileUtil.createFolder(root + MyGlobal.APP_IMAGE_FLODER + "/");
            }
        });
    }
}
