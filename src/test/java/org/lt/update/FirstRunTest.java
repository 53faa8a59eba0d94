/*
 * Covers the first start of the update screen, when the packaged assets are copied into the
 * resources folder. The first test runs the whole start twice and checks the copied content, the
 * progress text and the server requests. The other two call Cocos2dxAssetsManager directly on an
 * unstarted screen. One uses a context whose assets lack the app's list, and one checks that no
 * file under the resources folder is left open after the full copy.
 */
package org.lt.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.lt.game.sgcards.GameEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.UpdateServer;

public class FirstRunTest extends UpdateTestCase {

	@Test
	public void copiesTheAssetsChecksAndStartsTheGameThenSkipsTheCopy() throws Exception {
		start();
		assertNull(await());
		assertEquals("刘备,关羽,张飞\n曹操,孙权\n", new String(Files.readAllBytes(res("res/cards.txt").toPath()), "UTF-8"));
		assertEquals("1", new String(Files.readAllBytes(res("ApkPatchVer.bin").toPath())));
		// The progress view showed the copy text together with the file being copied.
		assertTrue(shown.contains("正在释放游戏资源…|strings.txt"));
		assertEquals(Arrays.asList("unzipapkbegin ", "unzipapkend ", "check 1 1.0", "check 2 1"), UpdateServer.LOG);
		assertEquals(GameEngine.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		start();
		assertNull(await());
		// The log is cleared only in setup, so six entries means the second start added two
		// requests to the four of the first.
		assertEquals(6, UpdateServer.LOG.size());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPackageWithoutItsAssetListEndsTheCopyWithTheRetryDialog() throws Exception {
		UpdateActivity a = unstarted();
		ContextWrapper noList = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			public AssetManager getAssets() {
				// The system assets do not hold the app's asset list, so the copy cannot find it.
				return Resources.getSystem().getAssets();
			}
		};
		assertFalse(new Cocos2dxAssetsManager(noList).relase2mnt(a));
		// unstarted() gives a handler on the main looper that is never run here, so the posted
		// retry message is still queued and hasMessages sees it.
		assertTrue(a.mHandler.hasMessages(GeneralHandler.ErrorAndRetry));
	}

	@Test
	public void theWholeAssetsCopyClosesEachFile() throws Exception {
		UpdateActivity a = unstarted();
		a.setMainloop(a.new MainThread(true));
		Cocos2dxAssetsManager assets = new Cocos2dxAssetsManager(a);
		assets.activity = a;
		// The host lists nested assets by path; a device lists their folders, which the copy makes.
		for (String name : a.getAssets().list("")) {
			res(name).getParentFile().mkdirs();
		}
		// releaseTomnt returns true when the whole copy succeeded.
		assertTrue(assets.releaseTomnt(null));
		assertEquals("title=三国卡牌\n", new String(Files.readAllBytes(res("res/strings.txt").toPath()), "UTF-8"));
		String dir = new File(PathAndUrl.RESOURCES_PATH).getCanonicalPath();
		// Each entry in /proc/self/fd is a link to a file this process holds open; the canonical
		// path is compared because the links give resolved paths.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				assertFalse(Files.readSymbolicLink(fd.toPath()).toString(), Files.readSymbolicLink(fd.toPath()).startsWith(dir));
			} catch (IOException e) {
				// closed meanwhile
			}
		}
	}
}
