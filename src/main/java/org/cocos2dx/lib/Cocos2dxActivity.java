/*
 * Each dialog request is packed into a message for the Cocos2dxHandler created in onCreate, so the
 * request is handled in that handler's queue rather than by the caller, and comfirmQuit ends the
 * game.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;

// The game's activity on cocos2d-x's Java side: the engine asks it for dialogs, which the
// Cocos2dxHandler shows on the UI thread.
public class Cocos2dxActivity extends Activity {
	Cocos2dxHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any show call, because until then mHandler is null and those calls
		// throw NullPointerException.
		mHandler = new Cocos2dxHandler(this);
	}

	// 0 quit, 1 login timeout, 2 disconnect
	public void showQuitDialog(int type) {
		// No data is attached, so the code alone carries the kind: type 2 sends
		// HANDLER_SHOW_QUIT_DIALOG + 2.
		mHandler.sendEmptyMessage(Cocos2dxHandler.HANDLER_SHOW_QUIT_DIALOG + type);
	}

	/**
	 * The text and type travel in the message's Bundle under "MSG" and "TYPE", so the receiver
	 * must read those keys.
	 */
	public void showCustomQuitDialog(String msg, int type) {
		Message message = mHandler.obtainMessage(Cocos2dxHandler.HANDLER_SHOW_CUSTOM_QUIT_DIALOG);
		Bundle data = new Bundle();
		data.putString("MSG", msg);
		data.putInt("TYPE", type);
		message.setData(data);
		mHandler.sendMessage(message);
	}

	public void comfirmQuit() {
		finish();
		// finish only asks for the activity to close later; killing the process right after it
		// ends everything at once, engine included.
		Process.killProcess(Process.myPid());
	}
}
