/*
 * Stand-in for the game's C++ engine, libgame.so (a native library that can't be had here):
 * a Robolectric shadow of MJWS. It replaces the static load of the library from the device's
 * path, and each native method keeps and logs what it was handed.
 */
package stub;

import android.util.Log;

import org.cocos2dx.MJWSYD.MJWS;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MJWS.class)
public class GameEngine extends ShadowActivity {
	private static final String TAG = "libgame";

	public String deviceUniqueID;
	public String backToLogin;
	public String authorizationCode;
	public String failAutoLoginFlag;

	/**
	 * Robolectric runs this in place of MJWS's whole static initializer, so any other static
	 * fields that initializer sets stay at Java defaults.
	 */
	@Implementation
	protected static void __staticInitializer__() {
		Log.i(TAG, "engine stand-in loaded in place of /data/data/org.cocos2dx.MJWSYD/libgame.so");
	}

	@Implementation
	public void setDeviceUniqueID(String deviceUniqueID) {
		Log.i(TAG, "setDeviceUniqueID(" + deviceUniqueID + ")");
		this.deviceUniqueID = deviceUniqueID;
	}

	@Implementation
	public void BackToLogin(String info) {
		Log.i(TAG, "BackToLogin(" + info + ")");
		backToLogin = info;
	}

	@Implementation
	public void setAuthorizationCode(String authorizationCode) {
		Log.i(TAG, "setAuthorizationCode(" + authorizationCode + ")");
		this.authorizationCode = authorizationCode;
	}

	@Implementation
	public void setFailAutoLoginFlag(String failAutoLoginFlag) {
		Log.i(TAG, "setFailAutoLoginFlag(" + failAutoLoginFlag + ")");
		this.failAutoLoginFlag = failAutoLoginFlag;
	}
}
