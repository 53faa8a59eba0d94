/*
 * Drives the file explorer activity under Robolectric against real files made on the card path. It
 * checks listing order, hidden-file filtering, folder navigation, the selection bar and the
 * threaded delete, then checks the list adapter's row binding and selection flags on their own.
 * The helpers names and row read the ListView's adapter, so each assertion sees what the adapter
 * holds rather than what is drawn. A click on a view from row goes through the adapter's own
 * listeners. back sends one Back key-down to the activity and then idles, as each click here is
 * followed by an idle.
 */
package com.telrelix.xbox.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telrelix.util.FileUtilTest.make;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lt.game.sgcards.DeviceTestCase;
import com.lt.game.sgcards.R;
import com.telrelix.config.PathConfig;
import com.telrelix.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.lt.update.UpdateActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class JMExplorerActivityTest extends DeviceTestCase {

	/**
	 * Reads each name by adapter position; every item is cast to File, so the adapter must hold
	 * File objects.
	 */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((File) list.getAdapter().getItem(i)).getName());
		}
		return out;
	}

	/**
	 * Each call builds a new row with a null convertView, so a checkbox read from it reflects the
	 * adapter's current flags and not an earlier view.
	 */
	static View row(ListView list, String name) {
		return list.getAdapter().getView(names(list).indexOf(name), null, list);
	}

	private static void back(JMExplorerActivity act) {
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(0);
	}

	@Test
	public void browsesTheCardTicksAndDeletesFiles() throws Exception {
		File card = new File(PathConfig.mSDCardPath);
		// make with -1 gives a folder, as fmAdir later holds inner.txt and fmZdir opens as a
		// folder; a positive size gives a file of that many bytes.
		File zDir = make(card, "fmZdir", -1);
		File aDir = make(card, "fmAdir", -1);
		make(aDir, "inner.txt", 3);
		File bFile = make(card, "fmB.txt", 5);
		make(card, ".fmHidden", 1);

		JMExplorerActivity act = Robolectric.buildActivity(JMExplorerActivity.class).setup().get();
		idle(0);
		ListView list = (ListView) act.findViewById(R.id.listview);
		TextView path = (TextView) act.findViewById(R.id.tv_file_name);
		View bar = act.findViewById(R.id.btn_area);
		List<String> root = names(list);
		assertEquals(card.getAbsolutePath(), path.getText().toString());
		// The names test the sort. fmB.txt sorts before fmZdir by name yet must come after it, so
		// folders come first, and fmAdir before fmZdir checks the order within folders.
		assertTrue(root.indexOf("fmAdir") >= 0 && root.indexOf("fmAdir") < root.indexOf("fmZdir"));
		assertTrue(root.indexOf("fmZdir") < root.indexOf("fmB.txt"));
		// The dot-prefixed file made above must not be listed.
		assertFalse(root.contains(".fmHidden"));
		// With nothing ticked the delete bar stays hidden.
		assertEquals(View.GONE, bar.getVisibility());

		// a tap on a folder opens it, Back goes up
		row(list, "fmAdir").performClick();
		idle(0);
		assertEquals(Arrays.asList("inner.txt"), names(list));
		assertEquals(aDir.getAbsolutePath(), path.getText().toString());
		back(act);
		assertEquals(root, names(list));

		// a folder that the storage will not list (listFiles gives null) opens empty
		act.mfiles.add(new File(zDir.getPath()) {
			public File[] listFiles() {
				return null;
			}
		});
		// The File is appended straight to mfiles, so its row is the last position; clicking that
		// row only reaches it if the adapter reads the same mfiles list.
		list.getAdapter().getView(act.mfiles.size() - 1, null, list).performClick();
		idle(0);
		assertEquals(zDir.getAbsolutePath(), path.getText().toString());
		// A null from listFiles is shown as an empty folder: the path still moves into it.
		assertEquals(0, list.getAdapter().getCount());
		back(act);
		assertEquals(root, names(list));

		// ticking shows the delete bar; cancel clears the ticks; Back also leaves the selection
		row(list, "fmB.txt").findViewById(R.id.select).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		act.findViewById(R.id.btn_cancel).performClick();
		idle(0);
		assertEquals(View.GONE, bar.getVisibility());
		// The rebuilt row is unchecked, so cancel cleared the adapter's flags and did not only
		// hide the bar.
		assertFalse(((CheckBox) row(list, "fmB.txt").findViewById(R.id.select)).isChecked());
		row(list, "fmB.txt").findViewById(R.id.select).performClick();
		// At the root, Back with a tick set only leaves the selection: the path stays the card and
		// the activity is not left, unlike the Back at the end of this test.
		back(act);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(card.getAbsolutePath(), path.getText().toString());

		// delete asks, then removes the ticked files from disk and list behind the wait dialog
		act.findViewById(R.id.btn_delete).performClick();
		// No confirm dialog appears when nothing is ticked; the ticks were cleared by the Back
		// above.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		row(list, "fmB.txt").findViewById(R.id.select).performClick();
		row(list, "fmAdir").findViewById(R.id.select).performClick();
		act.findViewById(R.id.btn_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.dialog_delete_select_files_message),
				shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the main looper runs only until the delete starts: the list keeps its rows until the
		// looper takes the deleted files out, however far the deleting thread has got
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
			// runOneTask runs one queued main-looper task per round, so nothing posted after the
			// ProgressDialog appears gets run; the loop is capped at 100 tasks.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Waits up to 250 × 20 ms = 5 s for the worker thread to remove both ticked items from
		// disk.
		for (int i = 0; i < 250 && (aDir.exists() || bFile.exists()); i++) {
			Thread.sleep(20);
		}
		// The extra 100 ms lets the thread post its result; the main looper is not run, so both
		// rows must still be listed.
		Thread.sleep(100);
		assertTrue(names(list).containsAll(Arrays.asList("fmAdir", "fmB.txt")));
		Dialog wait = null;
		// Keeps the last ProgressDialog among all dialogs shown, which is the one the delete
		// opened.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			wait = d instanceof ProgressDialog ? d : wait;
		}
		// Now idles the looper up to 100 times, about 2 s, so the posted list update and dismiss
		// can run.
		for (int i = 0; i < 100 && wait.isShowing(); i++) {
			Thread.sleep(20);
			idle(0);
		}
		assertFalse(wait.isShowing());
		assertFalse(aDir.exists() || bFile.exists());
		// The unticked folder is left on disk.
		assertTrue(zDir.exists());
		List<String> left = names(list);
		assertFalse(left.contains("fmAdir") || left.contains("fmB.txt"));
		assertTrue(left.contains("fmZdir"));
		assertEquals(View.GONE, bar.getVisibility());

		// at the root: a plain upward call only tells, the Back key goes back to the update screen
		act.upward(false);
		assertEquals(act.getString(FileUtil.getResourceId(act, "string", "toast_root_dir_tips")),
				ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		back(act);
		assertEquals(UpdateActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
		// Only the unticked folder and the hidden file remain to clean up; the activity already
		// deleted the other two.
		FileUtil.deleteFile(zDir);
		FileUtil.deleteFile(new File(card, ".fmHidden"));
	}

	@Test
	public void baseAdapterBindsRowsAndKeepsSelectionFlags() throws Exception {
		File dir = new File(PathConfig.mSDCardPath, "adapterTest");
		dir.mkdirs();
		// Sizes feed the size column: 5 bytes and 2048 bytes are checked below. bad.apk, only 3
		// bytes long, is expected to get the same plain file icon as x.qqq.
		List<File> files = Arrays.asList(make(dir, "sub", -1), make(dir, "p.png", 5), make(dir, "x.qqq", 2048),
				make(dir, "bad.apk", 3));
		JMExplorerActivity act = Robolectric.buildActivity(JMExplorerActivity.class).setup().get();
		// The adapter is built over the list directly, apart from the activity's own listing.
		JMBaseAdapter adapter = new JMBaseAdapter(act, files);
		String[] icons = { "icon_folder", "icon_png", "icon_file", "icon_file" };
		// The flag is set before any view is built, so getView must take the checkbox state from
		// the flags.
		adapter.setSelectFlags(1, true);
		for (int i = 0; i < files.size(); i++) {
			View v = adapter.getView(i, null, null);
			ImageView icon = (ImageView) v.findViewById(R.id.listview_fileicon);
			assertEquals(act.getResources().getIdentifier(icons[i], "drawable", act.getPackageName()),
					shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(files.get(i).getName(), ((TextView) v.findViewById(R.id.listview_filename)).getText().toString());
			CheckBox box = (CheckBox) v.findViewById(R.id.select);
			assertEquals(i == 1, box.isChecked());
			// Checkboxes stay hidden while the static isSelectMore is false.
			assertEquals(View.GONE, box.getVisibility());
		}
		assertEquals("5 B", ((TextView) adapter.getView(1, null, null).findViewById(R.id.listview_filesize)).getText().toString());
		// 2048 bytes / 1024 = 2, shown with two decimals and K; below 1024 the count is shown in
		// bytes, as "5 B".
		assertEquals("2.00 K", ((TextView) adapter.getView(2, null, null).findViewById(R.id.listview_filesize)).getText().toString());
		// isSelectMore is static and shared by every adapter, so it is set back to false right
		// after the check.
		JMBaseAdapter.isSelectMore = true;
		assertEquals(View.VISIBLE, adapter.getView(0, null, null).findViewById(R.id.select).getVisibility());
		JMBaseAdapter.isSelectMore = false;

		// Only the file at the flagged position is returned.
		assertEquals(Arrays.asList(files.get(1)), adapter.getSelectItem());
		assertTrue(adapter.hasItemSelect() && !adapter.isAllSelect());
		adapter.allSelectFlags();
		assertTrue(adapter.isAllSelect());
		adapter.clearSelectFlags();
		assertFalse(adapter.hasItemSelect() || adapter.getSelectFlags(1));
		// Both -1 and 4, which equals the list size, fall outside the list and give null.
		assertNull(adapter.getItem(-1));
		assertNull(adapter.getItem(4));
		FileUtil.deleteFile(dir);
	}
}
