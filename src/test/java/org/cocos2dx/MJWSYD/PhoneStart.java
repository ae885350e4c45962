/*
 * Plays a whole launch by hand. It starts an UpdateServer on stubs/updateserver, mounts the SD
 * card and builds AutoPatch on the main looper's thread. It prints the patcher's screen through
 * the looper's message log whenever the screen changes. It waits until the patcher finishes or
 * shows a dialog, then builds MJWS from the intent the patcher started.
 */
package org.cocos2dx.MJWSYD;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;


import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import stub.UpdateServer;

/**
 * The start, not a test (it asserts nothing, and surefire's default run leaves it out): runs
 * the app in Robolectric as a phone does and prints what the screen shows.
 * mvn -q test -Dtest=PhoneStart
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST) // the main looper runs on its own thread
public class PhoneStart {

	@Test
	public void start() throws Exception {
		Instrumentation main = ShadowInstrumentation.getInstrumentation();
		UpdateServer server = new UpdateServer(new File("stubs/updateserver"));
		System.out.println("update server stand-in: http://127.0.0.1:" + UpdateServer.PORT + "/ serving stubs/updateserver");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.out.println("SD card mounted at " + Environment.getExternalStorageDirectory());

		final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// One-element arrays let the lambdas, which may capture only effectively final locals, set
		// values that this thread then reads.
		final AutoPatch[] patcher = new AutoPatch[1];
		final String[] shown = { "" };
		// after each message the main thread handles, print the screen if it changed
		Looper.getMainLooper().setMessageLogging(line -> {
			// Android's Looper logs a ">>>>>" line before each message and a "<<<<<" line after
			// it; reacting only to the latter reads the screen after the message's changes are
			// done.
			if (patcher[0] == null || !line.startsWith("<<<<<"))
				return;
			String screen = screenOf(patcher[0]);
			// Printing only on change keeps the output to one line per new screen state.
			if (!screen.equals(shown[0]))
				System.out.println(shown[0] = screen);
		});
		// In this looper mode the main looper has its own thread, so the activity is built there
		// while this thread waits.
		main.runOnMainSync(() -> patcher[0] = Robolectric.buildActivity(AutoPatch.class, launch).setup().get());
		System.out.println("launcher started AutoPatch");
		// The wait ends on finish, on a dialog in the last printed screen, or after 60 s, checking
		// every 10 ms.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
				&& !patcher[0].isFinishing() && !shown[0].contains("dialog: ");)
			Thread.sleep(10);
		// Logging is removed before the game starts, so MJWS's messages do not print the patcher's
		// screen.
		Looper.getMainLooper().setMessageLogging(null);
		server.stop();

		final Intent next = shadowOf(patcher[0]).getNextStartedActivity();
		if (next == null) {
			System.out.println("the patcher opened nothing");
			return;
		}
		System.out.println("patcher " + (patcher[0].isFinishing() ? "finished" : "still open") + "; opening " + next.getComponent().getClassName());
		// From here on, Robolectric's log output goes to standard output, so the game's own logs
		// appear.
		ShadowLog.stream = System.out;
		main.runOnMainSync(() -> Robolectric.buildActivity(MJWS.class, next).setup());
		System.out.println("MJWS started: the engine stand-in now drives it");
	}

	/** What the patcher's screen shows: its text, both progress bars and a dialog if one is up. */
	private static String screenOf(AutoPatch patcher) {
		TextView text = patcher.findViewById(R.id.textView1);
		ProgressBar bar1 = patcher.findViewById(R.id.progressBar1);
		ProgressBar bar2 = patcher.findViewById(R.id.progressBar2);
		// Example: `  screen: "…"  files 3/10  bytes 2048/8192`, with "  dialog: " and its message
		// appended while a dialog shows.
		String screen = "  screen: \"" + text.getText() + "\"  files " + bar1.getProgress() + "/" + bar1.getMax()
				+ "  bytes " + bar2.getProgress() + "/" + bar2.getMax();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			screen += "  dialog: " + shadowOf(dialog).getMessage();
		return screen;
	}
}
