/*
 * Checks the update code's rules one by one without running the screen. The rules cover which
 * finished downloads are listed, how the stored download address is kept, how the ini reader and
 * writer treat sections and keys, how a resource list path is split and held to the resources
 * folder, and which device and channel fields requests carry.
 */
package org.lt.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.lt.version.thread.DownThread;
import com.lt.version.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.cocos2dx.down.LtZipCurVersion;
import org.cocos2dx.lib.Cocos2dxPhoneManager;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpdateRulesTest extends UpdateTestCase {

	@Test
	public void finishedDownloadsAreListedStaleOnesRemovedSuspendedOnesLeftOut() throws Exception {
		File dir = res("down/");
		// The same files go through DownThread in the first round and UpdateApkProc in the second,
		// so both must give the same answer.
		for (int round = 0; round < 2; round++) {
			for (String name : new String[] { "a.zip", "b.apk", "b.apk.sus", "c.txt", "old.zip" }) {
				write(new File(dir, name), new byte[1]);
			}
			// 8L × 24 × 3600 × 1000 = 691,200,000 ms, eight days back; both rounds must delete
			// this file.
			new File(dir, "old.zip").setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
			String[] found = round == 0 ? DownThread.checkNeedDownload(dir.getPath()) : UpdateApkProc.checkNeedDownload(dir.getPath());
			// b.apk is left out while b.apk.sus sits beside it, c.txt is not listed, and old.zip
			// is gone.
			assertArrayEquals(new String[] { "a.zip" }, found);
			assertFalse(new File(dir, "old.zip").exists());
		}
		// A missing folder gives an empty array and is then created.
		assertEquals(0, UpdateApkProc.checkNeedDownload(res("none").getPath()).length);
		assertTrue(res("none").isDirectory());
	}

	@Test
	public void theDownloadAddressIsWrittenReadAndKeptWhenUnchanged() throws Exception {
		// Nothing is stored before the first write.
		assertEquals("", LtZipCurVersion.getIniCurUrl());
		LtZipCurVersion.checkDownUrl("http://127.0.0.1:80/a/");
		assertEquals("http://127.0.0.1:80/a/", LtZipCurVersion.getIniCurUrl());
		// A fixed modification time shows whether the file is written again; the same address and
		// an empty one must both leave it untouched.
		res("downUrl.ini").setLastModified(1000);
		LtZipCurVersion.checkDownUrl("http://127.0.0.1:80/a/");
		LtZipCurVersion.checkDownUrl("");
		assertEquals(1000, res("downUrl.ini").lastModified());
		LtZipCurVersion.checkDownUrl("http://127.0.0.1:81/b/");
		assertEquals("http://127.0.0.1:81/b/", LtZipCurVersion.getIniCurUrl());
	}

	@Test
	public void iniProfileIsReadAndWrittenInItsSection() throws Exception {
		// The file uses CRLF line ends, spaces around "=" and a value that holds "=", so the value
		// is read after the first "=".
		String ini = write(res("version.ini"), "[LT]\r\nvar = 3\r\nname=a=b\r\n".getBytes()).getPath();
		assertEquals("3", Cocos2dxAssetsManager.getProfileString(ini, "LT", "var", "0"));
		assertEquals("a=b", Cocos2dxAssetsManager.getProfileString(ini, "LT", "name", "0"));
		// An unknown section gives the default.
		assertEquals("0", Cocos2dxAssetsManager.getProfileString(ini, "XX", "var", "0"));
		assertTrue(Cocos2dxAssetsManager.setProfileString(ini, "LT", "var", "4"));
		assertEquals("4", Cocos2dxAssetsManager.getProfileString(ini, "LT", "var", "0"));
		assertEquals("a=b", Cocos2dxAssetsManager.getProfileString(ini, "LT", "name", "0"));
		// Setting a key not present returns false rather than adding it.
		assertFalse(Cocos2dxAssetsManager.setProfileString(ini, "LT", "none", "1"));
	}

	@Test
	public void theListSplitsPathsAndRefusesOnesOutsideTheResourcesFolder() throws Exception {
		UpdateActivity a = unstarted();
		UpdateCheckFile check = new UpdateCheckFile(a);
		// A backslash is taken as a folder separator.
		check.setDownLoadFileName("a\\b.png");
		assertEquals("b.png", check.getFileName());
		assertEquals(PathAndUrl.RESOURCES_PATH + "a/", check.getSaveDir());

		// The list is version 3; ../outside.txt would leave the resources folder and is refused,
		// so in/f.txt is the first file to fetch.
		write(res(UpdateCheckFile.ResList_Ver_File), "3\n../outside.txt\nin/f.txt\n".getBytes());
		UpdateActivity.ServerResUrl = "http://127.0.0.1:80/";
		assertEquals(UpdateCheckFile.CHECK_DOWN, check.doCheck());
		// The address is ServerResUrl + "Resources/" + version + "/" + path.
		assertEquals("http://127.0.0.1:80/Resources/3/in/f.txt", check.getAD().getDownloadAddress());
		assertEquals(PathAndUrl.RESOURCES_PATH + "in/", check.getSaveDir());
		write(res("in/f.txt"), new byte[1]);
		// Once the file exists the check passes.
		assertEquals(UpdateCheckFile.CHECK_OK, check.doCheck());
	}

	@Test
	public void requestsCarryTheDeviceAndChannelFields() throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		Utils.combineBasicInfo(RuntimeEnvironment.getApplication(), "7", form);
		// The memory figure varies between runs, so it is masked before the whole list is
		// compared.
		assertEquals("[operator=, uid=7, IMEI, IMSI, counrty=" + Locale.getDefault().getCountry() + ", language=" + Locale.getDefault().getLanguage()
				+ ", sdcard=true, screenType=320*470*1.0, androidVersion=35, androidId, phoneModel=robolectric, memory=N, netstate=MOBILE2null,"
				+ " apkVersion=1.0, channelId=1001, gameId=500001, cpId=20001, promoterId=0]", form.toString().replaceAll("memory=\\d+", "memory=N"));
		assertEquals("&screenType=320*470*1.0&operator=CMCC&language=" + Locale.getDefault().getLanguage() + "&country=" + Locale.getDefault().getCountry()
				+ "&IMSI=&IMEI=&imsi=&imei=&channelId=1001&androidId=null&netstate=MOBILE",
				new Cocos2dxPhoneManager(RuntimeEnvironment.getApplication()).getConfigUrl());
	}
}
