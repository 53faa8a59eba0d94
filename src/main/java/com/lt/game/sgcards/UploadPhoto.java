package com.lt.game.sgcards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a head picture small enough to hand to the game.
 */
public class UploadPhoto {

	// 头像最长边的像素
	private static final int HEAD_SIZE = 320;

	/**
	 * Decodes src, scales it down keeping its shape so that its longer side is at most 320 px,
	 * and writes it to dst as JPEG. src and dst may be the same file, as the whole picture is
	 * decoded before dst is opened. Returns false when src can't be decoded or dst written.
	 */
	public static boolean DownsizeImage(String src, String dst) {
		// 先只读尺寸，按2的幂缩小解码，避免大照片占满内存
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills in outWidth and outHeight but returns no bitmap. A size of 0
		// or -1 means src is not a readable image.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		if (longer <= 0) {
			return false;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the sample size only while the decoded longer side stays at least 320, so the
		// result is never below the target. For example, 4000 px stops at 8: 4000/16 = 250 is
		// under 320, so the decode gives about 500 px.
		while (longer / (opts.inSampleSize * 2) >= HEAD_SIZE) {
			opts.inSampleSize *= 2;
		}
		Bitmap bmp = BitmapFactory.decodeFile(src, opts);
		if (bmp == null) {
			return false;
		}

		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if (Math.max(w, h) > HEAD_SIZE) {
			// The power-of-two step can leave the picture above 320, e.g. 500 × 0.64 = 320. max(1,
			// …) keeps a thin strip at least 1 px wide.
			float scale = (float) HEAD_SIZE / Math.max(w, h);
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
			// createScaledBitmap may return the same bitmap, and recycling it would free the one
			// still in use.
			if (scaled != bmp) {
				bmp.recycle();
				bmp = scaled;
			}
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			bmp.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
