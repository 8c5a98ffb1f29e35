/*
 * At process start, records the display size in pixels and the Settings.Secure ANDROID_ID into
 * GlobalVar, so code such as RequestObject can read them without a Context.
 */
package org.obsalor.library_main;

import android.app.Application;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 应用基类: 启动时记录屏幕尺寸和设备标识到 GlobalVar
 */
public class ObsaLorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        GlobalVar.screenWidth = dm.widthPixels;
        GlobalVar.screenHeight = dm.heightPixels;
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        GlobalVar.IMEI = id == null ? "" : id;
    }
}
