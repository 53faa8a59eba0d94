/*
 * Runs in-game voice messages: it records microphone clips through SGAudioRecorder, uploads them
 * with SGRecorderHttpConn, downloads clips by key on a worker thread and plays them with a
 * MediaPlayer. Native code enters through the static jni methods, which act on the single instance
 * from getInstance. UI work is posted to GameEngine's UI handler as MSG_FOR_REC messages, and
 * handleMsg decodes them by kind. Results for native code are not delivered at once:
 * soundRecCallBackTmp queues them and sendOrder later passes them on in order. Recording state
 * lives in static fields shared by the caller and the polling thread.
 */
package com.lt.game.soundrecorder;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrelix.util.FileUtil;
import com.telrelix.util.Log;
import com.lt.game.sgcards.GameEngine;
import com.lt.version.util.Ad;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

import org.lt.update.PathAndUrl;

public class SGHBSoundRec {

	/**
	 * State codes handed to the native callback together with a clip key: download begin, ok and
	 * error, playback begin and end, and recording end, numbered 1 to 6.
	 */
	private static int RSCCode_DloadBegin = 1;
	private static int RSCCode_DloadOK = 2;
	private static int RSCCode_DloadError = 3;
	private static int RSCCode_PlayBegin = 4;
	private static int RSCCode_PlayEnd = 5;
	private static int RSCCode_recEnd = 6;

	private static SGHBSoundRec sgrec = null;
	
	private SGAudioRecorder mr;// 录音对象

	private static int MAX_TIME = 15000;// 录音最长时间15000

	private static int MIN_TIME = 300;// 录音最短时间

	private static int RECORD_NO = 0; // 不在录音

	private static int RECORD_ING = 1; // 正在录音

	private static int RECODE_END = 2; // 完成录音

	/**
	 * startRec moves it from RECORD_NO to RECORD_ING and stopRec moves it to RECODE_END. It goes
	 * back to RECORD_NO only when a clip is rejected as too short or fails. The polling thread
	 * loops while it equals RECORD_ING.
	 */
	private static int RECODE_STATE = 0;// 录音的状态

	/**
	 * Counts only completed 200 ms polling ticks, so it trails real time by up to 200 ms.
	 */
	private static long recodeTime = 0;// 录音的时长

	private static double voiceValue = 0.0;// 录音的音量值
	
	private MediaPlayer recPlayer;
	
	/**
	 * One queued native callback: the key, the state code, and an extra value. The extra value is
	 * the seconds recorded, -1 for a failed recording, and 0 otherwise.
	 */
	static class RecOrder {
		String key;
		int order;
		long additionl;

		public RecOrder(String key, int order, long additionl) {
			this.key = key;
			this.order = order;
			this.additionl = additionl;
		}
	}

	// 待发送的回调，由sendOrder统一发给native层
	public static LinkedList<RecOrder> recorders = new LinkedList<RecOrder>();

	/**
	 * Entries are added at the end, so sendOrder delivers them oldest first; several queued
	 * states for one key reach native code in the order they happened.
	 */
	private static void soundRecCallBackTmp(String recKey, int state, long additional) {
		synchronized (recorders) {
			if (recKey == null) {
				Log.e("--SanGuoHot REC", "Key is null!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				recKey = "null_str";
			}
			recorders.addLast(new RecOrder(recKey, state, additional));
		}
	}

	/**
	 * Drains the queue while holding its lock, so callbacks queued from other threads wait until
	 * the drain ends. An entry is removed only after its native call returns, so if that call
	 * throws, the entry stays at the head.
	 */
	public static void sendOrder() {
		synchronized (recorders) {
			while (!recorders.isEmpty()) {
				RecOrder order = recorders.getFirst();
				soundRecCallBack(order.key, order.order, order.additionl);
				recorders.removeFirst();
			}
		}
	}

	private Thread recordThread;// 录音的线程
	
	private String curKey;

	/**
	 * Polls every 200 ms while recording: it adds 200 to recodeTime, samples the peak amplitude
	 * and posts kind 3 so the UI updates the level image. When recodeTime reaches MAX_TIME (75
	 * ticks for 15000) it calls stopRec itself, which changes the state and ends the loop. A
	 * MAX_TIME of 0 turns the cap off.
	 */
	private Runnable recThread = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			recodeTime = 0;// 录音时长
			while (RECODE_STATE == RECORD_ING) {
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
					stopRec();
				} else {
					try {
						Thread.sleep(200);
						recodeTime += 200;
						// Checked again after the sleep because stopRec may have run meanwhile and
						// stopped the recorder.
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = mr.getAmplitude();
							setRecMsg(3, null);

						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
	};

	/**
	 * 向UI线程发送录音相关的消息
	 * 
	 * @param what
	 *            消息类型
	 */
	public void setRecMsg(int what, String[] str) {

		// Every recorder message goes out as MSG_FOR_REC, and the real kind travels in the bundle
		// key "reckey", which handleMsg reads.
		Message message = new Message();
		message.what = GameEngine.MSG_FOR_REC;
		Bundle bundle = new Bundle();
		bundle.putInt("reckey", what);
		bundle.putStringArray("recmessage", str);
		message.setData(bundle);
		GameEngine.mGamePlatformUIHandler.sendMessage(message);
	}

	private TextView recText;// 提示的文字内容

	/**
	 * 显示录音结束的提示
	 * 
	 * @param what
	 *            0为录音过短，1为正在上传
	 */
	private void recEndInfo(int what) {
		// Receives the 0 or 1 that stopRec puts in the message array; any other value changes
		// nothing.
		switch (what) {
		case 0:
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "voice_to_short"));
			recText.setText(GameEngine.gameContext.getResources().getString(FileUtil.getResourceId(GameEngine.gameContext, "string", "rec_time_short")));
			break;
		case 1:
			recText.setText(GameEngine.gameContext.getResources().getString(FileUtil.getResourceId(GameEngine.gameContext, "string", "rec_upload")));
			break;
		}

	}

	/**
	 * 更新语音上传的进度
	 * 
	 * @param strPro
	 *            进度文字
	 */
	public void updateProgress(String strPro) {
		// Appends the progress text to the localized uploading label, so each call replaces the
		// whole line rather than adding to it.
		recText.setText(GameEngine.gameContext.getResources().getString(FileUtil.getResourceId(GameEngine.gameContext, "string", "rec_upload")) + strPro);

	}

	/**
	 * 更新语音上传结束的状态 0代表上传成功 非0代表上传失败
	 */
	public void uploadEnd(int flag) {
		if (flag == 0) {
			recText.setText(GameEngine.gameContext.getResources().getString(FileUtil.getResourceId(GameEngine.gameContext, "string", "rec_upload_ok")));
		} else {
			recText.setText(GameEngine.gameContext.getResources().getString(FileUtil.getResourceId(GameEngine.gameContext, "string", "rec_upload_fail")));
		}

	}

	private ImageView recDialogImg; // 显示录音的图片

	private Dialog recDialog;

	/**
	 * 录音开始的dialog
	 */
	private void showVoiceDialog() {
		// Built anew on each recording start. While recording, onKeyDown returns false without
		// calling super, so key presses, Back included, get none of the dialog's default handling
		// and can't close it mid-recording.
		recDialog = new Dialog(GameEngine.gameContext, FileUtil.getResourceId(GameEngine.gameContext, "style", "DialogStyle")) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (RECODE_STATE == RECORD_ING) {

					return false;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
		};
		recDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recDialog.setContentView(FileUtil.getResourceId(GameEngine.gameContext, "layout", "sound_rec_dialog"));
		recDialogImg = (ImageView) recDialog.findViewById(FileUtil.getResourceId(GameEngine.gameContext, "id", "dialog_img"));
		recText = (TextView) recDialog.findViewById(FileUtil.getResourceId(GameEngine.gameContext, "id", "textView1"));
		// This is setText with a resource id, so the TextView looks up the string itself.
		recText.setText(FileUtil.getResourceId(GameEngine.gameContext, "string", "rec_ing"));
		recDialog.show();
		recDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	private LinkedBlockingQueue<String> downList;
	
	public SGHBSoundRec() {
		// At most 50 keys wait; when the queue is full, put in addDownload blocks the caller until
		// the worker takes one. The worker thread is started here once and loops for the life of
		// the instance.
		downList = new LinkedBlockingQueue<String>(50);
		downThread = new Thread(downRun);
		downThread.start();
	}

	public static SGHBSoundRec getInstance() {
		if (sgrec == null) {
			sgrec = new SGHBSoundRec();
		}
		return sgrec;
	}
	
	private Thread downThread = null;
	/**
	 * Takes keys one at a time, so downloads run in sequence. Without a download URL from
	 * jniSetRecAddress it reports DloadError at once. Otherwise it reports DloadBegin and fetches
	 * <key>.amr under RESOURCES_PATH with the rec/ prefix that playRec reads from. It then reports
	 * DloadOK and plays the clip, or DloadError if the fetch fails.
	 */
	private Runnable downRun = new Runnable() {
		
		@Override
		public void run() {
			while (true) {
				try {
					String recKey = downList.take();
					
					if (PathAndUrl.REC_DOWN_URL == null) {
						soundRecCallBackTmp(recKey, RSCCode_DloadError, 0);
						continue;
					}
					
					Ad downloadInfo = new Ad();
					downloadInfo.setIdent(99998);
					downloadInfo.setTitle("rec_download");
					downloadInfo.setFileName(recKey + ".amr");
					downloadInfo.setDownloadAddress(PathAndUrl.REC_DOWN_URL + recKey + ".amr");
					downloadInfo.setSize("0");

					// 首先下载文件
					soundRecCallBackTmp(recKey, RSCCode_DloadBegin, 0);
					
					boolean isDownOk = SGRecorderHttpConn.downFileFormNet(downloadInfo.getDownloadAddress(), PathAndUrl.RESOURCES_PATH, downloadInfo.getFileName(), "rec/"
							+ downloadInfo.getFileName(), downloadInfo, null, true);
					if (isDownOk) {
						soundRecCallBackTmp(recKey, RSCCode_DloadOK, 0);
						playRec(recKey);
					} else {
						soundRecCallBackTmp(recKey, RSCCode_DloadError, 0);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
		}
	};

	/**
	 * Stops any playback first, reporting PlayEnd for it, so recording and playback don't overlap.
	 * The call is ignored while a recording is running. The key names the output file and is used
	 * in every callback for this clip. Kind 4 is posted before the recorder starts so that the
	 * dialog appears.
	 */
	public void startRec(String reckey) {

		stopPlay(null);

		if (RECODE_STATE != RECORD_ING) {
			mr = new SGAudioRecorder(reckey);// 创建录音对象
			RECODE_STATE = RECORD_ING;
			setRecMsg(4, null);
			try {
				mr.start();// 开始录音
			} catch (Exception e) {

				e.printStackTrace();
			}
			recordThread = new Thread(recThread);// 录音的线程
			recordThread.start();

		}

	}

	/**
	 * Does nothing unless recording. It stops the recorder, then judges the clip by recodeTime:
	 * under MIN_TIME the file is deleted, the UI shows the too-short notice and native code gets
	 * -1. Otherwise the UI shows uploading and the upload runs on the calling thread, which is the
	 * polling thread when the time cap is hit. Success reports whole seconds, at least 1: a
	 * recodeTime of 2600 gives 2, and 600 gives 0, which is raised to 1. Failure reports -1. Kind
	 * 5 always follows to close the dialog.
	 */
	public void stopRec() {

		// 结束录音
		if (RECODE_STATE == RECORD_ING) {
			RECODE_STATE = RECODE_END;// 改变录音状态

			{

				try {
					mr.stop();// 关闭录音
					voiceValue = 0.0;

					// Because time grows in 200 ms ticks, 200 counts as too short and 400 is the
					// least that passes.
					if (recodeTime < MIN_TIME) {// 录音时长过短判定为无效
						RECODE_STATE = RECORD_NO;
						File file = new File(mr.audioSavePath);
						file.delete();
						setRecMsg(6, new String[] { "0" });

						soundRecCallBackTmp(mr.recName, RSCCode_recEnd, -1);
					} else {

						setRecMsg(6, new String[] { "1" });

						boolean res = SGRecorderHttpConn.post(mr.recName);

						if (res) {
							int time = (int) (recodeTime / 1000);
							if (time < 1) {
								time = 1;
							}
							soundRecCallBackTmp(mr.recName, RSCCode_recEnd, time);
						} else {
							soundRecCallBackTmp(mr.recName, RSCCode_recEnd, -1);
						}

					}
				} catch (Exception e) {
					// Any failure while stopping or uploading is handled like a too-short clip:
					// the state goes back to RECORD_NO, the file is deleted and -1 is reported.
					e.printStackTrace();
					RECODE_STATE = RECORD_NO;
					File file = new File(mr.audioSavePath);
					file.delete();
					setRecMsg(6, new String[] { "0" });

					soundRecCallBackTmp(mr.recName, RSCCode_recEnd, -1);

				} finally {
					setRecMsg(5, null);
				}

			}
		}
	}

	/**
	 * A clip already on disk plays at once and sends no download callbacks; otherwise its key is
	 * queued for the download thread.
	 */
	public void addDownload(String recKey) {
		File f = new File(PathAndUrl.RESOURCES_PATH + "rec/" + recKey + ".amr");
		if(f.exists()) {
			playRec(recKey);
		} else {
			try {
				downList.put(recKey);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized with stopPlay on this instance, so the player and curKey change together. The
	 * previous player is stopped and released. When there is none yet, the call on null throws,
	 * the empty catch absorbs it, and the finally block still makes a fresh player.
	 */
	public synchronized void playRec(String recKey) {
		try {
			if (recPlayer.isPlaying()) {
				recPlayer.stop();
			}
			recPlayer.release();
		} catch (Exception e) {
		} finally {
			recPlayer = new MediaPlayer();
		}
		curKey = recKey;
		try {
			recPlayer.setDataSource(PathAndUrl.RESOURCES_PATH + "rec/" + recKey + ".amr");
			recPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					mp.release();

					// Reports with curKey as it is when playback completes, not the key passed to
					// playRec.
					soundRecCallBackTmp(curKey, RSCCode_PlayEnd, 0);
				}
			});
			recPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();

					soundRecCallBackTmp(curKey, RSCCode_PlayBegin, 0);
				}
			});
			recPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports PlayEnd for the current clip, then releases the player and sets it to null; the next
	 * playRec creates a new one.
	 */
	public synchronized void stopPlay(String recKey) {
		if (curKey != null) {
			soundRecCallBackTmp(curKey, RSCCode_PlayEnd, 0);
		}
		curKey = null;
		if (recPlayer != null) {
			try {
				if (recPlayer.isPlaying()) {
					recPlayer.stop();
				}
				recPlayer.release();
			} catch (Exception e) {
			} finally {
				recPlayer = null;
			}
		}
	}

	/**
	 * 说话过程中动画处理方法
	 */
	public void setDialogImage() {
		// Maps the last peak amplitude to one of 14 level images. For example, 150 gives
		// record_animate_01, 500 gives record_animate_03, and 30000 gives record_animate_14.
		if (voiceValue < 200.0) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_01"));
		} else if (voiceValue > 200.0 && voiceValue < 400) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_02"));
		} else if (voiceValue > 400.0 && voiceValue < 800) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_03"));
		} else if (voiceValue > 800.0 && voiceValue < 1600) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_04"));
		} else if (voiceValue > 1600.0 && voiceValue < 3200) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_05"));
		} else if (voiceValue > 3200.0 && voiceValue < 5000) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_06"));
		} else if (voiceValue > 5000.0 && voiceValue < 7000) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_07"));
		} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_08"));
		} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_09"));
		} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_10"));
		} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_11"));
		} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_12"));
		} else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_13"));
		} else if (voiceValue > 28000.0) {
			recDialogImg.setImageResource(FileUtil.getResourceId(GameEngine.gameContext, "drawable", "record_animate_14"));
		}

	}

	/**
	 * 录音机处理
	 * 
	 * @param msg
	 */
	public void handleMsg(Message msg) {

		// The kind codes match those sent through setRecMsg: 3 level image, 4 open dialog, 5 close
		// it, 6 end notice, 7 upload progress, 8 upload result. Kinds 6 to 8 read their argument
		// from the first element of "recmessage".
		int what = msg.getData().getInt("reckey");

		switch (what) {
		case 3: // 语音的动画效果
			setDialogImage();

			break;
		case 4:// 显示录音对话框
			showVoiceDialog();
			break;
		case 5:
			if (recDialog != null) {
				// The dismiss waits 1 s on a background thread so the end message stays on screen;
				// it then runs off the UI thread, on this recording's dialog.
				final Dialog endedDialog = recDialog;
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
						endedDialog.dismiss();

					}
				}).start();
			}
			break;
		case 6:
			String[] str = msg.getData().getStringArray("recmessage");
			recEndInfo(Integer.valueOf(str[0]));
			break;

		case 7:
			String[] strarrpro = msg.getData().getStringArray("recmessage");
			updateProgress(strarrpro[0]);
			break;

		case 8:
			String[] strarruploadend = msg.getData().getStringArray("recmessage");
			uploadEnd(Integer.valueOf(strarruploadend[0]));
			break;

		default:
			break;
		}

	}
	
	 public void delLocalFile(){
		 // Deletes the rec/ folder under RESOURCES_PATH through FileUtil.deleteFile; it is where
		 // recorded clips and the clips playRec reads are kept.
		 File file=new File(PathAndUrl.RESOURCES_PATH+"rec/");
		 FileUtil.deleteFile(file);
	 }
	
    /**
     * Implemented in native code; in this class only sendOrder calls it.
     */
    private native static void soundRecCallBack(String recKey, int state, long additional);
	
	/**
	 * Entry points for native code; each goes through getInstance, so the first call creates the
	 * instance and starts its download thread. Playback requests go through addDownload so that
	 * missing clips are fetched first.
	 */
	public static void jniStartRec(String recKey) {
		getInstance().startRec(recKey);
	}
	
	public static void jniStopRec() {
		getInstance().stopRec();
	}
	
	public static void jniPlayRec(String recKey) {
		getInstance().addDownload(recKey);
	}
	
	public static void jniStopPlayRec(String recKey) {
		getInstance().stopPlay(recKey);
	}
	
	/**
	 * Takes effect for the next key the download thread takes; a null download URL makes downloads
	 * report DloadError.
	 */
	public static void jniSetRecAddress(String upLoadUrl, String downLoadUrl) {
		PathAndUrl.REC_DOWN_URL = downLoadUrl;
		PathAndUrl.REC_UPLOAD_URL = upLoadUrl;
	}
}
