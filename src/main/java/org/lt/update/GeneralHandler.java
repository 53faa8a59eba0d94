/*
 * Runs on the UI thread and turns message codes from the update logic into screen changes on the
 * current UpdateActivity. Stage codes reset the title, the progress bar and the progress text.
 * Error codes stop the update logic before showing a notice. Progress, Install, ZipBroken and
 * ResourceDownQuery read their arguments from the "ltmessage" string array in the message bundle.
 */
package org.lt.update;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.util.FileUtil;
import com.lt.game.sgcards.GameEngine;
import com.lt.version.util.AndroidOSUtil;

import java.io.File;

public class GeneralHandler extends Handler {
	
	/**
	 * Static, so every message is applied to whichever activity was bound last, not the one that
	 * existed when the handler was made.
	 */
	private static UpdateActivity activity = null;
	private static GeneralHandler mHandler = null;
	
    public static final int CheckApkVersion = 0 ;
    public static final int ReleaseAssets   = 1 ;
    public static final int CheckResource   = 2 ;
    public static final int ReleaseResource = 3 ;
    public static final int DiskFull        = 4 ;
    public static final int NoSDcard        = 5 ;
    public static final int NetworkError    = 6 ;
    public static final int NoNetWork       = 7 ;
    public static final int Progress        = 8 ;
    public static final int StartGame       = 9 ;
    public static final int Install         = 10;
    public static final int Downloading     = 11;
    public static final int ZipBroken       = 12; //zip后缀文件异常
    public static final int NetworkErrorWait = 13;
    public static final int ErrorAndRetry   = 14;
    public static final int ResourceCheck   = 15;
    public static final int ResourceDownQuery = 16;

	private GeneralHandler(UpdateActivity act) {
		setActivity(act);
	}

    /**
     * Creates at most one handler, but rebinds the activity on every call, so a recreated
     * UpdateActivity takes over the existing handler.
     */
    static GeneralHandler getHandler(UpdateActivity act){
        if(mHandler==null){
            mHandler  = new GeneralHandler(act);
        }
        setActivity(act);
        return mHandler;       
    }

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
        switch (msg.what) {			
		case CheckApkVersion:
			getActivity().titleView.setText(FileUtil.getResourceId(
					getActivity(),"string", "check_apk"));
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
			
		case ReleaseAssets:
			getActivity().titleView.setText(FileUtil.getResourceId(
					getActivity(),"string", "extract_apk"));
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
			
		case CheckResource:
			getActivity().titleView.setText(FileUtil.getResourceId(
					getActivity(),"string", "check_res"));
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;

		case ReleaseResource:			
			getActivity().titleView.setText(FileUtil.getResourceId(
					getActivity(),"string", "extract_res"));
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
				
		// Each error case calls stopLogic first, so the update logic stops before the notice
		// appears.
		case DiskFull:
			getActivity().stopLogic();
			getActivity().notifyDiskFull();
			break;
			
		case NetworkError:
			getActivity().stopLogic();
			getActivity().notifyNetworkError();
			break;

		case NoNetWork:
			getActivity().stopLogic();
			getActivity().notifyNoNetwork();
			break;
			
		// Expects ltmessage as [text, percent]; for example {"", "25"} clears the text and moves
		// the bar to 25. A missing array or a percent that is not a number is caught and only
		// printed.
		case Progress:
			try {
			    getActivity().progressView.setTextScaleX((float) 0.7);
			    getActivity().progressView.setText(msg.getData().getStringArray("ltmessage")[0] + "");
				getActivity().pBar.setProgress(Integer.parseInt(msg.getData().getStringArray("ltmessage")[1]));				
			} catch (Exception e) {
				e.printStackTrace();
			}			
			break;
			
		// Opens the game engine activity and closes the update screen.
		case StartGame:
			Log.i("MSG_START_GAME", "启动游戏 ");
			Intent gameIntent = new Intent(getActivity(), GameEngine.class);
			getActivity().startActivity(gameIntent);
	        gameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	     
            getActivity().finish();
			Log.i("GameLogoActivity", "activity end -- 3");
			break;
	
		// ltmessage[0] is the file name of the package, which is installed from RESOURCES_PATH
		// before this activity finishes.
		case Install:
			String filename = msg.getData().getStringArray("ltmessage")[0];
			AndroidOSUtil.callInstall(getActivity(),filename, PathAndUrl.RESOURCES_PATH);		
			getActivity().finish();
			break;

        case Downloading:
        	getActivity().titleView.setText(FileUtil.getResourceId(
					getActivity(),"string", "downloading"));
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
			
        // Deletes the broken archive named in ltmessage[0], then restarts the logic so that the
        // file is checked and fetched again.
        case ZipBroken:
        	getActivity().stopLogic();
        	File f = new File(msg.getData().getStringArray("ltmessage")[0]);
        	if(f.exists()){
        		f.delete();
        	}
			getActivity().startLogic();
        	break;
        case ErrorAndRetry:
        	getActivity().stopLogic();
			getActivity().notifyRetry();
        	break;
        	
        case ResourceCheck:
        	getActivity().titleView.setText(FileUtil.getResourceId(
					getActivity(),"string", "check_res"));
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
        // ltmessage[0] is passed on as the text of the download query.
        case ResourceDownQuery:
        	getActivity().notifyDownInfo(msg.getData().getStringArray("ltmessage")[0]);
			break;
			
		// NoSDcard and NetworkErrorWait have no case here, so such messages are ignored.
		default:
			break;
		}

	}

	public static UpdateActivity getActivity() {
        return activity;
    }

    public static void setActivity(UpdateActivity activity) {
        GeneralHandler.activity = activity;
    }


}
