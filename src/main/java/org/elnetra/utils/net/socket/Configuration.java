package org.elnetra.utils.net.socket;

/**
 * 长连接的配置, 由 SocketHandler.configIpAndPort / configHeartBeatCycle 设置
 */
public class Configuration {
    public static String HOST = "127.0.0.1";
    public static int PORT = 0;
    /** 心跳周期(秒) */
    public static int HEART_BEAT_CYCLE = 30;
}
