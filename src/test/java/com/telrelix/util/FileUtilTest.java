/*
 * Checks FileUtil's size text, URL names, icons, recursive copy, move, delete, hide and search,
 * and its picture and type scans over real files. make builds each tree, with a negative byte
 * count meaning a folder, and tmp gives each test an emptied folder in the cache directory. The
 * type-scan test empties FileType's static maps first, as a fresh process would, because the scans
 * fill them. It builds its files under PathConfig.mSDCardPath and deletes them at the end.
 */
package com.telrelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.SparseArray;

import com.lt.game.sgcards.DeviceTestCase;
import com.lt.game.sgcards.R;
import com.telrelix.config.PathConfig;
import com.telrelix.model.FileType;
import com.telrelix.model.ImageFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FileUtilTest extends DeviceTestCase {

	/**
	 * A negative byte count makes a folder named name; otherwise a file of that many zero bytes,
	 * with parent folders created.
	 */
	public static File make(File parent, String name, int bytes) throws Exception {
		File f = new File(parent, name);
		f.getParentFile().mkdirs();
		if (bytes < 0) {
			f.mkdirs();
		} else {
			FileOutputStream out = new FileOutputStream(f);
			out.write(new byte[bytes]);
			out.close();
		}
		return f;
	}

	private static Set<String> names(Collection<File> files) {
		Set<String> out = new HashSet<String>();
		for (File f : files) {
			out.add(f.getName());
		}
		return out;
	}

	private static Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	/**
	 * Deletes any tree left by an earlier run before recreating the folder, so each test starts
	 * empty.
	 */
	private static File tmp(String name) {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileUtil.deleteFile(dir);
		dir.mkdirs();
		return dir;
	}

	@Test
	public void sizesNamesAndIcons() throws Exception {
		// 1023 stays in bytes; 1536 is 1536/1024 = 1.50 K, shown with two decimals.
		assertEquals("1023 B", FileUtil.getFileSize(1023));
		assertEquals("1.50 K", FileUtil.getFileSize(1536));
		assertEquals("1.00 M", FileUtil.getFileSize(1048576));
		assertEquals("2.50 G", FileUtil.getFileSize(1073741824L * 5 / 2));

		assertEquals("c.apk", FileUtil.getFileNameFromDownloadUrl("http://h/a/b/c.apk"));
		// A URL ending in a slash has no file name, so null is expected.
		assertNull(FileUtil.getFileNameFromDownloadUrl("http://h/a/"));

		Context ctx = RuntimeEnvironment.getApplication();
		File dir = tmp("icons");
		assertEquals(R.drawable.icon_folder, FileUtil.getFileIcon(ctx, make(dir, "d", -1)));
		// The extension matches regardless of case; an unknown or missing extension gets the plain
		// file icon.
		assertEquals(R.drawable.icon_png, FileUtil.getFileIcon(ctx, make(dir, "a.PNG", 1)));
		assertEquals(R.drawable.icon_file, FileUtil.getFileIcon(ctx, make(dir, "a.qqq", 1)));
		assertEquals(R.drawable.icon_file, FileUtil.getFileIcon(ctx, make(dir, "plain", 1)));
		// An apk is expected to give -1 rather than an icon id.
		assertEquals(-1, FileUtil.getFileIcon(ctx, make(dir, "a.apk", 1)));
	}

	@Test
	public void copiesMovesDeletesHidesAndSearchesFolders() throws Exception {
		File dir = tmp("ops");
		File src = make(dir, "src", -1);
		make(src, "sub/key.txt", 7);
		make(src, "keyDir/x.bin", 1);
		make(src, "other.txt", 2);

		File copy = new File(dir, "copy");
		// The copy is recursive: nested files keep their paths and sizes.
		assertTrue(FileUtil.copyFile(src, copy));
		assertEquals(7, new File(copy, "sub/key.txt").length());
		assertTrue(new File(copy, "keyDir/x.bin").isFile());
		File moved = new File(dir, "moved");
		assertTrue(FileUtil.moveFile(copy, moved));
		assertFalse(copy.exists());
		assertEquals(2, new File(moved, "other.txt").length());
		FileUtil.deleteFile(moved);
		assertFalse(moved.exists());

		// a folder is neither copied nor moved into itself, nor a file onto itself
		File inside = new File(src, "sub/again");
		// Moving a folder into its own subfolder must fail and leave the source and its contents
		// as they were.
		assertFalse(FileUtil.moveFile(src, inside));
		assertFalse(inside.exists());
		assertEquals(7, new File(src, "sub/key.txt").length());
		assertFalse(FileUtil.moveFile(new File(src, "other.txt"), new File(src, "other.txt")));
		assertEquals(2, new File(src, "other.txt").length());

		// a tree deeper than the copying thread's stack fails the copy instead of answering true
		// for a part of it
		StringBuilder path = new StringBuilder("deep");
		for (int i = 0; i < 1000; i++) {
			path.append("/d");
		}
		final File deep = new File(dir, "deep");
		final File deepCopy = new File(dir, "deepCopy");
		// The leaf's expected copy path is the leaf path with the deep folder's prefix removed,
		// put under deepCopy.
		File leafCopy = new File(deepCopy, make(dir, path + "/leaf.txt", 1).getPath().substring(deep.getPath().length()));
		final Object[] copied = new Object[1];
		// A thread with a 128 KB stack makes the 1000-level recursion likely to overflow; the test
		// accepts either the overflow error or a complete copy down to the leaf.
		Thread small = new Thread(null, new Runnable() {
			public void run() {
				try {
					copied[0] = FileUtil.copyFile(deep, deepCopy);
				} catch (Throwable e) {
					copied[0] = e;
				}
			}
		}, "copy", 128 * 1024);
		small.start();
		small.join();
		assertTrue(copied[0] instanceof StackOverflowError || leafCopy.exists());

		// a matching folder is listed and searched too
		assertEquals(set("key.txt", "keyDir"), names(FileUtil.search("key", src)));
		List<File> roots = Arrays.asList(new File(src, "other.txt"), new File(src, "sub"), new File(src, "keyDir/x.bin"));
		// A root that is a file is matched by its own name, while a folder root is searched, so
		// x.bin and other.txt do not match key.
		assertEquals(set("key.txt"), names(FileUtil.search("key", roots)));
		// Both other.txt and key.txt contain t; x.bin and the folder names do not.
		assertEquals(set("other.txt", "key.txt"), names(FileUtil.search("t", roots)));

		File other = new File(src, "other.txt");
		// Hiding renames the file with a leading dot; showing strips it again.
		assertTrue(FileUtil.setFileShowOrHide(other, true));
		assertTrue(new File(src, ".other.txt").exists() && !other.exists());
		assertTrue(FileUtil.setFileShowOrHide(new File(src, ".other.txt"), false));
		assertTrue(other.exists());
		// Showing a file that is already shown is expected to answer true.
		assertTrue(FileUtil.setFileShowOrHide(other, false));
	}

	@Test
	public void findsPicturesAndFilesByTag() throws Exception {
		File dir = tmp("pics");
		make(dir, "a.jpg", 1);
		make(dir, ".h.png", 1);
		make(dir, "sub/b.GIF", 1);
		make(dir, "sub/c.txt", 1);
		make(dir, ".hid/d.png", 1);

		// Without the hidden flag both the dotted file and everything under the dotted folder are
		// left out.
		assertEquals(set("a.jpg", "b.GIF"), names(FileUtil.findPicFiles(dir, false)));
		assertEquals(set("a.jpg", "b.GIF", ".h.png", "d.png"), names(FileUtil.findPicFiles(dir, true)));
		// Pictures are grouped by folder: the sub folder's entry is expected first, then the top
		// folder's.
		ArrayList<ImageFileInfo> infos = FileUtil.findImageFiles(dir, false);
		assertEquals(2, infos.size());
		assertEquals(set("b.GIF"), names(infos.get(0).imgs));
		assertEquals(set("a.jpg"), names(infos.get(1).imgs));
		// With hidden files the dotted folder adds a third group.
		assertEquals(3, FileUtil.findImageFiles(dir, true).size());
		// getImageFiles looks only at the given folder, not its subfolders.
		assertEquals(set("a.jpg"), names(FileUtil.getImageFiles(dir, false).imgs));
		assertEquals(set("a.jpg", ".h.png"), names(FileUtil.getImageFiles(dir, true).imgs));

		// The .png and .txt tags match c.txt, .h.png and .hid/d.png, hidden ones included, so 3
		// are counted.
		assertEquals(3, FileUtil.getFileTypeInfos(new ArrayList<String>(Arrays.asList(".png", ".txt")), dir));
		assertEquals(set(".h.png", "d.png"),
				names(FileUtil.getFileByTag(RuntimeEnvironment.getApplication(), new String[] { ".png" }, dir)));
	}

	/** The maps are static: empties them, as a fresh process starts. */
	private static void clearTypeMaps() {
		FileType.names.clear();
		FileType.icons.clear();
		FileType.ids.clear();
		FileType.tags.clear();
	}

	@Test
	public void scansTheCardByFileType() throws Exception {
		// Files go on the card path the scans read, so they show up in the type lists.
		File card = new File(PathConfig.mSDCardPath, "typeScan");
		make(card, "r.pdf", 1);
		make(card, "in/s.zip", 1);
		make(card, "t.wma", 1);
		make(card, "m.mp3", 1);
		make(card, "v.avi", 1);
		make(card, "a.apk", 1);
		make(card, "p.png", 1);
		Context ctx = RuntimeEnvironment.getApplication();

		clearTypeMaps();
		// getTypes is expected to fill five types; each named file must appear under its listed
		// type, such as v.avi under TYEP_AUDIO.
		SparseArray<FileType> some = FileUtil.getTypes(ctx);
		assertEquals(5, some.size());
		FileType.TYPE[] five = { FileType.TYPE.TYEP_AUDIO, FileType.TYPE.TYEP_DOC, FileType.TYPE.TYEP_MP3, FileType.TYPE.TYPE_APK, FileType.TYPE.TYPE_PIC };
		String[] found = { "v.avi", "r.pdf", "t.wma", "a.apk", "p.png" };
		for (int i = 0; i < five.length; i++) {
			assertTrue(names(some.get(FileType.ids.get(five[i])).files).contains(found[i]));
		}

		clearTypeMaps();
		// getFileTypes adds the zip type, six in all, and puts wma and mp3 files together under
		// TYEP_MP3.
		SparseArray<FileType> all = FileUtil.getFileTypes(ctx);
		assertEquals(6, all.size());
		FileType doc = all.get(FileType.ids.get(FileType.TYPE.TYEP_DOC));
		assertTrue(names(doc.files).contains("r.pdf"));
		assertEquals(R.drawable.icon_doc, shadowOf(doc.icon).getCreatedFromResId());
		assertTrue(names(all.get(FileType.ids.get(FileType.TYPE.TYPE_ZIP)).files).contains("s.zip"));
		assertTrue(names(all.get(FileType.ids.get(FileType.TYPE.TYEP_MP3)).files).containsAll(set("t.wma", "m.mp3")));

		// A single-type scan returns only that type's files, with its icon and type set.
		FileType zip = FileUtil.getFileType(ctx, FileType.TYPE.TYPE_ZIP);
		assertTrue(names(zip.files).contains("s.zip") && !names(zip.files).contains("r.pdf"));
		assertEquals(R.drawable.icon_zip, shadowOf(zip.icon).getCreatedFromResId());
		assertEquals(FileType.TYPE.TYPE_ZIP, zip.type);
		// Removes the scan files so they do not remain on the card path.
		FileUtil.deleteFile(card);
	}
}
