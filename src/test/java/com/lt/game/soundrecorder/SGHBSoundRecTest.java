/*
 * Exercises voice chat through SGHBSoundRec's static jni* entry points against a stub game server
 * in a temporary folder. Recording, uploading and downloading run on their own threads and queue
 * states in SGHBSoundRec.recorders; sendOrder drains that queue to the native side, and the tests
 * read what it sent from the log. The helpers write a recording where the recorder would, register
 * its length with the shadow media player, and wait for a given number of queued states before
 * draining them. Each test starts from a fresh GameEngine activity, a cleared queue and the stub
 * server's upload and download addresses.
 */
package com.lt.game.soundrecorder;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.game.sgcards.DeviceTestCase;
import com.lt.game.sgcards.GameEngine;
import com.lt.game.sgcards.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lt.update.PathAndUrl;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Voice chat as the native side drives it: SGHBSoundRec's jni* calls, then sendOrder. */
public class SGHBSoundRecTest extends DeviceTestCase {

	/**
	 * Gives each test its own server data folder, removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private stubserver.GameServer server;
	/**
	 * Upload address and download folder of the stub server, kept so a test can restore or vary
	 * one of them.
	 */
	private String up, down;

	@Before
	public void startGame() throws Exception {
		server = new stubserver.GameServer(tmp.newFolder());
		Robolectric.buildActivity(GameEngine.class).setup();
		// Stops any playback and drains states left by a prior test, then clears the log, so each
		// test's sent() sees only its own states.
		SGHBSoundRec.jniStopPlayRec(null);
		SGHBSoundRec.sendOrder();
		ShadowLog.clear();
		up = server.baseUrl() + stubserver.VoiceServer.UPLOAD;
		down = server.baseUrl() + stubserver.VoiceServer.DOWNLOAD_DIR;
		SGHBSoundRec.jniSetRecAddress(up, down);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void recordsAndSendsAVoiceMessage() throws Exception {
		SGHBSoundRec.jniStartRec("k1");
		mic("k1", "short");
		// 50 ms is too short a recording: the file is dropped, a too-short dialog shows and state
		// 6 carries -1.
		Thread.sleep(50);
		SGHBSoundRec.jniStopRec();
		idle(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(rec("k1").exists());
		assertEquals("录音时间太短", text(dialog));
		assertEquals(R.drawable.voice_to_short, image(dialog));
		assertEquals(asList("soundRecCallBack(k1, 6, -1)"), sent(1));
		// Lets the recording thread's last tick pass before the next recording starts, so it does
		// not land in k2's dialog.
		Thread.sleep(250); // the last tick of the recording thread

		// Kept to check at the end that this dialog has closed by then.
		Dialog ended = dialog;
		SGHBSoundRec.jniStartRec("k2");
		mic("k2", "a voice");
		idle(0);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("正在录音…", text(dialog));
		Thread.sleep(1000);
		idle(0);
		// After a full second of recording the dialog still shows with the first animation frame,
		// because no sound level has risen.
		assertTrue(dialog.isShowing()); // k1's dialog is the one that closes a second after its end
		assertEquals(R.drawable.record_animate_01, image(dialog));
		SGHBSoundRec.jniStopRec();
		idle(0);
		assertEquals("上传成功", text(dialog));
		// The upload reached the stub server, which stored the bytes under voice/ by key.
		assertEquals("a voice", new String(Files.readAllBytes(new File(server.data, "voice/k2.amr").toPath())));
		assertEquals(asList("soundRecCallBack(k2, 6, 1)"), sent(1));
		Thread.sleep(250);

		// An address the server does not serve makes the upload fail, reported as state 6 with -1.
		SGHBSoundRec.jniSetRecAddress(server.baseUrl() + "none", down);
		SGHBSoundRec.jniStartRec("k3");
		mic("k3", "lost");
		Thread.sleep(700);
		SGHBSoundRec.jniStopRec();
		idle(0);
		assertEquals("上传失败", text(ShadowDialog.getLatestDialog()));
		assertEquals(asList("soundRecCallBack(k3, 6, -1)"), sent(1));
		assertFalse(ended.isShowing());
	}

	@Test
	public void playsAMessageHereOrFromTheServer() throws Exception {
		mic("here", "x");
		media("here");
		// A recording already on the device plays at once: state 4 is expected, then state 5 once
		// its one-second length has run under idle(1000).
		SGHBSoundRec.jniPlayRec("here");
		idle(0);
		assertEquals(asList("soundRecCallBack(here, 4, 0)"), sent(1));
		idle(1000);
		assertEquals(asList("soundRecCallBack(here, 5, 0)"), sent(1));

		File stored = new File(server.data, "voice/there.amr");
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), "stored".getBytes());
		media("there");
		SGHBSoundRec.jniPlayRec("there");
		// A key not on the device is downloaded first: states 1 and 2, then 4 when playback
		// starts, with the file saved locally.
		assertEquals(asList("soundRecCallBack(there, 1, 0)", "soundRecCallBack(there, 2, 0)", "soundRecCallBack(there, 4, 0)"), sent(3));
		assertEquals("stored", new String(Files.readAllBytes(rec("there").toPath())));
		SGHBSoundRec.jniStopPlayRec("there");
		assertEquals(asList("soundRecCallBack(there, 5, 0)"), sent(1));

		// the native side stops the playback that the download thread is starting
		Files.write(new File(server.data, "voice/late.amr").toPath(), "late".getBytes());
		// Holds the stopping thread so the test can join it after the download thread has moved
		// on.
		final Thread[] stopper = new Thread[1];
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				Thread stop = new Thread(new Runnable() {
					public void run() {
						SGHBSoundRec.jniStopPlayRec("late");
					}
				});
				stop.start();
				// Spins until the stopping thread waits for a monitor or has ended, so its stop
				// arrives while the download thread is still preparing playback.
				while (stop.getState() != Thread.State.BLOCKED && stop.getState() != Thread.State.TERMINATED) {
					Thread.yield();
				}
				stopper[0] = stop;
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		SGHBSoundRec.jniPlayRec("late");
		// Polls for up to about five seconds until the media info has been asked for.
		for (int i = 0; i < 100 && stopper[0] == null; i++) {
			Thread.sleep(50);
		}
		stopper[0].join();
		// A stop during preparation is expected to give state 5 with no state 4 before it.
		assertEquals(asList("soundRecCallBack(late, 1, 0)", "soundRecCallBack(late, 2, 0)", "soundRecCallBack(late, 5, 0)"), sent(3));

		SGHBSoundRec.jniPlayRec("unknown");
		// A key the server lacks gives states 1 and 3 and leaves no local file.
		assertEquals(asList("soundRecCallBack(unknown, 1, 0)", "soundRecCallBack(unknown, 3, 0)"), sent(2));
		assertFalse(rec("unknown").exists());
	}

	@Test
	public void rules() throws Exception {
		SGHBSoundRec rec = SGHBSoundRec.getInstance();
		rec.setRecMsg(4, null);
		idle(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Field level = SGHBSoundRec.class.getDeclaredField("voiceValue");
		level.setAccessible(true);
		// Each threshold in turn is expected to select the next animation frame, from
		// record_animate_01 upward, 14 frames in all.
		double[] steps = { 0, 300, 600, 1000, 2000, 4000, 6000, 8000, 12000, 15000, 18000, 22000, 26000, 30000 };
		for (int i = 0; i < steps.length; i++) {
			level.set(null, steps[i]);
			rec.setDialogImage();
			assertEquals(R.drawable.record_animate_01 + i, image(dialog));
		}
		level.set(null, 200.0);
		rec.setDialogImage();
		assertEquals(R.drawable.record_animate_14, image(dialog));

		// in the order queued; with no download address every key is a download error
		SGHBSoundRec.jniSetRecAddress(up, null);
		SGHBSoundRec.jniPlayRec("a");
		// Waiting for a's state before playing b fixes the order in which both are queued.
		assertEquals(1, waitFor(1));
		SGHBSoundRec.jniPlayRec("b");
		assertEquals(asList("soundRecCallBack(a, 3, 0)", "soundRecCallBack(b, 3, 0)"), sent(2));

		mic("old", "x");
		// delLocalFile is expected to remove the whole rec folder, not only its files.
		rec.delLocalFile();
		assertFalse(new File(PathAndUrl.RESOURCES_PATH + "rec/").exists());
	}

	private static File rec(String key) {
		return new File(PathAndUrl.RESOURCES_PATH + "rec/" + key + ".amr");
	}

	/** Writes the recording of key where SGAudioRecorder records, as the microphone would. */
	private static void mic(String key, String sound) throws Exception {
		rec(key).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(rec(key));
		out.write(sound.getBytes());
		out.close();
	}

	/** The device's decoder knows the recording of key: it plays for a second. */
	private static void media(String key) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec(key).getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Polls up to 100 times, 50 ms apart, for at least the given number of queued states; returns
	 * the queue size, or -1 on timeout. Locks recorders because other threads add to it.
	 */
	private static int waitFor(int states) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			synchronized (SGHBSoundRec.recorders) {
				if (SGHBSoundRec.recorders.size() >= states) {
					return SGHBSoundRec.recorders.size();
				}
			}
			Thread.sleep(50);
			idle(0);
		}
		return -1;
	}

	/** Once states are queued, what sendOrder hands to the native side, as its log shows. */
	private static List<String> sent(int states) throws InterruptedException {
		// The timeout result is ignored; the assertion that sendOrder emptied the queue still
		// runs.
		waitFor(states);
		SGHBSoundRec.sendOrder();
		assertTrue(SGHBSoundRec.recorders.isEmpty());
		return natives();
	}

	private static String text(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
	}

	private static int image(Dialog dialog) {
		// Gives the resource id the dialog's image was created from, so it can be compared with
		// R.drawable values.
		return shadowOf(((ImageView) dialog.findViewById(R.id.dialog_img)).getDrawable()).getCreatedFromResId();
	}
}
