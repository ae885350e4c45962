/*
 * Stand-in for the AppFame sign-in and payment SDK (not served by any registry): the callback
 * through which the SDK reports a message id and its data.
 */
package com.appfame.android.sdk.listener;

import android.os.Bundle;

public interface OnProcessListener {
	void finishProcess(int code, Bundle bundle);
}
