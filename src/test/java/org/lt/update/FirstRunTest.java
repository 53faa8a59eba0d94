package org.lt.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lt.game.sgcards.GameEngine;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import stubserver.UpdateServer;

public class FirstRunTest extends UpdateTestCase {

	@Test
	public void copiesTheAssetsChecksAndStartsTheGameThenSkipsTheCopy() throws Exception {
		start();
		assertNull(await());
		assertEquals("刘备,关羽,张飞\n曹操,孙权\n", new String(Files.readAllBytes(res("res/cards.txt").toPath()), "UTF-8"));
		assertEquals("1", new String(Files.readAllBytes(res("ApkPatchVer.bin").toPath())));
		assertTrue(shown.contains("正在释放游戏资源…|strings.txt"));
		assertEquals(Arrays.asList("unzipapkbegin ", "unzipapkend ", "check 1 1.0", "check 2 1"), UpdateServer.LOG);
		assertEquals(GameEngine.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		start();
		assertNull(await());
		assertEquals(6, UpdateServer.LOG.size());
		assertTrue(screen.isFinishing());
	}
}
