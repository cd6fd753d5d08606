package com.dornebex.util;

/** Set by the game before it calls the SDK. */
public class SDKSettings {
    public static final String SDK_VERSION = "1.0.0";
    /** the server's base address, ending in "/" */
    public static String url;
    public static String package_code, channelId, imei, uid, gameId, system, version, model;
    public static String isCertification = "0";
    public static boolean isGetLastTime;
}
