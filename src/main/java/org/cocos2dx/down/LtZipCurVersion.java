/*
 * Stores the resource download URL under the key resUrl in downUrl.ini inside
 * PathAndUrl.RESOURCES_PATH, and keeps a zip package name in a static field. checkDownUrl reads
 * the stored URL through getIniCurUrl. When the new URL is non-empty and different, it rewrites
 * the file through writeIniNewUrl. Both file helpers read line by line, cut text after ';' and
 * match keys case-insensitively, and both create the file first if it is missing.
 */
package org.cocos2dx.down;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.lt.update.PathAndUrl;

public final class LtZipCurVersion {
	private static String downUrlName = "downUrl.ini";
	private static String newZipName;
	
	//版本更新地址存储
	public static void writeIniNewUrl(String newUrl) {
    	try {
    		File file = new File(PathAndUrl.RESOURCES_PATH + downUrlName);
    		// Errors from creating or rewriting the file are printed and swallowed, so callers get
    		// no result.
    		if(false==file.exists()){
    			file.createNewFile();
    		}
        	setDownUrlString( PathAndUrl.RESOURCES_PATH + downUrlName, "resUrl", newUrl);
     	} catch (IOException e) {
     		e.printStackTrace();
     	}
     }
	/**
     * 为指定的文件的变量赋值
     * @param filePath  文件名化完整路径
     * @param var       变量的名称
     * @param var_value 变量新的
     * @return          true 更新成功  false 未找到变量，已追加到文件末尾
     */
    private static boolean setDownUrlString(String filePath,String var, String var_value ) throws IOException {
    	
    	// The whole file is rebuilt in memory with CRLF endings and written back over itself; only
    	// the first matching key is replaced.
    	boolean flag = false;
    	BufferedReader br = new BufferedReader(new FileReader(filePath));
    	//内容缓存
    	String fileContent = "";
    	
    	try{
	    	while (true) {	        	
	            String allLine = br.readLine();
	            if (allLine == null) {
	            	//未找到变量，追加到末尾并写入文件
	            	fileContent += var + "=" + var_value + "\r\n";
	            	BufferedWriter fw = new BufferedWriter(new FileWriter(filePath, false));
	            	fw.write(fileContent);
	            	fw.flush();
	            	fw.close();
	                break;
	            } else {
	            	// Lines before the match are kept trimmed, while lines after it are copied as
	            	// read.
	            	allLine = allLine.trim();
	            }
	            
	            //去除注释部分
	        	String strLine = allLine.split(";")[0];
	            // A line without '=' yields the whole line as key, so a bare 'resUrl' line is also
	            // replaced.
	            String[] data = strLine.trim().split("=");
	            String key = data[0].trim();
	            
	            if( key.equalsIgnoreCase(var)){//相等情况
	            	// The new line keeps the key's spelling from the file and drops any ';'
	            	// comment that followed it.
	            	String newLine = key + "=" + var_value;
	            	fileContent += newLine + "\r\n";
	            	
	            	//文件内容读取写入缓存
	            	while (true) {
	            		allLine = br.readLine();
	            		if (allLine == null) {
	            			br.close();
	            			//更新数据写入文件
	            			BufferedWriter fw = new BufferedWriter(new FileWriter(filePath, false));;
	            			fw.write(fileContent);
	            			fw.flush();
	            			fw.close();
	            			flag = true; //已更新
	            			return flag;
	            		}
	            		fileContent += allLine + "\r\n";
	            	}
	            } else {
	            	//此时的字段没有对应的字段
	            	fileContent += allLine + "\r\n";
	            }
	        }
    	}catch(IOException ex) {
    		throw ex;
    	}
    	finally {
    		br.close();
    	}
    	
        return flag;
    }
    
    
    //获取当前版本的url
    public static String getIniCurUrl(){
    	// Gives an empty string when the file cannot be read or holds no resUrl value.
    	String url = "";
    	
    	File file = new File(PathAndUrl.RESOURCES_PATH + downUrlName);
		if(false==file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			url = getDownUrlString( PathAndUrl.RESOURCES_PATH + downUrlName , "resUrl", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	return url;
    }
    
    /**
     * 从指定的文件中读取的变量的值
     * @param filePath      文件名化完整路径
     * @param var           变量
     * @param defaultValue  默认值
     * @return              变量对应的内容，找不到时为默认值
     */
	private static String getDownUrlString( String filePath, String var,String defaultValue ) throws IOException {
		String value = defaultValue;
    	BufferedReader br = new BufferedReader(new FileReader(filePath));    	
    	try{
	    	while (true) {	        	
	            String strLine = br.readLine();
	            if (strLine == null) {
	                break;
	            }
	            
	            //去除注释部分
	            strLine = strLine.trim().split(";")[0].trim();
	            
	            String[] strArray = strLine.split("=");
	            // 'resUrl' and 'resUrl=' both split into one part, because split drops trailing
	            // empty strings; the search then stops with the default.
	            if( strArray.length==1 ){
	            	if( strArray[0].trim().equalsIgnoreCase(var)){
	            		break;
	            	}
	            } else if( strArray.length==2 ) {
	            	if( strArray[0].trim().equalsIgnoreCase(var)){
	            		value = strArray[1].trim();
	            		break;
	            	}
	            } else if( strArray.length>2 ){	            	
	            	 // For 'resUrl = a=b' the value is everything after the first '=', here 'a=b'.
	            	 if( strArray[0].trim().equalsIgnoreCase(var)){
	            		 value = strLine.substring( strLine.indexOf("=")+1).trim(); break;
	            	 }
	            }
	        }
    	 }
    	finally{
    		br.close();
    	}	    	
        return value;
    }
	
    /**
     * 下载地址与本地保存的不同时写入新地址
     */
    public static void checkDownUrl(String downUrl){
    	
    	String urlstr = getIniCurUrl();
    	// An empty downUrl leaves the stored URL as it is.
    	if( (downUrl.length()>0) && (!downUrl.equals(urlstr)) ){
    		
    		//更新url
    		writeIniNewUrl(downUrl);
    	}
    }    
    
    //设置zip包名
    public static void setZipName(String zipName) {
    	newZipName = zipName;
    }
    
    //获取zip包名
    public static String getZipName() {
    	return newZipName;
    }
    
    
}
