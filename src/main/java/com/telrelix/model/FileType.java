/*
 * Maps six file categories to a display name, a drawable resource id, a numeric id and a list of
 * file extensions. Each construction rebuilds these shared static maps by index: position i of
 * TYPE.values() pairs with entry i of showNames, showIcons, showIds and showTags, so those arrays
 * must stay in TYPE order. The two-argument constructor then copies one type's entries into
 * instance fields, and files starts as an empty list for collecting matching files.
 */
package com.telrelix.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.telrelix.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已知文件类型
 * 包括视频、文档、图片、音乐、应用和压缩文件
 *
 */
public class FileType {

	public static enum TYPE {
		TYEP_AUDIO, TYEP_DOC, TYPE_PIC, TYEP_MP3, TYPE_APK, TYPE_ZIP
	}

	private static final String[] PICTUREFLAGS = new String[] { ".bmp", ".png",
			".jpg", ".jpeg" };
	private static final String[] MUSICFLAGS = new String[] { ".mp3", ".wma" };
	private static final String[] AUDIOFLAGS = new String[] { ".avi", ".rmvb" };
	private static final String[] DOCFLAGS = new String[] { ".doc", ".pdf" };
	private static final String[] APKFLAGS = new String[] { ".apk" };
	private static final String[] FILETAGS = new String[] {};
	private static final String[] OTHERTAGS = new String[] {};
	private static final String[] ZIPTAGS = new String[] { ".zip", ".rar" };
	/**
	 * These maps are static and shared by every instance. Each init call overwrites the entries
	 * for all types, and icons takes its resource ids from the latest context.
	 */
	public static final HashMap<TYPE, String> names = new HashMap<TYPE, String>();
	public static final HashMap<TYPE, Integer> icons = new HashMap<TYPE, Integer>();
	public static final HashMap<TYPE, Integer> ids = new HashMap<TYPE, Integer>();
	public static final HashMap<TYPE, String[]> tags = new HashMap<TYPE, String[]>();

	private static final String[] showNames = new String[] { "视频", "文档", "图片",
			"音乐", "APK", "压缩文件" };

	/**
	 * Values 0 to 5 are stored in ids through showIds and follow TYPE ordinal order, so the id of
	 * TYPE_ZIP is 5.
	 */
	private static final int TYEP_AUDIO = 0;
	private static final int TYEP_DOC = 1;
	private static final int TYEP_PIC = 2;
	private static final int TYEP_MP3 = 3;
	private static final int TYPE_APK = 4;
	private static final int TYPE_ZIP = 5;
	private static final int TYPE_OTHER = 7;
	private static final int TYEP_FILE = 6;
	private Context mContext = null;
	/**
	 * Index order must match TYPE, for example index 2 is TYPE_PIC and icon_png. Called from init
	 * after mContext is set, so that the lookups have a context.
	 */
	private int[] showIcons() { return new int[] {
			FileUtil.getResourceId(mContext, "drawable", "icon_flash"),
			FileUtil.getResourceId(mContext, "drawable", "icon_doc"),
			FileUtil.getResourceId(mContext, "drawable", "icon_png"),
			FileUtil.getResourceId(mContext, "drawable", "icon_mp3"),
			FileUtil.getResourceId(mContext, "drawable", "icon_app"),
			FileUtil.getResourceId(mContext, "drawable", "icon_zip"), };
	}
	private static final int[] showIds = new int[] { TYEP_AUDIO, TYEP_DOC,
			TYEP_PIC, TYEP_MP3, TYPE_APK, TYPE_ZIP };
	private static final String[][] showTags = new String[][] { AUDIOFLAGS,
			DOCFLAGS, PICTUREFLAGS, MUSICFLAGS, APKFLAGS, ZIPTAGS };

	public Drawable icon;
	public String typeName;
	public TYPE type;
	public int id;
	public ArrayList<File> files;

	/**
	 * Refreshes the shared maps but leaves icon, typeName, type and id unset.
	 */
	public FileType(Context context) {
		files = new ArrayList<File>();
		init(context);
	}

	public FileType(Context context, TYPE type) {
		// init fills the static maps first, so the first construction can read them too.
		init(context);
		// The Integer unboxes safely only because init has just put an entry for every TYPE.
		this.id = ids.get(type);
		this.icon = context.getResources().getDrawable(icons.get(type));
		this.typeName = names.get(type);
		this.type = type;
		files = new ArrayList<File>();
	}

	private void init(Context context) {
		mContext = context;
		TYPE[] showTypes = TYPE.values();
		int[] showIcons = showIcons();
		// The bound is the TYPE count. A new TYPE constant without matching array entries throws
		// ArrayIndexOutOfBoundsException, which the catch logs, so that type is left out of the
		// maps.
		for (int i = 0; i < showTypes.length; i++) {
			try {
				TYPE type = showTypes[i];
				names.put(type, showNames[i]);
				icons.put(type, showIcons[i]);
				ids.put(type, showIds[i]);
				tags.put(type, showTags[i]);
			} catch (Exception e) {
				Log.i("debug", e.toString());
			}
		}
	}
}
