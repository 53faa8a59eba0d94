/*
 * Static helpers for a file-manager style app: formatting times and sizes, hiding files by
 * renaming, recursive copy, move and delete, name searches, collecting image files and files by
 * suffix under PathConfig.mSDCardPath, reading APK and installed-package details through
 * PackageManager, and decoding bitmaps. moveFile is built on copyFile followed by deleteFile.
 * getTypes and getFileTypes read FileType's static maps (tags, ids, icons, names) to file each
 * match under an integer id. getPackageStats leaves its result in the static ps field rather than
 * returning it.
 */
package com.telrelix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.SparseArray;

import com.telrelix.config.PathConfig;
import com.telrelix.model.FileType;
import com.telrelix.model.ImageFileInfo;
import com.telrelix.model.SimpleAppInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;

public class FileUtil {
	private static final String TAG = "FileUtil";
	/**
	 * Last PackageStats set by getPackageStats, either from a handler message with what 1 or from
	 * the size observer's stats field; shared by every caller and kept between calls.
	 */
	static PackageStats ps;

	/**
	 * 得到文件的创建时间
	 * 
	 * @param filetime
	 * @return
	 */
	public static String getFileTime(long filetime) {
		// A new formatter is made on each call and uses the default locale and time zone; seconds
		// are dropped.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(new Date(filetime));
	}

	/**
	 * 设置文件是否显示
	 * 
	 * @param file
	 * @param isHide
	 * @return
	 */
	public static boolean setFileShowOrHide(File file, boolean isHide) {
		// Stays true when the name is already in the requested state, so no rename counts as
		// success.
		boolean result = true;
		String name = file.getName();
		if (isHide) {
			if (!name.startsWith(".")) {
				String newName = new String("." + name);
				// Renames inside the same parent, e.g. "a.txt" becomes ".a.txt"; false if renameTo
				// fails.
				result = file.renameTo(new File(file.getParentFile(), newName));
			}
		} else {
			if (name.startsWith(".")) {
				// Only one leading dot is removed, so "..x" becomes ".x" and stays hidden.
				String newName = new String(name.substring(1));
				result = file.renameTo(new File(file.getParentFile(), newName));
			}
		}
		return result;
	}

	/**
	 * 返回文件大小类型B\K\M\G
	 * 
	 * @param filesize
	 * @return
	 */
	public static String getFileSize(long filesize) {
		// "#.00" always gives two decimals: 1536 bytes is 1.5 K, printed "1.50 K", and 1048576
		// bytes prints "1.00 M"; anything under 1024, including negative values, is printed as a
		// plain byte count.
		DecimalFormat df = new DecimalFormat("#.00");
		StringBuffer mstrbuf = new StringBuffer();
		if (filesize < 1024) {
			mstrbuf.append(filesize);
			mstrbuf.append(" B");
		} else if (filesize < 1048576) {
			mstrbuf.append(df.format((double) filesize / 1024));
			mstrbuf.append(" K");
		} else if (filesize < 1073741824) {
			mstrbuf.append(df.format((double) filesize / 1048576));
			mstrbuf.append(" M");
		} else {
			mstrbuf.append(df.format((double) filesize / 1073741824));
			mstrbuf.append(" G");
		}
		return mstrbuf.toString();
	}

	/**
	 * 把文件夹和文件从src复制到tar下
	 * 
	 * @param src
	 * @param tar
	 * @return
	 */
	public static boolean copyFile(File src, File tar) throws Exception {
		// A target that is src itself or lies inside it is refused: the copy would overwrite its
		// source, or copy itself again, level after level.
		if ((tar.getCanonicalPath() + File.separator).startsWith(src.getCanonicalPath() + File.separator)) {
			// Appending the separator to both paths keeps a sibling such as /sd/ab from matching
			// src /sd/a, while a tar equal to src still matches.
			return false;
		}
		// A file is copied in 8 KB chunks until read returns -1; tar is created or truncated.
		if (src.isFile()) {
			// 创建输入输出流对象
			InputStream is = new FileInputStream(src);
			OutputStream op = new FileOutputStream(tar);
			// 创建带缓冲的输入输出流对象
			BufferedInputStream bis = new BufferedInputStream(is);
			BufferedOutputStream bos = new BufferedOutputStream(op);
			// 定义一个缓冲字节数组对象
			byte[] buffer = new byte[8192];
			int len = bis.read(buffer);
			while (len != -1) {
				bos.write(buffer, 0, len);
				len = bis.read(buffer);
			}
			bis.close();
			bos.close();
		}

		// 判断是否是文件夹
		if (src.isDirectory()) {
			// 获取文件夹下面的文件列表
			File[] f = src.listFiles();
			// 创建目标文件夹
			tar.mkdir();
			// Each child is copied into tar under its own name, recursing to any depth; mkdir's
			// result is not checked, so an existing tar directory is reused.
			for (int i = 0; i < f.length; i++) {
				try {
					// A StackOverflowError on one child is logged and thrown on, so a partial copy
					// does not return true.
					copyFile(f[i].getAbsoluteFile(),
							new File(tar.getAbsoluteFile() + File.separator
									+ f[i].getName()));
				} catch (StackOverflowError e) {
					Log.d("FileUtil", "f[i].getAbsoluteFile():"
							+ f[i].getAbsoluteFile());
					Log.d("FileUtil",
							"tar.getAbsoluteFile() + File.separator + f[i].getName()"
									+ tar.getAbsoluteFile() + File.separator
									+ f[i].getName());
					throw e;
				}
			}
			return true;
		}
		// A src that is neither a file nor a directory, such as a missing path, copies nothing and
		// still returns true.
		return true;
	}

	/**
	 * 遍历文件夹
	 * 
	 * @param src
	 * @return
	 */
	public static List<File> search(String searchKey, File src) {
		// Depth-first; the key is a case-sensitive substring of the name, and a matching directory
		// is added before its contents; an empty key matches every entry because indexOf("") is 0.
		List<File> searchResult = new ArrayList<File>();
		// 创建一个存储src下文件的数组对象
		File[] list = src.listFiles();
		// 判断list里面是否有文件内容，若有，则遍历并添加到结果集合内
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				File file = list[i];
				// 判断list（i）是否是文件，若是则加入结果集合
				if (file.isFile()) {
					if (file.getName().indexOf(searchKey) != -1) {
						searchResult.add(file);
					}
				} else if (file.isDirectory()) {
					if (file.getName().indexOf(searchKey) != -1) {
						searchResult.add(file);
					}
					// 如果是文件夹，则递归，遍历
					List<File> subResult = search(searchKey, file);
					for (File f : subResult) {
						searchResult.add(f);
					}
				}
			}
		}
		return searchResult;
	}

	/**
	 * 从sd卡的一个或多个文件夹包含子文件寻找符合个关键字的文件
	 * 
	 * @param searchKey
	 * @param src
	 * @return
	 */
	public static List<File> search(String searchKey, List<File> src) {
		List<File> searchResult = new ArrayList<File>();
		// A null list gives an empty result. A file entry is tested on its own name; a directory
		// entry is not tested itself, only its contents.
		for (int i = 0; src != null && i < src.size(); i++) {
			File mFile = src.get(i);
			if (mFile.isFile() && mFile.getName().contains(searchKey)) {
				searchResult.add(mFile);
			} else {
				// 创建一个存储src下文件的数组对象
				File[] list = src.get(i).listFiles();
				// 判断list里面是否有文件内容，若有，则遍历并添加到结果集合内
				if (list != null) {
					for (int j = 0; j < list.length; j++) {
						File file = list[j];
						// 判断list（i）是否是文件，若是则加入结果集合
						if (file.isFile()) {
							if (file.getName().indexOf(searchKey) != -1) {
								searchResult.add(file);
							}
						} else if (file.isDirectory()) {
							if (file.getName().indexOf(searchKey) != -1) {
								searchResult.add(file);
							}
							// 如果是文件夹，则递归，遍历
							List<File> subResult = search(searchKey, file);
							for (File f : subResult) {
								searchResult.add(f);
							}
						}
					}
				}
			}

		}
		return searchResult;
	}

	/**
	 * 通过apk获得apk信息
	 * 
	 * @param files
	 * @return
	 */
	public static ArrayList<SimpleAppInfo> getAppInfo(Context context,
			List<File> files) {
		ArrayList<SimpleAppInfo> infos = new ArrayList<SimpleAppInfo>();
		SimpleAppInfo appInfo;
		// Each file is parsed as an APK archive; if parsing fails, getPackageArchiveInfo returns
		// null, the following dereference throws, and the catch logs it and skips that file.
		for (int i = 0; i < files.size(); i++) {
			try {
				File file = files.get(i);
				appInfo = new SimpleAppInfo();
				PackageManager mPackageManager = context.getPackageManager();
				PackageInfo info = mPackageManager.getPackageArchiveInfo(
						file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
				appInfo.pkgName = info.packageName;
				appInfo.appName = mPackageManager
						.getApplicationLabel(info.applicationInfo).toString();
				appInfo.appVer = info.versionName;
				// Pointing sourceDir and publicSourceDir at the archive lets loadIcon read
				// resources from the uninstalled APK.
				info.applicationInfo.sourceDir = file.getAbsolutePath();
				info.applicationInfo.publicSourceDir = file.getAbsolutePath();
				appInfo.appIcon = info.applicationInfo
						.loadIcon(mPackageManager);
				appInfo.apkPath = file.getAbsolutePath();
				infos.add(appInfo);
			} catch (Exception ex) {
				Log.printStackTrace(ex);
			}
		}
		return infos;
	}

	/**
	 * 获取手机安装的程序
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<SimpleAppInfo> getInstallAppInfo(Context context) {
		ArrayList<SimpleAppInfo> infos = new ArrayList<SimpleAppInfo>();
		SimpleAppInfo appInfo;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES); // 获取应用程序包的信息。
		for (int i = 0; i < packages.size(); i++) {
			appInfo = new SimpleAppInfo();
			PackageInfo packageInfo = packages.get(i);// 获取一个应用程序信息。
			// Keeps only packages without FLAG_SYSTEM and leaves out this app itself, compared
			// ignoring case.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					&& !packageInfo.packageName
							.equalsIgnoreCase(context.getPackageName())) {
				appInfo.pkgName = packageInfo.packageName;
				appInfo.appName = packageInfo.applicationInfo
						.loadLabel(pm).toString();
				appInfo.appVer = packageInfo.versionName;
				// size is File.length of the data directory entry, which does not add up the files
				// inside it; pkgSize is the length of the APK file. Both go through
				// getFileSize(long).
				appInfo.size = FileUtil
						.getFileSize(new File(
								packageInfo.applicationInfo.dataDir)
								.length());
				appInfo.pkgSize = FileUtil
						.getFileSize(new File(
								packageInfo.applicationInfo.sourceDir)
								.length());
				appInfo.appIcon = packageInfo.applicationInfo.loadIcon(pm);
				infos.add(appInfo);
			}
		}
		return infos;
	}

	/**
	 * 获取包名的信息
	 */
	public static void getPackageStats(Context context, String packageName) {
		// Loads classes from the Settings package through its class loader, sets its private mPm
		// and mHandler, builds the size observer with arguments (maObject, 1), calls invokeGetSize
		// twice, each time with a fresh latch of count 1, and then reads the observer's stats
		// field. Any of the caught reflection or lookup failures is printed and leaves ps
		// unchanged.
		Class<?> pkgNameClass = null;
		Context settingsContext = null;
		try {
			settingsContext = context.createPackageContext("com.android.settings",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

			String APN_CLASS_STRING = "com.android.settings.ApplicationPkgName";
			pkgNameClass = Class.forName(APN_CLASS_STRING, true,
					settingsContext.getClassLoader());
			Object maObject = pkgNameClass.newInstance();

			Field f_mPm = pkgNameClass.getDeclaredField("mPm");
			f_mPm.setAccessible(true);
			f_mPm.set(maObject, settingsContext.getPackageManager());
			Field f_mHandler = pkgNameClass.getDeclaredField("mHandler");
			f_mHandler.setAccessible(true);
			// new Handler() binds to the calling thread's Looper, so the call needs a thread that
			// has one; messages with what 1 store the "ApplicationPackageStats" parcelable in ps.
			f_mHandler.set(maObject, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						ps = (PackageStats) msg.getData().getParcelable(
								"ApplicationPackageStats");
					}
				}
			});

			String SIZE_OBSERVER_STRING = "com.android.settings.ManageApplications$SizeObserver";
			Class<?> soObserver = Class.forName(SIZE_OBSERVER_STRING, true,
					settingsContext.getClassLoader());

			// Takes whichever constructor getDeclaredConstructors lists first; that array's order
			// is not specified.
			Constructor<?> soObserverConstructor = soObserver
					.getDeclaredConstructors()[0];
			soObserverConstructor.setAccessible(true);
			Object soObject = soObserverConstructor
					.newInstance(maObject, 1);

			Method m = soObserver.getMethod("invokeGetSize", String.class,
					CountDownLatch.class);
			m.invoke(soObject, packageName, new CountDownLatch(1));

			m = soObserver.getMethod("invokeGetSize", String.class,
					CountDownLatch.class);
			m.invoke(soObject, packageName, new CountDownLatch(1));

			Field f_mStats = soObserver.getDeclaredField("stats");
			f_mStats.setAccessible(true);
			// Overwrites ps with the observer's own stats after the second call, which may be
			// null; only a non-null value is logged.
			ps = (PackageStats) f_mStats.get(soObject);
			if (ps != null) {
				Log.d("packagename", "code size:" + ps.codeSize + " cacheSize:"
						+ ps.cacheSize + " dataSize:" + ps.dataSize);
			}
		} catch (PackageManager.NameNotFoundException mNFE) {
			mNFE.printStackTrace();
		} catch (ClassNotFoundException mCDF) {
			mCDF.printStackTrace();
		} catch (IllegalAccessException mIAE) {
			mIAE.printStackTrace();
		} catch (IllegalArgumentException mIAE) {
			mIAE.printStackTrace();
		} catch (SecurityException mIAE) {
			mIAE.printStackTrace();
		} catch (InstantiationException mIAE) {
			mIAE.printStackTrace();
		} catch (NoSuchFieldException mNSFE) {
			mNSFE.printStackTrace();
		} catch (InvocationTargetException mITE) {
			mITE.printStackTrace();
		} catch (NoSuchMethodException mNSFE) {
			mNSFE.printStackTrace();
		}
	}

	/**
	 * 移动文件
	 * 
	 * @param src
	 * @param tar
	 * @return
	 */
	public static boolean moveFile(File src, File tar) throws Exception {
		boolean result = false;
		// src is deleted only when copyFile returns true: it returns false for a target that is
		// src or lies inside it, and throws when a part cannot be copied.
		if (FileUtil.copyFile(src, tar)) {
			// deleteFile reports nothing, so result is true even if parts of src could not be
			// removed.
			FileUtil.deleteFile(src);
			result = true;
		}
		return result;
	}

	/**
	 * 删除文件
	 * 
	 * @param f
	 */
	public static void deleteFile(File f) {
		// Children go first because File.delete does not remove a non-empty directory; failures
		// are ignored.
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					FileUtil.deleteFile(files[i]);
				}
			}
		}
		f.delete();
	}

	/**
	 * 寻找图片文件路径及该文件夹下所有图片文件
	 * 
	 * @param file
	 * @return
	 */
	public static ArrayList<ImageFileInfo> findImageFiles(File file,
			boolean showHideFile) {
		// Returns one ImageFileInfo for each directory that directly holds at least one image;
		// entries from subdirectories are added before the current directory's.
		ArrayList<ImageFileInfo> files = new ArrayList<ImageFileInfo>();
		String[] suffixes = new String[] { ".jpg", ".jpeg", ".png", ".bmp",
				"gif" };
		ImageFileInfo fileInfo = new ImageFileInfo(file);
		File[] subFiles = file.listFiles();
		for (int i = 0; subFiles != null && i < subFiles.length; i++) {
			File f = subFiles[i];
			// Reduces to "not hidden, or showHideFile": a hidden directory is not searched unless
			// showHideFile is true.
			if (!checkisHide(f) || (checkisHide(f) && showHideFile)) {
				if (f.isFile()) {
					for (int j = 0; j < suffixes.length; j++) {
						// Suffixes are matched against the lowercased name, and the first match
						// ends the loop, so a file is added at most once.
						if (f.getName().toLowerCase().endsWith(suffixes[j])) {
							fileInfo.imgs.add(f);
							break;
						}
					}
				} else if (f.isDirectory()) {
					files.addAll(findImageFiles(f, showHideFile));
				}
			}
		}
		if (fileInfo.imgs.size() > 0) {
			files.add(fileInfo);
		}
		return files;
	}

	public static ArrayList<File> findPicFiles(File file, boolean showHideFile) {
		// Same walk and filter as findImageFiles, but the matching files go into one flat list.
		ArrayList<File> files = new ArrayList<File>();
		String[] suffixes = new String[] { ".jpg", ".jpeg", ".png", ".bmp",
				"gif" };
		File[] subFiles = file.listFiles();
		for (int i = 0; subFiles != null && i < subFiles.length; i++) {
			File f = subFiles[i];
			if (!checkisHide(f) || (checkisHide(f) && showHideFile)) {
				if (f.isFile()) {
					for (int j = 0; j < suffixes.length; j++) {
						if (f.getName().toLowerCase().endsWith(suffixes[j])) {
							files.add(f);
							break;
						}
					}
				} else if (f.isDirectory()) {
					files.addAll(findPicFiles(f, showHideFile));
				}
			}
		}
		return files;
	}

	/**
	 * 验证file是否为隐藏文件
	 * 
	 * @param f
	 * @return true 表示隐藏
	 */
	public static boolean checkisHide(File f) {
		// A file that no longer exists also counts as hidden, so the finders drop it unless hidden
		// files are shown.
		return f.isHidden() || !f.exists() || f.getName().startsWith(".");
	}

	/**
	 * 寻找图片文件路径及该文件夹下所有图片文件
	 * 
	 * @param file
	 * @return
	 */
	@Deprecated
	public static ArrayList<ImageFileInfo> findImageAndFiles(File file) {
		// Looks one level deep with no hidden filter; each image file gets its own entry with
		// hasImage set, and each directory gets an entry holding the directory itself.
		ArrayList<ImageFileInfo> files = new ArrayList<ImageFileInfo>();
		String[] suffixes = new String[] { ".jpg", ".jpeg", ".png", ".bmp",
				"gif" };
		File[] subFiles = file.listFiles();
		for (int i = 0; subFiles != null && i < subFiles.length; i++) {
			File f = subFiles[i];
			ImageFileInfo fileInfo = new ImageFileInfo(f);
			if (f.isFile()) {
				for (int j = 0; j < suffixes.length; j++) {
					if (f.getName().toLowerCase().endsWith(suffixes[j])) {
						fileInfo.imgs.add(f);
						fileInfo.hasImage = true;
						break;
					}
				}
			} else if (f.isDirectory()) {
				fileInfo.imgs.add(f);
			}
			if (fileInfo.imgs.size() > 0) {
				Collections.sort(fileInfo.imgs, new FileComparator());
				Collections.reverse(fileInfo.imgs);
				files.add(fileInfo);
			}
		}
		return files;
	}

	/**
	 * 指定路径下的图片文件
	 * 
	 * @param file
	 * @return
	 */
	public static ImageFileInfo getImageFiles(File file, boolean isShowHideFile) {
		// Looks one level deep and ignores subdirectories; a hidden image is kept only when
		// isShowHideFile is true.
		String[] suffixes = new String[] { ".jpg", ".jpeg", ".png", ".bmp",
				"gif" };
		ImageFileInfo fileInfo = new ImageFileInfo(file);
		File[] subFiles = file.listFiles();
		for (int i = 0; subFiles != null && i < subFiles.length; i++) {
			File f = subFiles[i];
			if (f.isFile()) {
				for (int j = 0; j < suffixes.length; j++) {
					if (f.getName().toLowerCase().endsWith(suffixes[j])) {
						if (isShowHideFile
								|| (!isShowHideFile && !checkisHide(f))) {
							fileInfo.imgs.add(f);
						}
						break;
					}
				}
			}
		}
		return fileInfo;
	}

	/**
	 * 递归查找指定文件类型的数量
	 * 
	 * @param typeNames
	 * @param file
	 * @return
	 */
	public static int getFileTypeInfos(ArrayList<String> typeNames, File file) {
		// Matching is case-sensitive on the name's end, and the early return counts a file once
		// even when several suffixes match, e.g. [".mp3", "3"] with "a.mp3" gives 1.
		int count = 0;
		if (file.isFile()) {
			for (int i = 0; i < typeNames.size(); i++) {
				if (file.getName().endsWith(typeNames.get(i))) {
					count++;
					return count;
				}
			}
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				count += getFileTypeInfos(typeNames, files[i]);
			}
		}
		return count;
	}

	public static ArrayList<File> getFileByTag(Context context, String[] tags,
			File root) {
		ArrayList<File> files = new ArrayList<File>();
		// A root that is itself a matching file comes back as a one-item list; a directory is
		// walked recursively.
		if (root.isFile()) {
			for (int i = 0; i < tags.length; i++) {
				String tag = tags[i];
				if (root.getName().endsWith(tag)) {
					files.add(root);
					return files;
				}
			}
		} else if (root.isDirectory()) {
			File[] subFiles = root.listFiles();
			for (int i = 0; subFiles != null && i < subFiles.length; i++) {
				File f = subFiles[i];
				files.addAll(getFileByTag(context, tags, f));
			}
		}
		return files;
	}

	/**
	 * Each call walks the whole PathConfig.mSDCardPath tree, so getTypes walks it once for each of
	 * its five types.
	 */
	public static FileType getFileType(Context context, FileType.TYPE type) {
		FileType info = new FileType(context);
		String[] tags = FileType.tags.get(type);
		File root = new File(PathConfig.mSDCardPath);
		info.files = getFileByTag(context, tags, root);
		info.icon = context.getResources().getDrawable(
				FileType.icons.get(type));
		info.id = FileType.ids.get(type);
		info.typeName = FileType.names.get(type);
		info.type = type;
		return info;
	}

	public static SparseArray<FileType> getTypes(Context context) {
		SparseArray<FileType> types = new SparseArray<FileType>();
		// A FileType fills the shared maps that the keys below are read from.
		new FileType(context);
		types.put(FileType.ids.get(FileType.TYPE.TYEP_AUDIO),
				getFileType(context, FileType.TYPE.TYEP_AUDIO));
		types.put(FileType.ids.get(FileType.TYPE.TYEP_DOC),
				getFileType(context, FileType.TYPE.TYEP_DOC));
		types.put(FileType.ids.get(FileType.TYPE.TYEP_MP3),
				getFileType(context, FileType.TYPE.TYEP_MP3));
		types.put(FileType.ids.get(FileType.TYPE.TYPE_APK),
				getFileType(context, FileType.TYPE.TYPE_APK));
		types.put(FileType.ids.get(FileType.TYPE.TYPE_PIC),
				getFileType(context, FileType.TYPE.TYPE_PIC));

		return types;
	}

	public static SparseArray<FileType> getFileTypes(Context context) {
		SparseArray<FileType> types = new SparseArray<FileType>();

		FileType.TYPE[] mTypes = FileType.TYPE.values();
		// One slot per TYPE constant, so there must be no more than 20 constants, or the loop
		// throws ArrayIndexOutOfBoundsException.
		FileType[] typeArr = new FileType[20];
		int i = 0;
		for (i = 0; i < mTypes.length; i++) {
			typeArr[i] = new FileType(context, mTypes[i]);
			types.put(FileType.ids.get(mTypes[i]), typeArr[i]);
		}

		// search
		Stack<File> fileCache = new Stack<File>();
		File root = new File(PathConfig.mSDCardPath);
		fileCache.push(root);

		while (!fileCache.isEmpty()) {
			Log.i("debug", "Search");
			File f = fileCache.pop();
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				for (i = 0; files != null && i < files.length; i++) {
					fileCache.push(files[i]);
				}
			} else if (f.isFile()) {
				boolean isSure = false;
				String fileName = f.getName();
				// A file goes to the first type in TYPE order whose suffix matches, and the isSure
				// break stops later types from claiming it too.
				for (i = 0; i < mTypes.length; i++) {
					String[] tags = FileType.tags.get(mTypes[i]);
					Integer id = FileType.ids.get(mTypes[i]);
					// A type with no id in FileType.ids is skipped.
					for (int j = 0; id != null && j < tags.length; j++) {
						String tag = tags[j];
						if (fileName.endsWith(tag)) {
							types.get(id).files.add(f);
							isSure = true;
							break;
						}
					}
					if (isSure)
						break;
				}
			}
		}
		return types;
	}

	/**
	 * 从文件路径里获得图片
	 * 
	 * @param filePath
	 * @return
	 */
	public static Bitmap getBitmapFromFile(String filePath) {
		Bitmap bitmap = null;
		try {
			File f = new File(filePath);
			// Files between 500 KB and 800 KB are decoded with inSampleSize 4 (a quarter of the
			// width and height, so a sixteenth of the pixels), files under 500 KB are decoded at
			// full size, and any other size returns null; e.g. a 600 KB file is sampled down.
			if (f.length() > 500 * 1024 && f.length() < 800 * 1024) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					InputStream is = new FileInputStream(f);

					StringBuffer buff = new StringBuffer();
					int b;

					while ((b = is.read()) != -1)
						buff.append(b);
					is.close();
					buff.toString().getBytes();
					options.inSampleSize = 4;
					return BitmapFactory.decodeFile(filePath, options);
				} catch (Exception e) {
					Log.i(TAG, "" + e.toString());
				}

			} else if (f.length() < 500 * 1024) {
				bitmap = BitmapFactory.decodeFile(filePath);
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError during decoding returns null after asking for garbage
			// collection.
			System.gc();
		}
		return bitmap;
	}

	/**
	 * 获得图片SoftReference
	 * 
	 * @param filePath
	 * @return
	 */
	public static SoftReference<Bitmap> getBitmapReferenceFromFile(
			String filePath) {
		SoftReference<Bitmap> reference = null;
		try {
			// decodeFile returns null for a file it cannot decode, so the reference may wrap null;
			// on OutOfMemoryError the reference itself is null.
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			reference = new SoftReference<Bitmap>(bitmap);
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		return reference;
	}

	// 下载文件名称
	public static String getFileNameFromDownloadUrl(String path) {
		// Takes the text after the last '/'; with no slash lastIndexOf is -1, so the whole string
		// is kept. "dir/a.apk" gives "a.apk", and "dir/" or a blank tail gives null.
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		if (fileName.trim().equals("")) {
			fileName = null;
		}
		return fileName;
	}

	public static String getDirInfo(Context context, File f) {
		// Formats the filesystem size from getFileSize(File) as text, e.g. "1.00 K" when StatFs
		// rejects the path.
		return FileUtil.getFileSize(FileUtil.getFileSize(f));
	}

	public static long getFileSize(File f) {
		// The default of 1024 is returned when StatFs rejects the path. Otherwise the result is
		// the total size of the filesystem holding the path, with the cast to long done before the
		// multiply: 1,000,000 blocks × 4096 = 4,096,000,000, which is past the int range.
		long size = 1024;
		try {
			StatFs statFs = new StatFs(f.getPath());
			size = (long) statFs.getBlockCount() * statFs.getBlockSize();
		} catch (IllegalArgumentException e) {
			// 文件不存在的情况
		}
		return size;
	}

	public static int getFileIcon(Context context, File f) {
		// The drawable name comes from Constant.getFileIcon; null returns -1, and a name with no
		// drawable (id 0) falls back to "icon_file".
		String iconName = Constant.getFileIcon(f);
		if (iconName == null)
			return -1;
		int icon = getResourceId(context, "drawable", iconName);
		if (icon <= 0) {
			icon = getResourceId(context, "drawable", "icon_file");
		}
		return icon;
	}

	public static int getResourceId(Context ctx, String defType, String name) {
		// getIdentifier returns 0 when nothing matches; an exception also leaves 0.
		int id = 0;
		try {
			id = ctx.getResources()
					.getIdentifier(name, defType, ctx.getPackageName());
		} catch (Exception e) {
			Log.e("Norvofen", "Exception: resource is null. type:" + defType
					+ "name:" + name);
		}
		return id;
	}

	public static Drawable getApkIcon(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES);
		// info is null when the archive cannot be parsed, and then no icon is returned.
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			// Pointing the source paths at the archive lets loadIcon read the uninstalled APK;
			// below FROYO the paths are left as the parser set them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				appInfo.sourceDir = path;
				appInfo.publicSourceDir = path;
			}
			return appInfo.loadIcon(pm);
		}
		return null;
	}

}
