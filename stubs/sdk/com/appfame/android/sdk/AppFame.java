/*
 * Stand-in for the AppFame sign-in and payment SDK (not served by any registry; its service
 * is not rebuilt). It keeps what the game hands it, signs in a guest with a fresh user id and
 * token, and answers every payment as unpaid; only a test's own call delivers a paid result.
 */
package com.appfame.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appfame.android.sdk.extra.AppFameInfo;
import com.appfame.android.sdk.extra.AppFameUserInfo;
import com.appfame.android.sdk.listener.OnProcessListener;

import java.util.UUID;

public class AppFame {
	public static final int MSG_LOGIN = 35;
	public static final int MSG_BACK_TO_GAME = 33;
	public static final int MSG_PAY_RESULT = 37;

	private static final String TAG = "AppFame";
	private static final AppFame INSTANCE = new AppFame();

	private AppFameInfo info;
	private int screenOrientation;
	private boolean switchAccountHidden;
	private boolean logoButtonShown;
	private OnProcessListener updateVersionCallBack;
	private OnProcessListener messageCallBack;
	private OnProcessListener paymentListener;
	private AppFameUserInfo userInfo;
	private String serverId, serverName, playerId, playerName;

	public static AppFame getInstance() {
		return INSTANCE;
	}

	public void init(AppFameInfo info) {
		this.info = info;
		Log.i(TAG, "init app " + info.getAppId());
	}

	public void setScreenOrientation(int orientation) {
		screenOrientation = orientation;
	}

	public void hideSwitchAccount() {
		switchAccountHidden = true;
	}

	public void setUpdateVersionCallBack(OnProcessListener listener, Context context) {
		updateVersionCallBack = listener;
	}

	public void setMessageCallBack(OnProcessListener listener) {
		messageCallBack = listener;
	}

	public void removeMessageCallBack(OnProcessListener listener) {
		if (messageCallBack == listener) {
			messageCallBack = null;
		}
	}

	/** Signs in a guest and answers MSG_LOGIN to the listener on the main thread. */
	public void login(Activity activity, final OnProcessListener listener) {
		userInfo = new AppFameUserInfo(String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L)),
				UUID.randomUUID().toString().replace("-", ""));
		Log.i(TAG, "guest signed in as " + userInfo.getUserId());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.finishProcess(MSG_LOGIN, new Bundle());
			}
		});
	}

	public AppFameUserInfo getUserInfo() {
		return userInfo;
	}

	public void showLogoButton(Activity activity) {
		logoButtonShown = true;
	}

	public void hiddenLogoButton(Activity activity) {
		logoButtonShown = false;
	}

	public void setServerInfo(String serverId, String serverName) {
		this.serverId = serverId;
		this.serverName = serverName;
	}

	public void setPlayerInfo(String playerId, String playerName) {
		this.playerId = playerId;
		this.playerName = playerName;
	}

	/** Nothing is paid here: the player comes back to the game (MSG_BACK_TO_GAME). */
	public void enterPaymentCenter(Activity activity, String productId, final OnProcessListener listener) {
		Log.i(TAG, "payment center for product " + productId + ", server " + serverId + ", player " + playerId);
		paymentListener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.finishProcess(MSG_BACK_TO_GAME, new Bundle());
			}
		});
	}

	/** For a test's own call only: delivers a paid result to the last payment's listener. */
	public void deliverPaymentForTest(int type, String orderCode) {
		Bundle payInfo = new Bundle();
		payInfo.putInt("key_type", type);
		payInfo.putString("ordercode", orderCode);
		paymentListener.finishProcess(MSG_PAY_RESULT, payInfo);
	}

	public AppFameInfo getInfo() {
		return info;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public boolean isSwitchAccountHidden() {
		return switchAccountHidden;
	}

	public boolean isLogoButtonShown() {
		return logoButtonShown;
	}

	public OnProcessListener getUpdateVersionCallBack() {
		return updateVersionCallBack;
	}

	public OnProcessListener getMessageCallBack() {
		return messageCallBack;
	}

	public String getServerId() {
		return serverId;
	}

	public String getPlayerId() {
		return playerId;
	}
}
