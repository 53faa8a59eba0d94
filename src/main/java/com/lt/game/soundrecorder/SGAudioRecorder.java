/*
 * Records microphone audio as AMR narrowband at 8000 Hz into RESOURCES_PATH/rec/<key>.amr. The
 * path is fixed when the object is built; start checks that external storage is mounted, creates
 * the folder and starts the recorder, and stop ends and releases it.
 */
package com.lt.game.soundrecorder;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.lt.update.PathAndUrl;

public class SGAudioRecorder {

	/**
	 * Released in stop, after which a MediaRecorder can't be reused, so each clip needs a new
	 * SGAudioRecorder.
	 */
	final MediaRecorder recorder = new MediaRecorder();
	public  String audioSavePath;
	public  String recName;
	private static int SAMPLE_RATE_IN_HZ = 8000;

	public SGAudioRecorder(String recKey) {
		this.recName = recKey;

		audioSavePath = initFilePath(recName);
	}

	/**
	 * 语音存储路径
	 * @param recKey
	 * @return
	 */
	private String initFilePath(String recKey) {
		StringBuilder sb = new StringBuilder();
		sb.append(PathAndUrl.RESOURCES_PATH);
		sb.append("rec/");
		sb.append(recKey);
		sb.append(".amr");
		return sb.toString();
	}
	public void start() throws Exception {
		String state = android.os.Environment.getExternalStorageState();
		if(!state.equals(android.os.Environment.MEDIA_MOUNTED))  {
			throw new Exception("SD Card is not mounted,It is  " + state + ".");
		}
		File directory = new File(audioSavePath).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			throw new Exception("Path to file could not be created");
		}
		// MediaRecorder needs the source, then the format, then the encoder, and prepare before
		// start.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
		recorder.setOutputFile(audioSavePath);

		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		try {
			recorder.stop();
		} finally {
			recorder.release();
		}
	}

	/**
	 * getMaxAmplitude gives the peak since the previous call, so polling every 200 ms yields the
	 * peak of each interval.
	 */
	public double getAmplitude() {
		if (recorder != null) {
			return (recorder.getMaxAmplitude());
		} else {
			return 0;
		}

	}
}
