/*
 * Checks how MJWS links the engine's calls (its static cppCall_ methods) to the sign-in and
 * payment SDK. Each test starts MJWS, calls in as the engine would and runs the main looper. It
 * then reads what the SDK singleton recorded, the game's fields, the latest toast, and the
 * authorizationCode and backToLogin of the GameEngine shadow.
 */
package org.cocos2dx.MJWSYD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.appfame.android.sdk.AppFame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import stub.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
	private final AppFame sdk = AppFame.getInstance();
	private MJWS game;
	private GameEngine engine;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(MJWS.class).setup().get();
		engine = Shadow.extract(game);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SdkMainActivity openSignIn() {
		// Robolectric only records the intent passed to startActivity, so the test builds
		// SdkMainActivity from it; idle then delivers the sign-in answer that was posted to the
		// main looper.
		MJWS.cppCall_SDKLogin();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(SdkMainActivity.class.getName(), next.getComponent().getClassName());
		SdkMainActivity signIn = Robolectric.buildActivity(SdkMainActivity.class, next).setup().get();
		idle();
		return signIn;
	}

	@Test
	public void signInHandsTheUserToTheGameAndShowsTheLogo() {
		// The logo is hidden first, so the later check proves that sign-in shows it.
		sdk.hiddenLogoButton(game);
		SdkMainActivity signIn = openSignIn();

		assertEquals(5012, sdk.getInfo().getAppId());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sdk.getScreenOrientation());
		assertTrue(sdk.isSwitchAccountHidden());
		assertSame(game.messageOnProcessListener, sdk.getMessageCallBack());
		String userId = sdk.getUserInfo().getUserId();
		assertFalse(userId.isEmpty());
		assertEquals(userId, game.UserID);
		// The engine receives the user id and the token joined by one space.
		assertEquals(userId + " " + sdk.getUserInfo().getUserToken(), engine.authorizationCode);
		assertTrue(sdk.isLogoButtonShown());
		assertTrue(signIn.isFinishing());
	}

	@Test
	public void withoutNetworkNothingSignsInAndSdkErrorsAreToasted() {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		SdkMainActivity signIn = openSignIn();
		assertEquals("未连接网络，请连接网络后再试！", ShadowToast.getTextOfLatestToast());
		assertNull(engine.authorizationCode);
		assertFalse(signIn.isFinishing());

		Bundle error = new Bundle();
		error.putString("key_error_message", "校验失败");
		// Code 3 shows the bundle's key_error_message as a toast.
		sdk.getUpdateVersionCallBack().finishProcess(3, error);
		assertEquals("校验失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paymentPushesTheIdsAndToastsUnpaidOrPaid() {
		// Type 0 sets the server and type 1 sets the player.
		MJWS.cppCall_SDKSetInfo("s12", "一区", 0);
		MJWS.cppCall_SDKSetInfo("u12", "勇者", 1);
		MJWS.cppCall_SDKPay("gem60", "60钻石", "6", "o1");
		idle();
		assertEquals("s12", sdk.getServerId());
		assertEquals("u12", sdk.getPlayerId());
		// Every payment is answered with the back-to-game message, which the game shows as a
		// toast.
		assertEquals("返回游戏", ShadowToast.getTextOfLatestToast());

		sdk.deliverPaymentForTest(2, "A100");
		// A paid result shows its key_type and ordercode in a toast.
		assertEquals("支付类型..:2  订单号：A100", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setInfoPushesOnlyOnceUserServerAndPlayerAreSet() {
		game.SetUserID("42");
		MJWS.cppCall_SDKSetInfo("s13", "二区", 0);
		idle();
		// With only the user and the server known, nothing is pushed; this is assertNotEquals
		// rather than a null check because nothing here resets the SDK singleton.
		assertNotEquals("s13", sdk.getServerId());

		MJWS.cppCall_SDKSetInfo("u13", "法师", 1);
		idle();
		assertEquals("s13", sdk.getServerId());
		assertEquals("u13", sdk.getPlayerId());
	}

	@Test
	public void tokenZeroShowsAndOneHidesTheLogoOthersDoNothing() {
		MJWS.cppCall_SDKSetToken("0");
		idle();
		assertTrue(sdk.isLogoButtonShown());
		for (String other : new String[] { null, "", "2" })
			MJWS.cppCall_SDKSetToken(other);
		idle();
		// null, an empty string and "2" must leave the shown logo as it was.
		assertTrue(sdk.isLogoButtonShown());
		MJWS.cppCall_SDKSetToken("1");
		idle();
		assertFalse(sdk.isLogoButtonShown());
	}

	/** Sends an SDK message to the game's callback; true when it logged the player out. */
	private boolean logsOut(int code, int type) {
		// Each call gets a fresh game, so every case starts with the callback added and the logo
		// shown.
		startGame();
		game.AddListener();
		sdk.showLogoButton(game);
		game.SDK_ServerID = "s15";
		game.SDK_UID = "u15";
		idle();
		Bundle bundle = new Bundle();
		bundle.putInt("key_type", type);
		sdk.getMessageCallBack().finishProcess(code, bundle);
		idle();
		// An empty backToLogin marks a logout, and the callback, the logo and both ids must all
		// agree with that outcome.
		boolean out = "".equals(engine.backToLogin);
		assertEquals(out, sdk.getMessageCallBack() == null);
		assertEquals(out, !sdk.isLogoButtonShown());
		assertEquals(out ? "" : "s15", game.SDK_ServerID);
		assertEquals(out ? "" : "u15", game.SDK_UID);
		return out;
	}

	@Test
	public void logoutByMessageSixOrLoginTypesSeventeenToTwenty() {
		// Message 6 logs out whatever the type; message 35 logs out only for types 17 to 20.
		assertTrue(logsOut(6, 0));
		assertTrue(logsOut(35, 17));
		assertTrue(logsOut(35, 20));
		assertFalse(logsOut(35, 16));
		assertFalse(logsOut(35, 21));
	}
}
