package com.lt.game.sgcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.lt.update.MyApplication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameServer;

/**
 * The start: this JVM is the device. It runs the stand-in server (with the folder that the system
 * property start.data names as its data, if given), launches the manifest's launcher activity,
 * lets each screen run, and follows every activity that the running one starts, printing what it
 * shows and the dialogs it opens. It answers the update question with confirm, as a person would;
 * at any other dialog it stops. Run it with {@code mvn -q test -Dtest=GameStart [-Dstart.data=DIR]}.
 */
public class GameStart extends DeviceTestCase {

	@Test
	public void start() throws Exception {
		String data = System.getProperty("start.data");
		// With no start.data the server starts on an empty temporary folder, so each run begins
		// with no data.
		GameServer server = new GameServer(data == null ? Files.createTempDirectory("data").toFile() : new File(data));
		server.useAsProxy();
		// Both addresses point at the local server before the launcher activity is built, so its
		// first requests go there.
		NetConstant.APK_URL = server.baseUrl() + "apk.php";
		NetConstant.INFO_URL = server.baseUrl() + "res.php?reqType=";
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		Activity screen = Robolectric.buildActivity(first).setup().get();
		try {
			// The walk ends when a screen stops at a dialog or no next screen comes back.
			while (screen != null && follow(screen)) {
				screen = startNext(screen);
			}
		} finally {
			// Runs even when a screen throws, so the app's loop is flagged finished and the server
			// stopped either way.
			MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
			if (app.getLoop() != null) {
				app.getLoop().setIsFinish(true);
			}
			server.stop();
		}
	}

	/** Runs the screen until it finishes (true) or stops at a dialog (false), printing what changes. */
	private static boolean follow(Activity screen) throws InterruptedException {
		String shown = null;
		Dialog dialog = null;
		// At most 300 rounds of 100 ms idle plus 10 ms sleep, about 33 s. A screen still running
		// then counts as finished.
		for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
			idle(100);
			String now = "[" + screen.getClass().getSimpleName() + "] " + texts(screen.getWindow().getDecorView());
			if (!now.equals(shown)) {
				System.out.println(shown = now);
			}
			Dialog d = ShadowDialog.getLatestDialog();
			// Each dialog is handled once, and only while it shows.
			if (d != null && d != dialog && d.isShowing()) {
				dialog = d;
				System.out.println("  dialog: " + texts(d.getWindow().getDecorView()));
				CharSequence title = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() : null;
				// Only the update question is confirmed. A dialog with any other title, or with
				// none, ends the walk.
				if (title == null || !title.toString().startsWith("游戏即将更新")) {
					return false;
				}
				System.out.println("  -> " + ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getText());
				((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
			Thread.sleep(10);
		}
		return true;
	}
}
