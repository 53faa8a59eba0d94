package com.lt.game.sgcards;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: this JVM is the device. It launches the manifest's launcher activity, lets each
 * screen run, and follows every activity that the running one starts, printing what it shows.
 * Run it with {@code mvn -q test -Dtest=GameStart}.
 */
public class GameStart extends DeviceTestCase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		Activity screen = Robolectric.buildActivity(first).setup().get();
		while (screen != null) {
			idle(0);
			show(screen);
			idle(5000);
			show(screen);
			screen = startNext(screen);
		}
	}

	private static void show(Activity screen) {
		System.out.println("[" + screen.getClass().getSimpleName() + "] " + texts(screen.getWindow().getDecorView()));
	}
}
