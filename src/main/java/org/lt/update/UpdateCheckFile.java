/*
 * Walks the resource list file, gameResourceList, whose first line is a resource version and whose
 * other lines are paths under RESOURCES_PATH, and finds the first file that is not yet on disk.
 * Callers call doCheck repeatedly. On CHECK_DOWN they download the named file using getAD,
 * getSaveDir and getFileName, then call doCheck again, which resumes at the same index. Progress
 * is posted to the activity as it goes.
 */
package org.lt.update;

import com.lt.version.util.Ad;
import com.lt.version.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UpdateCheckFile {

	public static  final String  TAG  = "UpdateCheckFile";
	public static  final String  ResList_Ver_File = "gameResourceList";
	public static  final String  Res_Down_FLODER = "Resources/";
	public static  final int     CHECK_OK = 0;
	public static  final int     CHECK_ERR= 1;
	public static  final int     CHECK_DOWN=2;
	
	/**
	 * Static, so the parsed list and the resume index are shared by all instances and survive from
	 * one doCheck to the next.
	 */
	private static  String             m_cur_res_ver  = null;
    private static   List              m_filename_list= null;
    private static   int               m_cur_index    = 0;
    UpdateActivity  m_context    = null;
    private   String m_down_file_name= null;
    private   String m_down_floder_name= "";

    public UpdateCheckFile(UpdateActivity context) {
		m_context = context;
	}
	
    /**
     * Returns the first line of the list file, or "0" when the file is missing, empty or cannot be
     * read.
     */
    public  static  String  reGetResVersion(){
		String strVer = "0";
	    try {
	    	File f = new File(PathAndUrl.RESOURCES_PATH + ResList_Ver_File);	    	 
		    if(f.exists()){		    	
			    BufferedReader read = new BufferedReader(new FileReader(f));		    			    
			    String s = read.readLine();
			    read.close();
			    if (s != null) {
			    	return s;
			    }		    		    
		    }		    
	    } catch (IOException e) {
			e.printStackTrace();
		}		
		return strVer;
	}
    
    /**
     * A missing list file is itself the first download. Once it exists, it is parsed only once,
     * while the list is still null.
     */
    public int doCheck() {
    	int iRet = 0;
    	String strResListFile= PathAndUrl.RESOURCES_PATH + ResList_Ver_File;
		File file =  new File(strResListFile);
		if (!file.exists()) {
		    //ResList_Ver_File not exist, need download file
			setDownLoadFileName(ResList_Ver_File);
			iRet = CHECK_DOWN;
		} else {
			if (null == m_filename_list) {
				addFile2List();
			}
			iRet = doCheckFileList();
		}
		return(iRet);
    }
        
	/**
	 * If the file is empty, the list stays null, and doCheckFileList then returns CHECK_ERR.
	 */
	private void addFile2List() {
		try {		   
			String strResListFile= PathAndUrl.RESOURCES_PATH + ResList_Ver_File;
			File list_file =  new File(strResListFile);		
			BufferedReader bufferedReader = new BufferedReader(new FileReader(list_file));
		    String line = bufferedReader.readLine();
		    
		    if(line != null) {
		    	m_cur_res_ver = line.trim();
		    	m_filename_list = new ArrayList();
		        while ((line = bufferedReader.readLine()) != null){
		        	m_filename_list.add(line.trim());
		        }
		    }
		    bufferedReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private int doCheckFileList() {
    	if(m_filename_list == null) {
    		return CHECK_ERR;
    	}
    	// m_cur_index is not reset, so each call starts where the last CHECK_DOWN stopped.
    	while(m_cur_index < m_filename_list.size()){
    		String strFileName = (String) m_filename_list.get(m_cur_index);
    		File file = new File(PathAndUrl.RESOURCES_PATH + strFileName);
    		// Entries whose canonical path falls outside the resources folder, such as "../x", are
    		// skipped and never created or downloaded.
    		if (!isInResourcesDir(file)) {
    			m_cur_index++;
    			continue;
    		}
    		
    		File filedir = new File(file.getParent());//建立文件夹
    		if (!filedir.exists()) {
    			filedir.mkdirs();
    		}
    		// With 12 entries and index 3 this gives 3*100/12 = 25; the index stays below the
    		// size, so the value is below 100.
    		int curProgress = m_cur_index*100/m_filename_list.size();
    		if(curProgress>100){
    			curProgress = 100;
    		}
    		String[] msg = {"",String.valueOf(curProgress)};
    		m_context.postMsg(GeneralHandler.Progress, msg);
			
    		if (!file.exists()) {
    		    //File not exist, need download this file
    			setDownLoadFileName(strFileName);
    			// The index is not advanced, so the next call checks this file again after it has
    			// been downloaded.
    			return CHECK_DOWN;
    		}
    		m_cur_index++;
        }
    	return CHECK_OK;
    }
    
    /**
     * The trailing separator stops a sibling such as ".../sanguorx2/a" from matching the base
     * ".../sanguorx".
     */
    static boolean isInResourcesDir(File file) {
    	try {
    		String base = new File(PathAndUrl.RESOURCES_PATH).getCanonicalPath();
    		String target = file.getCanonicalPath();
    		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    	} catch (IOException e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    
    /**
     * "img/ui/a.png" gives folder "img/ui/" and name "a.png". A backslash is used only when there
     * is no forward slash, and the folder part always ends in "/".
     */
    public void setDownLoadFileName(String fileName) {
    	int pos_slash = fileName.lastIndexOf("/");
    	if (pos_slash<0) {
    		pos_slash = fileName.lastIndexOf("\\");
    	}
    	if (pos_slash<0) {
    		m_down_floder_name = "";
    		m_down_file_name = fileName;
    	} else {
    		m_down_floder_name = fileName.substring(0, pos_slash)+ "/";
    		m_down_file_name = fileName.substring(pos_slash+1);
    	}
    }
	
	public Ad  getAD() {
		// For example, version "12" and file "img/ui/a.png" give ServerResUrl +
		// "Resources/12/img/ui/a.png".
		String downUrl = UpdateActivity.ServerResUrl + Res_Down_FLODER + m_cur_res_ver + "/" + m_down_floder_name + m_down_file_name;
		Ad ad = new Ad();
		ad.setIdent(Utils.String2Int("aa"));
		ad.setTitle("check_file");	
		ad.setFileName(m_down_file_name);
		ad.setDownloadAddress(downUrl);
		ad.setSize("1024");
		ad.setVersion("1");
		return ad;
	}
	
	/**
	 * Local save folder that matches the path used in the download URL.
	 */
	public String  getSaveDir() {
		return PathAndUrl.RESOURCES_PATH + m_down_floder_name;
	}
	
	public String  getFileName() {
		return m_down_file_name;
	}
	
}
