/*
 * Drives the head-picture flow the way the native side does: GameEngine.OpenImgFileDialog opens a
 * two-item picker, the chosen item starts a camera or album activity for a result, and the result
 * is fed back to the activity. The single test checks which intent each item starts, and the
 * shrunken picture it expects at the card path. It also checks the path the native callback
 * receives for a camera shot, an album picture, a file that is not a picture, and a media Uri that
 * resolves to nothing. MediaLibrary stands in for the media provider so the camera intent's output
 * Uri can be compared.
 */
package com.lt.game.sgcards;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

/** The head picture that the native side asks for through GameEngine.OpenImgFileDialog. */
public class HeadPictureTest extends DeviceTestCase {

	@Test
	public void takesOrPicksAHeadPictureAndHandsItsPathOn() throws Exception {
		// Registers MediaLibrary under the media authority so Uri lookups and calls against
		// MediaStore reach it instead of failing.
		Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a device decodes no text file
		GameEngine game = Robolectric.buildActivity(GameEngine.class).setup().get();
		File card = new File(Environment.getExternalStorageDirectory(), "image.jpg");
		// Item 0 is the camera; its EXTRA_OUTPUT must be the content Uri MediaLibrary builds for
		// the card path, not a file Uri.
		IntentForResult camera = choose(game, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(MediaLibrary.media(card.getPath()), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Written only after the intent is started, so the activity reads a picture that appears
		// while the camera runs.
		picture(card, 1280, 960); // as the camera writes it
		// Empties the log so the following check sees only the callback that this result causes.
		ShadowLog.clear();
		shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(asList("nativeFileCallBack(" + card + ")"), natives());
		// The 1280x960 shot is expected back at the card path with a width of 320, its longer side
		// scaled down four times.
		assertEquals(320, BitmapFactory.decodeFile(card.getPath()).getWidth());

		IntentForResult album = choose(game, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		assertEquals("image/*", album.intent.getType());
		File photo = new File(game.getCacheDir(), "photo.png");
		picture(photo, 600, 800);
		shadowOf(game).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// An album pick is still handed on as the card path, not the picked file's own path.
		assertEquals(asList("nativeFileCallBack(" + card + ")"), natives());
		// The 600x800 photo's longer side is its height, so the saved copy is expected to be 320
		// high.
		assertEquals(320, BitmapFactory.decodeFile(card.getPath()).getHeight());
		File notes = new File(game.getCacheDir(), "notes.txt");
		new FileOutputStream(notes).close();
		// An empty text file cannot be decoded because invalid image data is disallowed, so its
		// own path is expected in the callback instead of the card.
		shadowOf(game).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		assertEquals(asList("nativeFileCallBack(" + notes + ")"), natives());
		// MediaLibrary's query returns an empty cursor, so this Uri resolves to no file and no
		// callback is expected at all.
		shadowOf(game).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(MediaLibrary.media("/gone.png")));
		assertEquals(asList(), natives());
	}

	/** Opens the picker as the native side does and chooses item which (拍照 0, 相册 1). */
	private static IntentForResult choose(GameEngine game, int which) {
		// Static call, as the native side makes it; idle(0) then lets the posted dialog show.
		GameEngine.OpenImgFileDialog();
		idle(0);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker.isShowing());
		CharSequence[] items = shadowOf(picker).getItems();
		assertEquals("[拍照, 相册]", asList(items).toString());
		shadowOf(picker).clickOnItem(which);
		return shadowOf(game).getNextStartedActivityForResult();
	}

	/**
	 * Writes a blank PNG of the given size so BitmapFactory can decode real dimensions from it.
	 */
	private static void picture(File file, int w, int h) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * The device's media library. Android has it scan the file:// output of a camera intent and
	 * hands the camera the content Uri it answers: here content://media/external/file + the path.
	 */
	public static class MediaLibrary extends ContentProvider {
		/**
		 * Answers any call with the content Uri for the path given as arg, under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, media(arg));
			return out;
		}
		static Uri media(String path) {
			return Uri.parse("content://media/external/file" + path);
		}
		public boolean onCreate() {
			return true;
		}
		/**
		 * Returns an empty cursor with the requested columns, so any lookup finds no row.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return new MatrixCursor(p); // it holds no picture
		}
		public String getType(Uri uri) {
			return null;
		}
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
