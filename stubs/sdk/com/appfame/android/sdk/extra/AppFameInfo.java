/*
 * Stand-in for the AppFame sign-in and payment SDK (not served by any registry): the game's
 * identity handed to AppFame.init.
 */
package com.appfame.android.sdk.extra;

import android.content.Context;

public class AppFameInfo {
	private Context ctx;
	private int appId;
	private String appKey;

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
