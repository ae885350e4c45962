/*
 * Holds the app ID and key for the AppFame SDK, the screen orientation the app runs in, and two ad
 * identifiers, all as static constants.
 */
package com.renrelix.android.appfamesample.constant;

import android.content.pm.ActivityInfo;

/**
 * APP应用信息,游戏研发最重要的关键两值
 */
public class AppInfo {

    // ---------- 请游戏研发一定要换成游戏自己的 -----------
    public static final int APPID = 0;
    public static final String APPKEY = "YOUR_APP_KEY";
    // -------------------------------------------------

    // 竖版{@link  ActivityInfo#SCREEN_ORIENTATION_PORTRAIT}、横版{@link  ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE}
    public static int APP_SCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    /**
     * The ad identifiers are strings rather than ints.
     */
    public static final String ADS_ID_BANNED = "2";
    public static final String ADS_ID_WINDOW = "3";
}
