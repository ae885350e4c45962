/*
 * Stand-in for TalkingData's game analytics (not served by any registry): it keeps the platform
 * type and logs resume and pause; nothing is sent.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
	public static int sPlatformType;

	public static void onResume(Context context) {
		Log.i("TalkingDataGA", "onResume " + context.getClass().getSimpleName() + " platform " + sPlatformType);
	}

	public static void onPause(Context context) {
		Log.i("TalkingDataGA", "onPause " + context.getClass().getSimpleName());
	}
}
