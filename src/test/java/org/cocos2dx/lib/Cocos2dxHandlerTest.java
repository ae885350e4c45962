/*
 * Sends Cocos2dxHandler its dialog messages directly through the handler of a started MJWS, and
 * checks the dialogs they produce, including that confirmed edit-box text reaches EditBoxEngine.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.cocos2dx.MJWSYD.MJWS;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.EditBoxEngine;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxHandlerTest {
	private Cocos2dxHandler handler;

	@Before
	public void startGame() {
		Cocos2dxActivity game = Robolectric.buildActivity(MJWS.class).setup().get();
		// mHandler has package access, which this test reaches by sharing the org.cocos2dx.lib
		// package.
		handler = game.mHandler;
	}

	@Test
	public void dialogMessageShowsTitleMessageAndOk() {
		handler.obtainMessage(Cocos2dxHandler.HANDLER_SHOW_DIALOG, new Cocos2dxHandler.DialogMessage("公告", "今晚维护")).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("公告", shadowOf(dialog).getTitle().toString());
		assertEquals("今晚维护", shadowOf(dialog).getMessage().toString());
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void editBoxConfirmedTextReachesTheEngine() {
		// single line, caps sentence, return type done, at most 8 characters
		handler.obtainMessage(Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG,
				new Cocos2dxHandler.EditBoxMessage("角色名", "abc", 6, 3, 1, 8)).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof Cocos2dxEditBoxDialog);
		// The dialog's content view holds the EditText as its only child.
		EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("abc", input.getText().toString());
		assertEquals(EditorInfo.IME_ACTION_DONE, input.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		// Flag 3 sets CAP_SENTENCES, and mode 6 adds only the text class.
		assertTrue((input.getInputType() & EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0);

		input.setText("勇者无敌天下第一的人");
		// The length filter of 8 cuts the 10 characters set here to the first 8.
		assertEquals("勇者无敌天下第一", input.getText().toString());
		// DONE is not IME_NULL, so the listener confirms at once without a key event.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("勇者无敌天下第一", EditBoxEngine.lastText);
		// Confirming passes the text on first and then dismisses the dialog.
		assertFalse(dialog.isShowing());
	}
}
