/*
 * Drives the AutoPatch start screen under Robolectric through each outcome: no SD card, too little
 * space, first-run unpacking of the bundled Resources.zip, and updates from an UpdateServer that
 * serves a folder. Each test has the card mounted first (one test unmounts it again), launches the
 * patcher through runPatcher, then checks the dialog text, the files under MJWSYD/assets on
 * external storage and, through assertGameOpened, whether MJWS was started. Only tests that need a
 * server set the server field, and stopServer closes it after each test.
 */
package org.cocos2dx.MJWSYD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stub.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AutoPatchTest {
	private static final File SERVED = new File("stubs/updateserver");
	private UpdateServer server;

	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/** Launches the patcher and runs the main looper until it shows a dialog or finishes. */
	static AutoPatch runPatcher() throws InterruptedException {
		AutoPatch patcher = Robolectric.buildActivity(AutoPatch.class).setup().get();
		// The patcher's results reach the main looper over time, so the loop idles it every 5 ms
		// for up to 20 s; on timeout it returns anyway, and the test's assertions fail instead of
		// hanging.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			// The loop stops at the first dialog, so only that first message can be checked.
			if (patcher.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null)
				break;
			Thread.sleep(5);
		}
		return patcher;
	}

	private static File sdAssets(String name) {
		return new File(Environment.getExternalStorageDirectory(), "MJWSYD/assets/" + name);
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void assertGameOpened(AutoPatch patcher) {
		// getNextStartedActivity removes the intent it returns, so the null on the second call
		// proves the game was started exactly once.
		Intent next = shadowOf(patcher).getNextStartedActivity();
		assertEquals(MJWS.class.getName(), next.getComponent().getClassName());
		// This is exact equality, so any extra flag fails the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertNull("the game opens once", shadowOf(patcher).getNextStartedActivity());
		assertTrue(patcher.isFinishing());
	}

	@Test
	public void sdCardNotMountedShowsDialogWhoseButtonEndsThePatcher() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		AutoPatch patcher = runPatcher();
		assertEquals("SD卡不可用，请检查。", dialogMessage());
		// Showing the dialog does not end the patcher on its own; its negative button does.
		assertFalse(patcher.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(patcher.isFinishing());
		assertFalse(sdAssets("Resources.zip").exists());
	}

	@Test
	public void lowFreeSpaceShowsDialog() throws Exception {
		// 25600 blocks of 4 KB: 100 MB free
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 51200, 25600, 25600);
		// The 51200 total blocks make 200 MB in all, and the 100 MB free is still below what the
		// patcher requires.
		runPatcher();
		assertEquals("SD卡容量不足，请检查。", dialogMessage());
		assertFalse(sdAssets("Resources.zip").exists());
	}

	@Test
	public void firstRunUnzipsTheGameDataThenStopsWithoutNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		AutoPatch patcher = runPatcher();

		// Unpacking comes before the network check, so the archive, the version files and ver.txt
		// are all on the card even though the update then stops.
		assertTrue(sdAssets("Resources.zip").isFile());
		assertEquals("2.4", new String(Files.readAllBytes(sdAssets("ver.txt").toPath()), "UTF-8"));
		assertTrue(sdAssets("url.txt").isFile());
		assertTrue(sdAssets("Version.txt").isFile());
		assertEquals("解压数据中，请耐心等待.", ((TextView) patcher.findViewById(R.id.textView1)).getText().toString());
		assertEquals("网络没有连接，请检查。", dialogMessage());
		assertFalse(patcher.isFinishing());
	}

	@Test
	public void failedUnzipWritesNoVersionFileSoTheNextStartUnpacksAgain() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// a folder left where the archive puts a file
		assertTrue(sdAssets("Version.txt").mkdirs());
		runPatcher();

		assertEquals("网络没有连接，请检查。", dialogMessage());
		// Without ver.txt the data counts as not unpacked, so the next start unpacks it again.
		assertFalse(sdAssets("ver.txt").exists());
	}

	@Test
	public void updateDownloadsChecksAndInstallsTheListedFilesThenOpensTheGame() throws Exception {
		// SERVED holds Version.txt and a v2.5 folder, whose config.txt and data/notice.txt the
		// patcher must fetch.
		server = new UpdateServer(SERVED);
		AutoPatch patcher = runPatcher();

		assertGameOpened(patcher);
		for (String name : new String[] { "config.txt", "data/notice.txt" }) {
			byte[] served = Files.readAllBytes(new File(SERVED, "v2.5/" + name).toPath());
			// Each listed file is kept in download/ and also copied into the assets folder, byte
			// for byte as served.
			assertArrayEquals(served, Files.readAllBytes(sdAssets("download/" + name).toPath()));
			assertArrayEquals(served, Files.readAllBytes(sdAssets(name).toPath()));
		}
		// After installing, the served Version.txt replaces the local one.
		assertArrayEquals(Files.readAllBytes(new File(SERVED, "Version.txt").toPath()),
				Files.readAllBytes(sdAssets("Version.txt").toPath()));
	}

	@Test
	public void fileTheServerLacksStopsTheUpdateWithTheNetworkDialog() throws Exception {
		File root = Files.createTempDirectory("served").toFile();
		// This Version.txt for v2.5 lists one file, missing.txt, which the root does not contain,
		// so its download fails.
		Files.write(new File(root, "Version.txt").toPath(),
				"version\tv2.5\nsize\t0.01\nfiles\t1\nmd5\tpath\nf593982e335f0eadf2e98bfa04ed55e5\tmissing.txt\n".getBytes("UTF-8"));
		server = new UpdateServer(root);
		AutoPatch patcher = runPatcher();

		// A failed download gives the same dialog as a missing network, and the game is not
		// opened.
		assertEquals("网络没有连接，请检查。", dialogMessage());
		assertNull(shadowOf(patcher).getNextStartedActivity());
		// The local Version.txt is left as it was, so the failed version is not recorded.
		assertFalse(new String(Files.readAllBytes(sdAssets("Version.txt").toPath()), "UTF-8").contains("missing.txt"));
	}

	@Test
	public void sameVersionFileDownloadsNothingAndOpensTheGame() throws Exception {
		File root = Files.createTempDirectory("served").toFile();
		// The served Version.txt is the one shipped in Resources.zip, so the server's version
		// equals the installed one.
		try (ZipFile shipped = new ZipFile("src/main/assets/Resources.zip")) {
			Files.copy(shipped.getInputStream(shipped.getEntry("Version.txt")), new File(root, "Version.txt").toPath());
		}
		new File(root, "v2.4").mkdir();
		// A file placed under v2.4 shows that an equal version fetches nothing, even when files
		// exist for it.
		Files.copy(new File(SERVED, "v2.5/config.txt").toPath(), new File(root, "v2.4/config.txt").toPath());
		server = new UpdateServer(root);
		AutoPatch patcher = runPatcher();

		assertGameOpened(patcher);
		// Version.txt itself is still downloaded for the comparison.
		assertTrue(sdAssets("download/Version.txt").isFile());
		assertFalse(sdAssets("download/config.txt").exists());
		assertFalse(sdAssets("config.txt").exists());
	}
}
