/*
 * Follows a resource update from the offer to the game start. The server's res_2.zip lists three
 * files in gameResourceList but carries only two. Half of the zip already sits in the cache. The
 * screen must ask with the zip's size, resume the download, unpack it, fetch the missing file from
 * the server's Resources folder for that version and start the game. The second test calls
 * downGameFromNet directly against a reply that ignores the Range request.
 */
package org.lt.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;

import com.lt.game.sgcards.GameEngine;
import com.lt.version.util.Ad;
import com.lt.version.util.JoyConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import stubserver.UpdateServer;

public class ResourceUpdateTest extends UpdateTestCase {

	@Test
	public void asksDownloadsResumingUnzipsFetchesWhatTheListLacksAndStartsTheGame() throws Exception {
		byte[] pic = new byte[40000];
		// A fixed seed gives the same bytes each run, and random bytes barely compress, so the zip
		// stays near 40000 bytes and the cached 20000 are about half of it.
		new Random(1).nextBytes(pic);
		// The list gives the version, then one path per line; res/new.txt is not in the zip and
		// must come from Resources/2 on the server.
		File zip = zip(new File(server.data, "res_2.zip"), "gameResourceList", "2\nres/cards.txt\nres/pic.bin\nres/new.txt\n".getBytes(),
				"res/cards.txt", "新卡".getBytes("UTF-8"), "res/pic.bin", pic);
		write(new File(server.data, "Resources/2/res/new.txt"), "new".getBytes());
		byte[] all = Files.readAllBytes(zip.toPath());
		File part = write(new File(JoyConstants.JOY_CACHE_PATH + "res_2.zip"), Arrays.copyOf(all, 20000));
		part.setLastModified(System.currentTimeMillis() - 60000);

		start();
		AlertDialog ask = (AlertDialog) await();
		// The size is all.length / 1024.0 with one decimal, so a zip of 40960 bytes would read
		// 40.0K.
		assertEquals("游戏即将更新" + String.format("%.1fK", all.length / 1024.0) + "的资源，是否更新？", shadowOf(ask).getTitle());
		Button confirm = ask.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("确定", confirm.getText());
		confirm.performClick();
		assertNull(await());

		assertArrayEquals(all, Files.readAllBytes(res("res_2.zip").toPath()));
		assertEquals("新卡", new String(Files.readAllBytes(res("res/cards.txt").toPath()), "UTF-8"));
		assertArrayEquals(pic, Files.readAllBytes(res("res/pic.bin").toPath()));
		assertEquals("new", new String(Files.readAllBytes(res("res/new.txt").toPath())));
		// Integer division here, so 41500 bytes gives 40K; the final progress shows the whole size
		// over itself.
		String k = all.length / 1024 + "K";
		assertTrue(shown.contains("正在下载更新…|" + k + "/" + k));
		for (String s : shown) {
			// The pattern matches 0K to 8K and 10K to 18K. No such progress may appear below the
			// 19K (20000 / 1024) already cached, so the download went on from the cached part
			// instead of starting over.
			assertFalse(s, s.matches("正在下载更新…\\|1?[0-8]K/.*"));
		}
		assertTrue(shown.contains("正在解压更新资源…|res/pic.bin"));
		assertTrue(UpdateServer.LOG.containsAll(Arrays.asList("check 2 1", "downresbegin res_2.zip", "downresend res_2.zip")));
		assertEquals(GameEngine.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startsAgainWhenAResumeIsAnsweredWhole() throws Exception {
		UpdateActivity a = unstarted();
		UpdateActivity.MainThread loop = a.new MainThread(true);
		// res.php answers 200 with its whole reply whatever the Range, as a server without resume does.
		write(new File(JoyConstants.JOY_CACHE_PATH + "res.php"), "{\"res".getBytes()).setLastModified(System.currentTimeMillis() - 60000);
		// It returns true with the file equal to the whole reply, so the five cached bytes were
		// dropped and not kept in front of the answer.
		assertTrue(loop.downGameFromNet(ad(server.baseUrl() + "res.php"), PathAndUrl.RESOURCES_PATH, true, false));
		assertEquals("{\"result\":0}", new String(Files.readAllBytes(res("res.php").toPath())));
	}

	private static Ad ad(String url) {
		Ad ad = new Ad();
		ad.setDownloadAddress(url);
		// The file name is the last path segment, so a URL ending in /res.php gives res.php.
		ad.setFileName(url.substring(url.lastIndexOf('/') + 1));
		return ad;
	}
}
