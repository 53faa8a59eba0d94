package com.lt.game.sgcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host as a device: the SD card is mounted before the app's classes read it. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestCase {

	@Before
	public void mountCard() {
		// JUnit runs a superclass @Before first, so this happens before any subclass setup builds
		// an activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	protected static void idle(long millis) {
		// Advances the fake clock and runs main-looper tasks due within millis. 0 runs only those
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Builds and shows the activity that {@code from} started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static Activity startNext(Activity from) {
		// getNextStartedActivity also removes the intent, so each started activity is built only
		// once.
		Intent next = shadowOf(from).getNextStartedActivity();
		// Null when nothing was started or the intent names no class.
		if (next == null || next.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			// The intent is passed so that getIntent in the new activity sees its extras. setup
			// takes it through create, start, resume and visible.
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the native stand-in logged since the last call, in order; the log is cleared. */
	protected static List<String> natives() {
		List<String> out = new ArrayList<String>();
		// Only entries logged under the tag "helloworld" count.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("helloworld")) {
			out.add(item.msg);
		}
		ShadowLog.clear();
		return out;
	}

	/** The texts of the visible text views of a window, in layout order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		// A view that is not visible hides its whole subtree.
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are left out.
		if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}
}
