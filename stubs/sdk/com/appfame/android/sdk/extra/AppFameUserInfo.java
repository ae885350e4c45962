/*
 * Stand-in for the AppFame sign-in and payment SDK (not served by any registry): the signed-in
 * user.
 */
package com.appfame.android.sdk.extra;

public class AppFameUserInfo {
	private final String userId;
	private final String userToken;

	public AppFameUserInfo(String userId, String userToken) {
		this.userId = userId;
		this.userToken = userToken;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserToken() {
		return userToken;
	}
}
