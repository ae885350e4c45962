/*
 * Shows the auto-login screen, registers an update-version callback, configures the AppFame SDK
 * and then starts its login only when a network is available; otherwise it shows a toast. The
 * callback is set before init and handles SDK error messages and the exit-game message. On login
 * message 35 the listener hands the user ID and an ID-plus-token code to the MJWS singleton, shows
 * the logo button and closes this activity.
 */
package org.cocos2dx.MJWSYD;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.appfame.android.sdk.AppFame;
import com.appfame.android.sdk.extra.AppFameInfo;
import com.appfame.android.sdk.extra.AppFameUserInfo;
import com.appfame.android.sdk.listener.OnProcessListener;
import com.renrelix.android.appfamesample.constant.AppInfo;
import com.renrelix.android.appfamesample.util.NetworkHelper;

public class SdkMainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autologin);
		setUpdateVersionCallBack();

		initSDK();
		if (NetworkHelper.isNetworkAvailable(this)) {
			AppFame.getInstance().login(this, messageOnProcessListener);
		} else {
			Toast.makeText(this, "未连接网络，请连接网络后再试！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only message 35 is handled; any other message id falls through the switch, so the activity
	 * stays open.
	 */
	OnProcessListener messageOnProcessListener = new OnProcessListener() {

		@Override
		public void finishProcess(int messageId, Bundle bundle) {
			switch (messageId) {

			/* 登录成功 */
			case 35:
				/* 获取用户信息 */
				AppFameUserInfo mUserInfo = AppFame.getInstance().getUserInfo();

				/* 用户ID和用户token以空格连接成认证码 */
				String authorizationCode = mUserInfo.getUserId() + " " + mUserInfo.getUserToken();

				/*将用户ID传递给cocos*/
				MJWS.GetInstance().SetUserID(mUserInfo.getUserId());
				/*将用户ID和用户token合并成的认证码传递给cocos*/
				MJWS.GetInstance().setAuthorizationCode(authorizationCode);
				AppFame.getInstance().showLogoButton(SdkMainActivity.this); // 登录成功时显示Logo

				finish();

				break;
			}
		}
	};

	private void initSDK() {
		// 初始化必要数据并授权激活SDK----------------------------------------
		AppFameInfo mAppFameInfo = new AppFameInfo();
		mAppFameInfo.setCtx(this);

		// 在此处输入你的AppID
		mAppFameInfo.setAppId(5012);

		// 在此处输入你的AppKey
		mAppFameInfo.setAppKey("YOUR_APP_KEY");
		AppFame.getInstance().init(mAppFameInfo);

		AppFame.getInstance().setScreenOrientation(AppInfo.APP_SCREEN_ORIENTATION);
		AppFame.getInstance().hideSwitchAccount();
		MJWS.GetInstance().AddListener();

	}

	private void setUpdateVersionCallBack() {
		AppFame mAppFame = AppFame.getInstance();
		mAppFame.setUpdateVersionCallBack(new OnProcessListener() {
			@Override
			public void finishProcess(int messageId, Bundle bundle) {
				switch (messageId) {
				/*sdk校验或初始化数据发生错误回调*/
				case 3:
					// getString returns null when the bundle has no value under this key.
					String errorMsg = bundle.getString("key_error_message"); // 错误信息
					Toast.makeText(SdkMainActivity.this, errorMsg, Toast.LENGTH_LONG).show();

					break;

				/*退出游戏回调*/
				case 7:
					SdkMainActivity.this.finish();
					// finish() alone closes only this activity; System.exit(0) then ends the whole
					// process, so code after it never runs.
					System.exit(0);
					break;
				}
			}
		}, this);
	}
}
