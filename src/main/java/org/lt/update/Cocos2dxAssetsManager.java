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
	Context activity;
	/**
	 * allfielen and relCount are static, so they are shared by every instance and persist across
	 * runs within the process.
	 */
	private static int allfielen = 0;
	private static int relCount = 0;
	private int copyCount = 0;
	
	private Context paracontext = null;
	
	public Cocos2dxAssetsManager(Context context) {
		paracontext = context;
	}
	
	public int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = paracontext.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("debug", e.getMessage());
		}

		return verCode;
	}
	
	
	public boolean relase2mnt(Context context) {
		relCount = 0;
		activity = context;
		// relCount is reset before each release so progress starts at 0.
		return wr2AssetsByini();
	}
	
	public boolean releaseTomnt(String path) {
		
		//获取assets 目录下的所有的文件及目录名
		 String[] files = null;
		try {
			files = paracontext.getAssets().list("");
			
		} catch (IOException e) {
			((UpdateActivity)activity).postMsg(GeneralHandler.DiskFull);
			e.printStackTrace();
			return false;
		}
		
		//不存在，创建多层目录
		File file = new File(startpath);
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
	
	private boolean copyfile(String[] files, String dir, String assertpath) throws IOException {
		for (int i = 0; i < files.length; i++) {
			String nextpath = null;
			if (assertpath == null) {
				nextpath = files[i];
			} else {
				nextpath = assertpath + "/" + files[i];
			}
			// Empty names are skipped; an empty path would otherwise resolve to the destination
			// directory itself.
			if (nextpath.equals("")) continue;
			String isdir = dir + nextpath;
			File isfile = new File(isdir);
			//判断是否是文件还是文件夹
			if (nextpath.replace("pvr.ccz", "").contains(".")) {
				isfile.createNewFile();
				OutputStream out = new FileOutputStream(isfile);
				InputStream is = readFromAssets(nextpath);
				write2OutPutStrem(out, is);
				out.close();
				is.close();
				copyCount++;
				// The copy is abandoned, returning false, once the update loop is gone or
				// finished.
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
				String[] msg = {isfile.getName(), String.valueOf(relCount)};
				((UpdateActivity)activity).postMsg(GeneralHandler.Progress, msg);
			} else {
				//不存在，创建多层目录
				isfile.mkdirs();
				String[] files1 = paracontext.getAssets().list(nextpath);
				// A copy abandoned inside the folder ends this one too.
				if (!copyfile(files1, dir, nextpath)) {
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
	public int getAllFileLlen() {
		allfielen = 0;
		try {
			//获取assets 目录下的所有的文件及目录名
			 String[] files = paracontext.getAssets().list("");
			 countAllFileLen(files, startpath, null);
		} catch (IOException e) {
		}
		return allfielen;
	}
	/**
	 * 计算文件的总数
	 * @param files
	 * @param dir
	 * @param assertpath
	 * @throws IOException
	 */
	private void countAllFileLen(String[] files, String dir, String assertpath) throws IOException {
		for (int i = 0; i < files.length; i++) {
			String nextpath = null;
			if (assertpath == null) {
				nextpath = files[i];
			} else {
				nextpath = assertpath + "/" + files[i];
			}
			String isdir = dir + nextpath;
			// An entry counts as a file if its path contains a dot anywhere but at position 0. The
			// dir prefix is part of the tested string.
			if ((isdir.indexOf(".") != -1) && (isdir.indexOf(".") != 0)) {
				allfielen++;
			} else {
				String[] files1 = paracontext.getAssets().list(nextpath);
				countAllFileLen(files1, dir, nextpath);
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
		// The whole asset is read in one call sized by available(), so this relies on available()
		// reporting the full remaining length of an asset stream.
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
        	am = paracontext.getAssets();
        	if (am != null) {
        		assetsfileinputstream = am.open(path);
        	} else {
        		Log.i("Cocos2dxAssetsManager", "getAssets() == NULL "); 
        	}
        } catch (IOException e) {
        	Log.i("Cocos2dxAssetsManager", "readFromAssets " + path + " Failed");
        }
        // Returns null when the asset is missing or cannot be opened; callers have to check for
        // it.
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
			read = new InputStreamReader(list,"GBK");
		} catch (UnsupportedEncodingException e1) {
			Log.e("extapk", "assets.txt does't exist!!!");
			e1.printStackTrace();
		}
        BufferedReader bufferedReader = new BufferedReader(read);
         
        try {
        	int condex = 0;
        	String lineTXT = null;
        	// The first line of assets.txt holds the file count used as the progress denominator.
        	// Each later line is one asset path to copy.
        	lineTXT = bufferedReader.readLine();//第一行为文件的总数
        	if (lineTXT != null) {
        		allfielen = Integer.parseInt(lineTXT);
        	}
			while ((lineTXT = bufferedReader.readLine()) != null) {
				String fileName = lineTXT.toString().trim();
				File isfile = new File(topath + "/" + fileName);
				File filedir = new File(isfile.getParent());
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				isfile.createNewFile();
				
				OutputStream out = new FileOutputStream(isfile);
				InputStream is = readFromAssets(lineTXT.toString().trim());
				// A listed asset that is missing aborts the whole release with false and the error
				// dialog. By then the empty target file has already been created.
				if (is == null) {
					Log.i("extapk", "File Name :" + isfile.getName() + "does't exist");
					out.close();
					((UpdateActivity)activity).postMsg(GeneralHandler.ErrorAndRetry);
					return false;
				}
				//写入到本地
				int curlen = 0;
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
						curlen++;
						if (curlen == 9) {
							Log.i("extapk", "copy " + fileName + " to sdcard error!!!");
							((UpdateActivity)activity).postMsg(GeneralHandler.DiskFull);
							return false;
						}
						out = new FileOutputStream(isfile);
						is = readFromAssets(fileName);
					}
				}
				condex++;
				if (((UpdateActivity)activity).getMainloop() == null
						|| ((UpdateActivity)activity).getMainloop().getIsFinish()) {
					Log.i("extapk", "updateActivity has finished!!!");
					return false;
				}
				// Progress is a percentage of the count on the first line. It is capped at 100
				// when the list holds more entries than that count.
				relCount = condex * 100 / allfielen;	
				if( relCount > 100 ) {
					relCount = 100;
				}
				String[] msg = {isfile.getName(), String.valueOf(relCount)};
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

				if (isInSection) {
					String getVar = null;
					strLine = strLine.trim();

					String[] data = strLine.split("=");
					getVar = data[0].trim();

					// The first matching key in the section is rewritten as "key = value ", and
					// everything after it is copied unchanged.
					if (getVar.equalsIgnoreCase(var)) {// 相等情况
						String newLine = getVar + " = " + var_value + " ";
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
		// Returns false without writing anything when the key is never found, so the file is left
		// as it was.
		return flag;
	}
	
	public static String getProfileString(String filePath, String section,
			String var, String defaultValue) throws IOException {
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

					// A bare key returns "" here, unlike the default kept by getDownUrlString.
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
		boolean needUpdate = true;
		
		File startF = new File(startpath);
		
		if (startF.exists()) {
			File inifile = new File(startpath+"version.ini");
			if (inifile.exists()) {
				String versionText = Integer.toString(getVerCode(activity));
				try {
					// An update is skipped only when version.ini's [LT] var equals the installed
					// versionCode. A missing file or a read error leaves needUpdate true.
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
