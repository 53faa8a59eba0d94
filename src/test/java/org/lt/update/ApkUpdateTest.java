/*
 * Follows the APK upgrade path to its end. The server's data folder offers sgcards_1.1.apk, and
 * the update screen shows a dialog. After its positive button the file must land in the resources
 * folder byte for byte and go to the package installer through an ACTION_VIEW intent with the
 * package-archive type. The screen then finishes, and the server log fixes the order of requests.
 */
package org.lt.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import stubserver.UpdateServer;

public class ApkUpdateTest extends UpdateTestCase {

	@Test
	public void downloadsTheOfferedApkAndStartsTheInstaller() throws Exception {
		byte[] apk = new byte[30000];
		// A fixed fill over 30000 bytes lets the byte compare below catch a short or shifted copy.
		Arrays.fill(apk, (byte) 7);
		write(new File(server.data, "sgcards_1.1.apk"), apk);

		start();
		((AlertDialog) await()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A null from await means the screen finished without showing another dialog.
		assertNull(await());

		assertArrayEquals(apk, Files.readAllBytes(res("sgcards_1.1.apk").toPath()));
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(res("sgcards_1.1.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(screen.isFinishing());
		// Comparing the whole list means no request beyond these five reached the server, in
		// exactly this order.
		assertEquals(Arrays.asList("unzipapkbegin ", "unzipapkend ", "check 1 1.0", "apkdownstart sgcards_1.1.apk",
				"apkdownend sgcards_1.1.apk"), UpdateServer.LOG);
	}
}
