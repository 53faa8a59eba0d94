/*
 * Gives each update test a clean state and a way to drive the screen. Setup empties the resources
 * and cache folders and starts a GameServer on a temp data folder. It points the two NetConstant
 * URLs at that server and resets static state the update classes keep between runs. Teardown stops
 * the screen's logic and the server and puts the URLs back. await() reads screen, so it only works
 * after start(). Tests without a running screen use unstarted() instead.
 */
package org.lt.update;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import com.lt.game.sgcards.DeviceTestCase;
import com.lt.game.sgcards.GameEngine;
import com.lt.game.sgcards.NetConstant;
import com.lt.version.util.JoyConstants;
import com.telrelix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.down.LtZipCurVersion;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameServer;
import stubserver.UpdateServer;

/** The update screen's tests: a fresh resources folder, the stand-in server and NetConstant pointed at it. */
public abstract class UpdateTestCase extends DeviceTestCase {

	protected GameServer server;
	protected UpdateActivity screen;
	protected ActivityController<UpdateActivity> controller;
	protected final List<String> shown = new ArrayList<String>();
	/**
	 * The URLs found before setup, kept so teardown can put the static fields back for other test
	 * classes.
	 */
	private String[] urls;

	@Before
	public void startServer() throws Exception {
		GameEngine.gameLoadCheck(RuntimeEnvironment.getApplication());
		// Deleting before mkdirs leaves an empty resources folder for each test.
		FileUtil.deleteFile(new File(PathAndUrl.RESOURCES_PATH));
		FileUtil.deleteFile(new File(JoyConstants.JOY_CACHE_PATH));
		new File(PathAndUrl.RESOURCES_PATH).mkdirs();
		server = new GameServer(Files.createTempDirectory("data").toFile());
		urls = new String[] { NetConstant.APK_URL, NetConstant.INFO_URL };
		NetConstant.APK_URL = server.baseUrl() + "apk.php";
		// The info URL ends in reqType= so a request type can be appended.
		NetConstant.INFO_URL = server.baseUrl() + "res.php?reqType=";
		// The log, UpdateCheckFile's private list statics (set through reflection), the zip name
		// and connectionAgainTime are all static, so each is reset here or one test's state would
		// carry into the next.
		UpdateServer.LOG.clear();
		set(UpdateCheckFile.class, "m_filename_list", null);
		set(UpdateCheckFile.class, "m_cur_index", 0);
		LtZipCurVersion.setZipName(null);
		UpdateActivity.connectionAgainTime = 0;
	}

	@After
	public void stopServer() {
		// Screens that were never started or have no main loop skip stopLogic.
		if (screen != null && screen.getMainloop() != null) {
			screen.stopLogic();
		}
		server.stop();
		NetConstant.APK_URL = urls[0];
		NetConstant.INFO_URL = urls[1];
	}

	/** Starts the update screen, noting each change of its title and progress text in {@link #shown}. */
	protected UpdateActivity start() {
		// The Recorder is registered before setup so it sees this screen's creation; it
		// unregisters itself, so each start adds one that serves only the next activity created.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Recorder());
		controller = Robolectric.buildActivity(UpdateActivity.class).setup();
		screen = controller.get();
		return screen;
	}

	/** Runs the device until the screen finishes or shows a dialog, which it returns. */
	protected Dialog await() throws InterruptedException {
		// Up to 1000 rounds of idle(10) plus a 10 ms sleep; the sleep gives background threads
		// time to post.
		for (int i = 0; i < 1000 && !screen.isFinishing(); i++) {
			idle(10);
			Dialog d = ShadowDialog.getLatestDialog();
			// The latest dialog may be an older one already dismissed, so only a showing one is
			// returned.
			if (d != null && d.isShowing()) {
				return d;
			}
			Thread.sleep(10);
		}
		// Null both when the screen finished and when all rounds ran out.
		return null;
	}

	private class Recorder implements ActivityLifecycleCallbacks, TextWatcher {
		private UpdateActivity a;

		/**
		 * After creation both text views exist, so the watcher can be attached to them.
		 */
		public void onActivityPostCreated(Activity activity, Bundle b) {
			a = (UpdateActivity) activity;
			a.titleView.addTextChangedListener(this);
			a.progressView.addTextChangedListener(this);
			activity.getApplication().unregisterActivityLifecycleCallbacks(this);
		}

		public void afterTextChanged(Editable s) {
			// One entry per change of either view, both read together as "title|progress".
			shown.add(a.titleView.getText() + "|" + a.progressView.getText());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void onActivityCreated(Activity activity, Bundle b) {}
		public void onActivityStarted(Activity activity) {}
		public void onActivityResumed(Activity activity) {}
		public void onActivityPaused(Activity activity) {}
		public void onActivityStopped(Activity activity) {}
		public void onActivitySaveInstanceState(Activity activity, Bundle b) {}
		public void onActivityDestroyed(Activity activity) {}
	}

	/** An update screen that is made but not started; what it posts goes to the main looper. */
	static UpdateActivity unstarted() {
		UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class).get();
		// Messages posted to this handler wait in the main looper until an idle runs them, so
		// tests can look for them with hasMessages.
		a.mHandler = new Handler(Looper.getMainLooper());
		return a;
	}

	protected static File res(String name) {
		// Plain concatenation, so RESOURCES_PATH must end with a separator; a name ending in "/"
		// gives a folder.
		return new File(PathAndUrl.RESOURCES_PATH + name);
	}

	/** Writes a zip of the given entries: name, bytes, name, bytes... */
	static File zip(File file, Object... entries) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// Entries alternate name and bytes, so an odd count runs past the array's end.
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry((String) entries[i]));
			out.write((byte[]) entries[i + 1]);
		}
		out.close();
		return file;
	}

	static File write(File file, byte[] bytes) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on c itself, and set(null, …) works only on
		// a static field.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
