/*
 * Drives the app manager screen against the shadow package manager. install adds packages whose
 * apk files have set sizes. load waits for the screen's loader thread by advancing time and
 * running the main looper until the wait indicator is gone. The test checks that only non-system
 * apps are listed with their size and uninstall button, and that uninstall asks first and then
 * starts the system uninstaller. It also checks that a removed-package broadcast reloads the list,
 * and that the receiver is unregistered only when the activity is destroyed.
 */
package com.telrelix.xbox.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lt.game.sgcards.DeviceTestCase;
import com.lt.game.sgcards.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppManagerActivityTest extends DeviceTestCase {

	/**
	 * Writes an apk of the given size in the cache folder and points sourceDir at it, so the
	 * listed size is that file's length.
	 */
	private static void install(String pkg, String label, int flags, int bytes) throws Exception {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionName = "1.0";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = label;
		p.applicationInfo.flags = flags;
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[bytes]);
		out.close();
		p.applicationInfo.sourceDir = apk.getPath();
		p.applicationInfo.dataDir = apk.getParent();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/** Waits for the screen's loader thread as time passes and the main looper runs. */
	private static void load(View wait) throws Exception {
		// Up to 100 rounds of 20 ms, about two seconds, before failing on the wait view still
		// shown.
		for (int i = 0; i < 100 && wait.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			idle(20);
		}
		assertEquals(View.GONE, wait.getVisibility());
	}

	@Test
	public void listsUserAppsUninstallsAndReloadsOnBroadcast() throws Exception {
		install("com.demo.notes", "Notes", 0, 2048);
		install("com.demo.paint", "Paint", 0, 10);
		// The system flag keeps this package off the list, so two apps are expected.
		install("com.demo.system", "Sys", ApplicationInfo.FLAG_SYSTEM, 10);
		ActivityController<AppManagerActivity> ctl = Robolectric.buildActivity(AppManagerActivity.class).setup();
		AppManagerActivity act = ctl.get();
		View wait = act.findViewById(R.id.pb_wait);
		load(wait);
		ListView list = (ListView) act.findViewById(R.id.frame_content);
		TextView num = (TextView) act.findViewById(R.id.tv_app_num);
		assertEquals(act.getString(R.string.app_manager), ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("2" + act.getString(R.string.str_num), num.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Notes", ((TextView) row.findViewById(R.id.tv_task_name)).getText().toString());
		// The 2048-byte apk shows as 2.00 K in the version field.
		assertEquals("2.00 K", ((TextView) row.findViewById(R.id.tv_app_version)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.iv_task_icon)).getDrawable() != null);
		assertEquals(act.getString(R.string.unInstall), ((TextView) row.findViewById(R.id.lab_delete)).getText().toString());

		// uninstall asks, then hands the package to the system uninstaller
		row.findViewById(R.id.rl_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the app with a space on each side.
		assertTrue(shadowOf(ask).getMessage().toString().contains(" Notes "));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent uninstall = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.demo.notes", uninstall.getDataString());
		// a dialog still open when the list reloads uninstalls the app it named
		list.getAdapter().getView(1, null, list).findViewById(R.id.rl_delete).performClick();
		AlertDialog askPaint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(askPaint).getMessage().toString().contains(" Paint "));

		// the system's removed broadcast reloads the list
		shadowOf(act.getPackageManager()).removePackage("com.demo.notes");
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.demo.notes"));
		act.sendBroadcast(removed);
		idle(0);
		// once the loader has posted its list, a frame laying out the rows the list holds can come
		// before the screen takes the list in
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		// Lays out every row the list holds, as a frame would, before the screen takes the new
		// list in.
		for (int i = 0; i < list.getCount(); i++) {
			list.getAdapter().getView(i, null, list);
		}
		load(wait);
		assertEquals("1" + act.getString(R.string.str_num), num.getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Paint", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_task_name)).getText().toString());
		// Confirming after the reload must still uninstall the app this dialog named.
		askPaint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("package:com.demo.paint", shadowOf(act).getNextStartedActivity().getDataString());

		// the back button closes it; leaving unregisters the receiver
		act.findViewById(R.id.imgBtn_back).performClick();
		assertTrue(act.isFinishing());
		// Finishing alone keeps the receiver registered; destroying the activity removes it.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(removed));
		ctl.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(removed));
	}
}
