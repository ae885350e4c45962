/*
 * Shows Android dialogs on the thread that owns this handler, for code running elsewhere that
 * posts a Message. The message's what code selects the dialog. Codes 1 and 2 carry their data in
 * msg.obj as a DialogMessage or EditBoxMessage, and the quit, timeout and custom codes read "MSG"
 * and "TYPE" from the message Bundle. Each dialog is built on the activity held in mActivity,
 * which is read at display time. Button callbacks either quit through the activity, return to
 * login through MJWS, or only close the dialog.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.cocos2dx.MJWSYD.MJWS;

// This is a handler class for cocos2d-x
// If some UI operation in opengl thread, send a message to this Handler.

//这个是给 cocos2d-x 使用的一个处理类
//如果某些 UI 操作在 opengl 线程中，发送一个信息给这个 Handler
public class Cocos2dxHandler extends Handler {
	// ===========================================================
	// Constants
	// ===========================================================

	public final static int HANDLER_SHOW_DIALOG = 1;
	/**
	 * Each constant is a msg.what value matched in handleMessage; senders must attach the payload
	 * that the matching show method casts or reads.
	 */
	public final static int HANDLER_SHOW_EDITBOX_DIALOG = 2;

	public final static int HANDLER_SHOW_QUIT_DIALOG = 3;
	public final static int HANDLER_SHOW_LOGIN_TIMEOUT = 4; //登录超时退出
	public final static int HANDLER_SHOW_DISCONNECT = 5; //中途断线

	/**
	 * Does not open its own dialog: it reuses the login-timeout or quit dialog, chosen by the
	 * Bundle's "TYPE" value.
	 */
	public final static int HANDLER_SHOW_CUSTOM_QUIT_DIALOG = 6;

	
	// ===========================================================
	// Fields
	// ===========================================================

	/** There is this class for showing dialog. */
	public static class DialogMessage {
		/**
		 * Title text for the dialog; the field name is used as is by showDialog.
		 */
		public String titile;
		public String message;

		public DialogMessage(String title, String message) {
			this.titile = title;
			this.message = message;
		}
	}

	/** There is this class for showing edit box dialog. */
	public static class EditBoxMessage {
		public String content;
		public String title;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode,
				int inputFlag, int returnType, int maxLength) {
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}

	/**
	 * Held weakly so a queued message does not keep the activity alive; every show method calls
	 * get() when the message is handled, not when it was posted.
	 */
	public WeakReference<Cocos2dxActivity> mActivity;

	// ===========================================================
	// Constructors
	// ===========================================================
	public Cocos2dxHandler(Cocos2dxActivity activity) {
		mActivity = new WeakReference<Cocos2dxActivity>(activity);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void handleMessage(Message msg) {
		// A what code not listed here matches no case and is dropped silently.
		switch (msg.what) {
		case HANDLER_SHOW_DIALOG: {
			showDialog(msg);
			break;
		}
		case HANDLER_SHOW_EDITBOX_DIALOG: {
			showEditBoxDialog(msg);
			break;
		}
		case HANDLER_SHOW_QUIT_DIALOG: {
			showQuitDialog(msg);
			break;
		}
		case HANDLER_SHOW_LOGIN_TIMEOUT: {
			showLoginTimeOutQuitDialog(msg);
			break;
		}
		case HANDLER_SHOW_DISCONNECT: {
			showDisconnectDialog(msg);
			break;
		}
		case HANDLER_SHOW_CUSTOM_QUIT_DIALOG: {
			Bundle bundle = msg.getData();
			// Bundle.getInt returns 0 for a missing key, so a message without "TYPE" also gets the
			// timeout dialog; e.g. TYPE=0 gives the timeout dialog, TYPE=2 gives the quit dialog.
			int type = bundle.getInt("TYPE");
			if (type == 0) {
				showLoginTimeOutQuitDialog(msg);
			} else {
				showQuitDialog(msg);
			}
			break;
		}
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void showDialog(Message msg) {
		final Cocos2dxActivity theActivity = mActivity.get();
		DialogMessage dialogMessage = (DialogMessage) msg.obj;
		// The "Ok" listener is empty, so clicking it only dismisses the dialog and nothing is
		// reported back to the sender.
		new AlertDialog.Builder(theActivity)
				.setTitle(dialogMessage.titile)
				.setMessage(dialogMessage.message)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// do nothing
							}
						}).create().show();
	}

	private void showEditBoxDialog(Message msg) {
		EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;

		// The six payload fields go to the edit-box dialog in constructor order, so reordering
		// EditBoxMessage arguments must keep this call in step.
		new Cocos2dxEditBoxDialog(mActivity.get(), editBoxMessage.title,
				editBoxMessage.content, editBoxMessage.inputMode,
				editBoxMessage.inputFlag, editBoxMessage.returnType,
				editBoxMessage.maxLength).show();
	}

	private void showQuitDialog(Message msg) {
		final Cocos2dxActivity theActivity = mActivity.get();

		AlertDialog.Builder ad = new AlertDialog.Builder(theActivity);

		ad.setTitle("提示");
		
		// Use the caller's "MSG" text if given, else the default prompt
		String msg_str = msg.getData().getString("MSG");
		if (msg_str == null) {
			ad.setMessage("退出游戏？");
		}
		else {
			ad.setMessage(msg_str);
		}

		// With cancel disabled, the back key and outside touches cannot close the dialog, so the
		// user has to press one of its buttons.
		ad.setCancelable(false);

		ad.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Quitting goes through the activity captured when the dialog was built; the
				// negative button below just closes the dialog and keeps the game running.
				theActivity.comfirmQuit();
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		// show AlertDialog
		ad.show();
	}

	private void showLoginTimeOutQuitDialog(Message msg) {
		final Cocos2dxActivity theActivity = mActivity.get();

		AlertDialog.Builder ad = new AlertDialog.Builder(theActivity);

		ad.setTitle("提示");
		
		// Use the caller's "MSG" text if given, else the default prompt
		String msg_str = msg.getData().getString("MSG");
		if (msg_str == null) {
			ad.setMessage("登陆超时，请退出并重新登陆。");
		}
		else {
			ad.setMessage(msg_str);
		}

		// This dialog has only the quit button and cannot be cancelled, so the user's only way out
		// is to quit.
		ad.setCancelable(false);

		ad.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				theActivity.comfirmQuit();
			}
		});
		// show AlertDialog
		ad.show();
	}

	private void showDisconnectDialog(Message msg) {
		final Cocos2dxActivity theActivity = mActivity.get();

		AlertDialog.Builder ad = new AlertDialog.Builder(theActivity);

		ad.setTitle("提示");
		// The text is fixed here; any "MSG" in the message Bundle is ignored.
		ad.setMessage("连接断开，请重新登陆。");

		ad.setCancelable(false);

		ad.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Unlike the other dialogs, this one does not quit the activity: it asks the MJWS
				// instance to go back to login, passing an empty string.
				MJWS.GetInstance().BackToLogin("");
			}
		});
		// show AlertDialog
		ad.show();
	}

}
