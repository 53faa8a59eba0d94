/*
 * Copies files packaged in the APK's assets into PathAndUrl.RESOURCES_PATH, and reads or rewrites
 * keys in ini files. relase2mnt binds an UpdateActivity and copies each path listed in assets.txt,
 * reporting through UpdateActivity's postMsg: Progress with a file name and percentage after each
 * file, and ErrorAndRetry or DiskFull on failure. releaseTomnt with copyfile instead walks the
 * whole asset tree, and getAllFileLen counts that tree in a similar walk. Both copies stop and
 * return false once UpdateActivity's main loop is absent or finished. getProfileString and
 * setProfileString work on a key inside a [section].
 */
package org.lt.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cocos2dxAssetsManager {
	
	private static String startpath = PathAndUrl.RESOURCES_PATH;
	private static String topath = PathAndUrl.RESOURCES_PATH;
	/**
	 * Set only by relase2mnt and cast to UpdateActivity for messages and the stop check, so
	 * releaseTomnt works only after relase2mnt has set it to an UpdateActivity.
	 */
	Context activity;
	/**
	 * allFileLen and relCount are static, so they are shared by every instance and persist across
	 * runs within the process.
	 */
	private static int allFileLen = 0;
	private static int relCount = 0;
	/**
	 * Counts files copied by copyfile in the current releaseTomnt run; it is reset there before
	 * the walk.
	 */
	private int copyCount = 0;
	
	private Context mContext = null;
	
	public Cocos2dxAssetsManager(Context context) {
		mContext = context;
	}
	
	public int getVerCode(Context context) {
		// Gives -1 when the package is not found; the package name comes from the argument, while
		// the package manager comes from mContext.
		int verCode = -1;
		try {
			verCode = mContext.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("debug", e.getMessage());
		}

		return verCode;
	}
	
	
	public boolean relase2mnt(Context context) {
		// Resets the shared percentage before copying; what gets copied is decided by assets.txt,
		// not by the asset tree.
		relCount = 0;
		activity = context;
		return wr2AssetsByini();
	}
	
	public boolean releaseTomnt(String path) {
		
		//获取assets 目录下的所有的文件及目录名
		 String[] files = null;
		try {
			files = mContext.getAssets().list("");
			
		} catch (IOException e) {
			((UpdateActivity)activity).postMsg(GeneralHandler.DiskFull);
			e.printStackTrace();
			return false;
		}
		
		//不存在，创建多层目录
		File file = new File(startpath);
		// startpath and topath both hold RESOURCES_PATH, so this creates the copy target.
		if (!file.exists()) {
			file.mkdirs();
		}
		
		boolean issuc = false;
		copyCount = 0;
		try {
			issuc = copyfile(files, topath, null);
		} catch (IOException e) {
			((UpdateActivity)activity).postMsg(GeneralHandler.DiskFull);
			e.printStackTrace();
		}
		return issuc;
	}
	
	private boolean copyfile(String[] files, String dir, String assetPath) throws IOException {
		for (int i = 0; i < files.length; i++) {
			String nextpath = null;
			if (assetPath == null) {
				nextpath = files[i];
			} else {
				nextpath = assetPath + "/" + files[i];
			}
			if (nextpath.equals("")) continue;
			// Asset paths map one-to-one under dir, so asset 'res/a.png' goes to dir +
			// 'res/a.png'.
			String destPath = dir + nextpath;
			File destFile = new File(destPath);
			//判断是否是文件还是文件夹
			if (nextpath.replace("pvr.ccz", "").contains(".")) {
				destFile.createNewFile();
				OutputStream out = new FileOutputStream(destFile);
				InputStream is = readFromAssets(nextpath);
				write2OutPutStrem(out, is);
				out.close();
				is.close();
				copyCount++;
				if (((UpdateActivity)activity).getMainloop() == null
						|| ((UpdateActivity)activity).getMainloop().getIsFinish()) {
					return false;
				}
				// Progress counts the files copied in all folders so far, assumes 1580 files in total
				// and is capped at 100. For example, 790 copied gives 50.
				relCount = copyCount * 100 / 1580;	
				if( relCount > 100 ) {
					relCount = 100;
				}
				String[] msg = {destFile.getName(), String.valueOf(relCount)};
				((UpdateActivity)activity).postMsg(GeneralHandler.Progress, msg);
			} else {
				//不存在，创建多层目录
				destFile.mkdirs();
				// Children are listed by their path relative to the asset root and recursed with
				// the same dir.
				String[] childFiles = mContext.getAssets().list(nextpath);
				// A copy abandoned inside the folder ends this one too.
				if (!copyfile(childFiles, dir, nextpath)) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * 获得文件的总数
	 * @return
	 */
	public int getAllFileLen() {
		// A listing failure is swallowed, giving the count reached so far.
		allFileLen = 0;
		try {
			//获取assets 目录下的所有的文件及目录名
			 String[] files = mContext.getAssets().list("");
			 countAllFileLen(files, startpath, null);
		} catch (IOException e) {
		}
		return allFileLen;
	}
	/**
	 * 计算文件的总数
	 * @param files
	 * @param dir
	 * @param assetPath
	 * @throws IOException
	 */
	private void countAllFileLen(String[] files, String dir, String assetPath) throws IOException {
		for (int i = 0; i < files.length; i++) {
			String nextpath = null;
			if (assetPath == null) {
				nextpath = files[i];
			} else {
				nextpath = assetPath + "/" + files[i];
			}
			String destPath = dir + nextpath;
			// The dot test runs on destPath, which includes dir, not only the asset name.
			if ((destPath.indexOf(".") != -1) && (destPath.indexOf(".") != 0)) {
				allFileLen++;
			} else {
				String[] childFiles = mContext.getAssets().list(nextpath);
				countAllFileLen(childFiles, dir, nextpath);
			}
		}
	}
	/**
	 * 将输入流写入到输出流
	 * @param os
	 * @param is
	 * @throws IOException
	 */
	private void write2OutPutStrem(OutputStream os,InputStream is) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);
		// Reads once into a buffer sized by bis.available() and writes it out; bos is flushed, and
		// closing both streams is left to the caller.
		byte[] buffer = new byte[bis.available()];
		bis.read(buffer);
		BufferedOutputStream bos = new BufferedOutputStream(os);
		bos.write(buffer);
		bos.flush();
	}
	/**
	 * 获取assets指定目录下的文件的输入流
	 * @param path
	 * @return
	 */
	private InputStream readFromAssets(String path) {
		AssetManager am = null;
		InputStream assetsfileinputstream = null;
        try {
        	am = mContext.getAssets();
        	// Returns null, after logging, when assets are unavailable or the path cannot be
        	// opened.
        	if (am != null) {
        		assetsfileinputstream = am.open(path);
        	} else {
        		Log.i("Cocos2dxAssetsManager", "getAssets() == NULL "); 
        	}
        } catch (IOException e) {
        	Log.i("Cocos2dxAssetsManager", "readFromAssets " + path + " Failed");
        }
        return assetsfileinputstream;
    }
	/**
	 * 根据指定的文件拷贝assets里面的指定的文件
	 * @return
	 */
	private boolean wr2AssetsByini() {
		File file = new File(startpath);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		//读取ini文件信息
		InputStream list = readFromAssets("assets.txt");
		// A package without assets.txt ends the release with false and the error dialog.
		if (list == null) {
			((UpdateActivity)activity).postMsg(GeneralHandler.ErrorAndRetry);
			return false;
		}
		InputStreamReader read = null;
		try {
			// assets.txt is decoded as GBK; after the total on the first line, each line is an
			// asset path relative to the assets root.
			read = new InputStreamReader(list,"GBK");
		} catch (UnsupportedEncodingException e1) {
			Log.e("extapk", "assets.txt does't exist!!!");
			e1.printStackTrace();
		}
        BufferedReader bufferedReader = new BufferedReader(read);
         
        try {
        	int copiedCount = 0;
        	String lineTXT = null;
        	lineTXT = bufferedReader.readLine();//第一行为文件的总数
        	if (lineTXT != null) {
        		allFileLen = Integer.parseInt(lineTXT);
        	}
			while ((lineTXT = bufferedReader.readLine()) != null) {
				String fileName = lineTXT.trim();
				// The target is topath + '/' + the listed path, with its parent folders created
				// first; for example, 'res/a.png' lands in the res folder under RESOURCES_PATH.
				File destFile = new File(topath + "/" + fileName);
				File filedir = new File(destFile.getParent());
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				destFile.createNewFile();
				
				OutputStream out = new FileOutputStream(destFile);
				InputStream is = readFromAssets(fileName);
				// A listed asset that is missing aborts the whole release with false and the error
				// dialog. By then the empty target file has already been created.
				if (is == null) {
					Log.i("extapk", "File Name :" + destFile.getName() + "does't exist");
					out.close();
					((UpdateActivity)activity).postMsg(GeneralHandler.ErrorAndRetry);
					return false;
				}
				//写入到本地
				int failedCopies = 0;
				// A failed copy is retried with both streams opened afresh, giving up after 9
				// failures.
				while (true) {
					try {
						write2OutPutStrem(out, is);
						out.close();
						is.close();
						break;
					} catch (IOException e) {
						e.printStackTrace();
						out.close();
						is.close();
						failedCopies++;
						if (failedCopies == 9) {
							Log.i("extapk", "copy " + fileName + " to sdcard error!!!");
							((UpdateActivity)activity).postMsg(GeneralHandler.DiskFull);
							return false;
						}
						out = new FileOutputStream(destFile);
						is = readFromAssets(fileName);
					}
				}
				copiedCount++;
				// Checked after every file, so leaving UpdateActivity stops the copy early.
				if (((UpdateActivity)activity).getMainloop() == null
						|| ((UpdateActivity)activity).getMainloop().getIsFinish()) {
					Log.i("extapk", "updateActivity has finished!!!");
					return false;
				}
				// The percentage uses the count from assets.txt: 30 copied of 120 gives 25, capped
				// at 100 if the list holds more lines than the count.
				relCount = copiedCount * 100 / allFileLen;	
				if( relCount > 100 ) {
					relCount = 100;
				}
				String[] msg = {destFile.getName(), String.valueOf(relCount)};
				((UpdateActivity)activity).postMsg(GeneralHandler.Progress, msg);
			}
		} catch (IOException e) {
			// An I/O error is reported as DiskFull and ends the release with false.
			e.printStackTrace();
			((UpdateActivity)activity).postMsg(GeneralHandler.DiskFull);
			Log.i("extapk", "file operator error!!!");
			return false;
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
			}
		}
		return true;
	}
	
	/*-----------------以下内容是处理ini文件-----------------------------*/
	
	//删除文件
	private void deleteFile(File file) {
		// Deletes a folder's contents depth first, then the folder itself; a missing file is
		// ignored.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			file.delete(); // 删除文件夹
		}
	}

	public static boolean setProfileString(String filePath, String section,
			String var, String var_value) throws IOException {

		// Unlike setDownUrlString, a key not found in the section returns false and leaves the
		// file untouched; the file must already exist.
		boolean flag = false;
		boolean isInSection = false;

		BufferedReader br = new BufferedReader(new FileReader(filePath));
		// 内容缓存
		String fileContent = "";

		try {
			while (true) {
				String allLine = br.readLine();
				if (allLine == null) {
					break;
				} else {
					allLine = allLine.trim();
				}

				String strLine = allLine;

				// The section name is inserted into the regex unescaped, so any regex
				// metacharacters in it change what matches. Any section header sets isInSection
				// to whether it is the requested section.
				Pattern p = Pattern.compile("\\[.*\\]");
				Matcher m = p.matcher(strLine);
				if (m.matches()) {
					Pattern p1 = Pattern.compile("\\[" + section + "\\]");
					Matcher m1 = p1.matcher(strLine);
					if (m1.matches()) {
						isInSection = true;
					} else {
						isInSection = false;
					}
				}

				// Lines before the match are kept trimmed, lines after it are copied as read, and
				// all of them end in CRLF.
				if (isInSection) {
					String key = null;
					strLine = strLine.trim();

					String[] data = strLine.split("=");
					// The key is the text before the first '='; a line without '=' counts as a
					// whole, so a bare key line is replaced too.
					key = data[0].trim();

					// The first matching key in the section is rewritten as "key = value ", and
					// everything after it is copied unchanged.
					if (key.equalsIgnoreCase(var)) {// 相等情况
						String newLine = key + " = " + var_value + " ";
						fileContent += newLine + "\r\n";

						// 文件内容读取写入缓存
						while (true) {
							allLine = br.readLine();
							if (allLine == null) {
								br.close();
								// 更新数据写入文件
								BufferedWriter fw = new BufferedWriter(
										new FileWriter(filePath, false));
								fw.write(fileContent);
								fw.flush();
								fw.close();
								flag = true; // 已更新
								return flag;
							}
							fileContent += allLine + "\r\n";
						}
					} else {
						// 此时的字段没有对应的字段
						fileContent += allLine + "\r\n";
					}
				} else {
					// 此时的字段没有对应的字段
					fileContent += allLine + "\r\n";
				}
			}
		} catch (IOException ex) {
			throw ex;
		} finally {
			br.close();
		}
		return flag;
	}
	
	public static String getProfileString(String filePath, String section,
			String var, String defaultValue) throws IOException {
		// Returns the value of var in section, or defaultValue when the key or section is absent;
		// ';' comments are not stripped here.
		String value = defaultValue;
		BufferedReader br = new BufferedReader(new FileReader(filePath));

		try {
			boolean isInSection = false;
			while (true) {
				String strLine = br.readLine();
				if (strLine == null) {
					break;
				}

				strLine = strLine.trim();

				Pattern p = Pattern.compile("\\[.*\\]");
				Matcher m = p.matcher(strLine);
				if (m.matches()) {
					Pattern p1 = Pattern.compile("\\[" + section + "\\]");
					Matcher m1 = p1.matcher(strLine);
					if (m1.matches()) {
						isInSection = true;
					} else {
						isInSection = false;
					}
				}

				if (isInSection) {

					strLine = strLine.trim();
					String[] strArray = strLine.split("=");

					// 'var' alone or 'var=' splits into one part and yields '', not the default.
					if (strArray.length == 1) {
						if (strArray[0].trim().equalsIgnoreCase(var)) {
							value = "";
							break;
						}
					} else if (strArray.length == 2) {

						if (strArray[0].trim().equalsIgnoreCase(var)) {
							value = strArray[1].trim();
							break;
						}
					} else if (strArray.length > 2) {
						// For 'var = a=b' the value is 'a=b', everything after the first '='.
						if (strArray[0].trim().equalsIgnoreCase(var)) {
							value = strLine.substring(
									strLine.indexOf("=") + 1).trim();
							break;
						}
					}
				}

			}
		} finally {
			br.close();
		}
		return value;
	}
	/**
	 * 根据情况判断版本是否需要更新
	 * {@code true} update
	 * {@code false}
	 * @return
	 */
	private boolean is2Upadate(){
		// Needs an update unless version.ini holds [LT] var equal to the installed versionCode;
		// for example, var = 12 with versionCode 12 gives false. A read failure keeps true, and
		// activity must already be set.
		boolean needUpdate = true;
		
		File startF = new File(startpath);
		
		if (startF.exists()) {
			File inifile = new File(startpath+"version.ini");
			if (inifile.exists()) {
				String versionText = Integer.toString(getVerCode(activity));
				try {
					if (getProfileString(startpath + "version.ini", "LT", "var", "0").equals(versionText)) {
					
						needUpdate = false;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return needUpdate;
	}

	
	
}
