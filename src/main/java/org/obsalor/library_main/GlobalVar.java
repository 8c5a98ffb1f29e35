package org.obsalor.library_main;

/**
 * 全局变量, 由 ObsaLorApplication 在启动时填写
 */
public class GlobalVar {
    /** 设备标识 */
    public static String IMEI = "";
    /** 屏幕宽度(px) */
    public static int screenWidth;
    /** 屏幕高度(px) */
    public static int screenHeight;
}
