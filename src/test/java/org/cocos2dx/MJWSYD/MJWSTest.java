/*
 * Checks MJWS's start-up and its dialogs: the engine's static cppCall_ methods ask for a dialog,
 * shownDialog runs the main looper so the dialog appears and checks its text, and click presses a
 * button after checking its label.
 */
package org.cocos2dx.MJWSYD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;

import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import stub.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class MJWSTest {
	private ActivityController<MJWS> controller;
	private MJWS game;

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(MJWS.class).setup();
		game = controller.get();
	}

	private static AlertDialog shownDialog(String message) {
		// Dialogs are posted through the handler, so they appear only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void click(AlertDialog dialog, int which, String text) {
		// The label is checked before the click, so a different button under the expected id still
		// fails.
		assertEquals(text, dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertGameEnded() {
		assertTrue(game.isFinishing());
		// An ended game is both finishing and has had its process killed.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void startKeepsTheScreenOnReportsAnalyticsAndSetsTheInstance() {
		// The pause produces the second analytics log line checked below.
		controller.pause();
		assertSame(game, MJWS.GetInstance());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The analytics platform type must be 1, and exactly two of its log lines must exist by
		// the pause.
		assertEquals(1, TalkingDataGA.sPlatformType);
		assertEquals(2, ShadowLog.getLogsForTag("TalkingDataGA").size());
		assertTrue(ShadowLog.getLogsForTag("TalkingDataGA").get(1).msg.startsWith("onPause MJWS"));
	}

	@Test
	public void quitDialogCancelClosesItAndQuitEndsTheGame() {
		MJWS.cppCall_PopQuitDialog();
		click(shownDialog("退出游戏？"), DialogInterface.BUTTON_NEGATIVE, "取消");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Cancel only closes the dialog.
		assertFalse(game.isFinishing());

		MJWS.cppCall_PopQuitDialog();
		click(shownDialog("退出游戏？"), DialogInterface.BUTTON_POSITIVE, "退出");
		assertGameEnded();
	}

	@Test
	public void loginTimeOutDialogHasOnlyQuit() {
		MJWS.cppCall_SDKLoginTimeOut();
		AlertDialog dialog = shownDialog("登陆超时，请退出并重新登陆。");
		// The timeout dialog offers only quit: its negative button exists but is GONE.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(dialog, DialogInterface.BUTTON_POSITIVE, "退出");
		assertGameEnded();
	}

	@Test
	public void disconnectDialogGoesBackToLogin() {
		MJWS.cppCall_Disconnect();
		click(shownDialog("连接断开，请重新登陆。"), DialogInterface.BUTTON_POSITIVE, "退出");
		// Despite its "退出" label, this button sends the engine back to login with an empty string
		// and keeps the game open.
		assertEquals("", ((GameEngine) Shadow.extract(game)).backToLogin);
		assertFalse(game.isFinishing());
	}

	@Test
	public void customQuitDialogShowsTheTextWithOneOrTwoButtons() {
		MJWS.cppCall_CustomQuitDialog("服务器维护中", 0);
		// Type 0 gives a single button; type 1 adds cancel, which leaves the game running.
		assertEquals(View.GONE, shownDialog("服务器维护中").getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		MJWS.cppCall_CustomQuitDialog("确定离开？", 1);
		click(shownDialog("确定离开？"), DialogInterface.BUTTON_NEGATIVE, "取消");
		assertFalse(game.isFinishing());
	}
}
