/*
 * Connects the game's native code to Android and to the AppFame SDK. Static `cppCall_` entry
 * points reach the running activity through `mThis`, which `onCreate` sets. These entry points
 * store server, player and order data in public string fields. They then post SDK calls onto the
 * main looper, so the calls run on the UI thread. On logout, the message listener clears login
 * state and calls the native `BackToLogin`.
 */
package org.cocos2dx.MJWSYD;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.appfame.android.sdk.AppFame;
import com.appfame.android.sdk.listener.OnProcessListener;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MJWS extends Cocos2dxActivity {
	/**
	 * Stays null until `onCreate` runs. Every static entry point dereferences it, so calling one
	 * earlier throws a `NullPointerException`.
	 */
	static MJWS mThis = null;
	public String UserID = "";

	/**
	 * An empty string means the value is unset. `cppCall_SDKSetInfo` checks for empty values, and
	 * the logout branches reset them to empty.
	 */
	public String SDK_UID = "";
	public String SDK_UserName = "";
	public String SDK_ProductID = "";
	public String SDK_ProductName = "";
	public String SDK_ProductAmount = "";
	public String SDK_OrderID = "";
	public String SDK_ServerID = "";
	public String SDK_ServerName = "";
	public String SDK_Token = "";
	

	static {
		// Runs once when the class loads, so the native methods are bound before any instance
		// exists. If the load fails, class initialisation fails.
		System.load("/data/data/org.cocos2dx.MJWSYD/libgame.so");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  

		TalkingDataGA.sPlatformType = 1;

		// Set after `super.onCreate`, so the static entry points only see an activity whose base
		// setup has finished.
		mThis = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The TalkingData and Umeng resume calls are paired with the pause calls in `onPause`.
		TalkingDataGA.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TalkingDataGA.onPause(this);
		MobclickAgent.onPause(this);
	}


	//退出框
	public static void cppCall_PopQuitDialog() {
		// These three entry points differ only in the code they pass to `showQuitDialog`: 0, 1 or
		// 2.
		mThis.showQuitDialog(0);
	}

	//登录超时, 弹框
	public static void cppCall_SDKLoginTimeOut() {
		mThis.showQuitDialog(1);
	}

	//网络意外中断, 弹框
	public static void cppCall_Disconnect() {
		mThis.showQuitDialog(2);
	}

	//自定义退出弹框
	public static void cppCall_CustomQuitDialog(final String QuitTxt, final int QuitDlgFlag) {
		mThis.showCustomQuitDialog(QuitTxt, QuitDlgFlag);
	}

	//登录
	public static void cppCall_SDKLogin() {
		// Login is handed to `SdkMainActivity`, which is started from the stored activity.
		Intent intent = new Intent(mThis, SdkMainActivity.class);
		mThis.startActivity(intent);
	}

	//切换账号
	public static void cppCall_SDKSwitchUser() {

	}

	//充值  
	public static void cppCall_SDKPay(final String productId, final String productName, final String productPrice, final String orderId) {
		// The posted runnable uses this call's productId, so a second call before it runs does
		// not change the product of the first.
		mThis.SDK_ProductID = productId;
		mThis.SDK_ProductName = productName;
		mThis.SDK_ProductAmount = productPrice;
		mThis.SDK_OrderID = orderId;
		// Server and player info are read when the runnable runs, so the latest
		// `cppCall_SDKSetInfo` values are the ones used.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				AppFame.getInstance().setServerInfo(mThis.SDK_ServerID, mThis.SDK_ServerName);
				AppFame.getInstance().setPlayerInfo(mThis.SDK_UID, mThis.SDK_UserName);
				AppFame.getInstance().enterPaymentCenter(mThis, productId, new OnProcessListener() {
					@Override
					public void finishProcess(int code, Bundle payInfo) {
						// Codes other than 33 and 37 fall to `default` and are ignored.
						switch (code) {
							// 返回游戏
							case 33:
								Toast.makeText(mThis, "返回游戏", Toast.LENGTH_LONG).show();
								break;
							// 支付结果: 支付类型和订单号
							case 37:
								Toast.makeText(mThis, "支付类型..:" + payInfo.getInt("key_type") + "  订单号：" + payInfo.getString("ordercode"), Toast.LENGTH_LONG).show();
								break;
							default:
								break;
						}
					}
				});
			}
		});
	}

	//传入服ID和角色ID
	public static void cppCall_SDKSetInfo(final String Info, final String InfoName, final int iType) {
		// A type of 0 sets the server. Any other value, such as 1 or -1, sets the player.
		if(iType == 0) {
			mThis.SDK_ServerID = Info;
			mThis.SDK_ServerName = InfoName;
		} else {
			mThis.SDK_UID = Info;
			mThis.SDK_UserName = InfoName;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Info reaches the SDK only when all three IDs are non-empty. For example, setting
				// the server first while the UID is still empty sends nothing until the player
				// call arrives.
				if(!"".equals(mThis.UserID) && !"".equals(mThis.SDK_ServerID) && !"".equals(mThis.SDK_UID)) {
					AppFame.getInstance().setServerInfo(mThis.SDK_ServerID, mThis.SDK_ServerName);
					AppFame.getInstance().setPlayerInfo(mThis.SDK_UID, mThis.SDK_UserName);
				}
			}
		});
	}

	//传入Token
	public static void cppCall_SDKSetToken(final String Token) {
		Log.d("cppCall_SDKSetToken", Token + "-------------------");

		// Only "0" shows the logo button and only "1" hides it. Any other token, such as "2", does
		// nothing.
		if(Token == null || "".equals(Token)) {
			return;
		}
		if ("0".equals(Token)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					AppFame.getInstance().showLogoButton(mThis);
				}
			});

		} else if ("1".equals(Token)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					AppFame.getInstance().hiddenLogoButton(mThis);
				}
			});
		}

	}

	//获取activity
	public static MJWS GetInstance() {
		return mThis;
	}

	/**
	 * These native methods are implemented in the library loaded in the static block.
	 */
	public native void setDeviceUniqueID(final String deviceUniqueID);

	public native void BackToLogin(final String info);

	public native void setAuthorizationCode(final String authorizationCode);

	public native void setFailAutoLoginFlag(final String failAutoLoginFlag);


	/**
	 * Clearing the server ID and UID makes the guard in `cppCall_SDKSetInfo` stop sending info
	 * until both are set again.
	 */
	OnProcessListener messageOnProcessListener = new OnProcessListener() {
		@Override
		public void finishProcess(int code, Bundle bundle) {
			switch (code) {
				// 账号注销
				case 6:
					Log.i("XXX", "注销成功！");
					mThis.SDK_ServerID = "";
					mThis.SDK_UID = "";
					AppFame.getInstance().hiddenLogoButton(mThis);
					RemoveListener();
					BackToLogin("");
					break;
				case 35:
					int iType = bundle.getInt("key_type");
					// A `key_type` from 17 to 20 inclusive is handled exactly like a logout.
					if (iType >= 17 && iType <= 20) {
						mThis.SDK_ServerID = "";
						mThis.SDK_UID = "";
						AppFame.getInstance().hiddenLogoButton(mThis);
						RemoveListener();
						BackToLogin("");
					}
					break;
				default:
					break;
			}
		}
	};

	public void AddListener(){
		// Adding and removing the listener are both posted, so they run on the main thread in the
		// order they were called.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// 设置消息回调
				AppFame.getInstance().setMessageCallBack(messageOnProcessListener);
			}
		});
	}
	public void RemoveListener(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// 删除消息回调
				AppFame.getInstance().removeMessageCallBack(messageOnProcessListener);
			}
		});
	}

	public void SetUserID(String userid) {
		// Stored on `mThis`, and used as one of the three IDs checked in `cppCall_SDKSetInfo`.
		mThis.UserID = userid;
	}
}
