/*
 * Drives the update screen into its failure branches: no network, an unreachable server, a corrupt
 * local resource zip and a write that fails for lack of space. Each test sets up the fault before
 * start(), waits for the dialog with await() and checks its text and where its buttons lead. The
 * last case links a resource file to /dev/full, where every write fails with no space left. It
 * then frees the path step by step until the copy succeeds.
 */
package org.lt.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;

import com.lt.game.sgcards.GameEngine;
import com.lt.game.sgcards.NetConstant;
import com.telrelix.xbox.appmanager.AppManagerActivity;
import com.telrelix.xbox.filemanager.JMExplorerActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class ErrorPathsTest extends UpdateTestCase {

	@Test
	public void noNetworkAsksToSetItUp() throws Exception {
		// A null active network is what the screen sees as no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		start();
		AlertDialog d = (AlertDialog) await();
		assertEquals("网络未连接，请设置网络", shadowOf(d).getTitle());
		assertEquals("退出", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// The positive button opens the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void anUnreachableServerGivesTheHelpDialog() throws Exception {
		// closedPort gives a local port with no listener, so the connection to the server is
		// refused.
		NetConstant.APK_URL = closedPort() + "apk.php";
		start();
		AlertDialog d = (AlertDialog) await();
		assertEquals("无法连接更新服务器，点击帮助查看解决办法", shadowOf(d).getMessage());
		assertEquals("帮助", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The screen stays open and leaves the choice to the user.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aBrokenZipIsDeletedAndFetchedAgain() throws Exception {
		// The server holds a good zip while the local copy under the same name is garbage.
		File zip = zip(new File(server.data, "res_2.zip"), "res/cards.txt", "x".getBytes());
		write(res("res_2.zip"), "broken".getBytes());
		start();
		((AlertDialog) await()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((AlertDialog) await()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Two dialogs are confirmed. The screen then finishes with the local zip equal to the
		// server's and its entry unpacked, so the broken file was replaced.
		assertNull(await());
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(res("res_2.zip").toPath()));
		assertEquals("x", new String(Files.readAllBytes(res("res/cards.txt").toPath())));
	}

	@Test
	public void aFullCardShowsTheCleanUpDialogUntilTheCopyHasRoom() throws Exception {
		File strings = res("res/strings.txt");
		strings.getParentFile().mkdirs();
		// /dev/full makes every write to strings.txt fail with no space left.
		Files.createSymbolicLink(strings.toPath(), Paths.get("/dev/full"));
		start();
		AlertDialog d = (AlertDialog) await();
		assertEquals("存储空间不足，请清理后再试", shadowOf(d).getTitle());
		// The update threads are joined before any button is pressed, so their pass has ended.
		joinUpdateLoops();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(JMExplorerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// With the card removed, the same button leads to the app manager instead of the file
		// explorer.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(AppManagerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// A folder in place of the file makes the write fail another way, and the same dialog must
		// appear.
		strings.delete();
		strings.mkdir();
		// Pausing and resuming the screen runs the update again.
		controller.pause().resume();
		d = (AlertDialog) await();
		assertEquals("存储空间不足，请清理后再试", shadowOf(d).getTitle());
		joinUpdateLoops();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// With the path free, the copy writes the real file and the game is started.
		strings.delete();
		controller.pause().resume();
		assertNull(await());
		assertEquals("title=三国卡牌\n", new String(Files.readAllBytes(strings.toPath()), "UTF-8"));
		assertEquals(GameEngine.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Waits for every update loop, stopped ones included, to end its pass. */
	private static void joinUpdateLoops() throws InterruptedException {
		// getAllStackTraces lists only live threads; join returns once each thread with that name
		// has ended.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("Updating Thread".equals(t.getName())) {
				t.join();
			}
		}
	}

	private static String closedPort() throws Exception {
		// Port 0 lets the system choose a free port; closing the socket leaves it with no
		// listener.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return "http://127.0.0.1:" + s.getLocalPort() + "/";
	}
}
