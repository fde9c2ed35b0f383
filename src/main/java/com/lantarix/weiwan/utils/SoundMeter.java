package com.lantarix.weiwan.utils;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Voice recorder: start(name) records AMR (narrow band) from the microphone into
 * getExternalCacheDir()/name, where the callers pick the file up for upload; stop() ends it.
 */
public class SoundMeter {

	private Context mContext;
	private MediaRecorder mRecorder = null;

	public SoundMeter(Context context) {
		mContext = context;
	}

	public void start(String name) {
		// A call while recording is ignored. If prepare or start fails the recorder stays set, so
		// start does nothing until stop() clears it.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			// MediaRecorder needs source, then format, then encoder and file before prepare;
			// another order throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mContext.getExternalCacheDir() + "/" + name);
			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when nothing was recorded (a very short press)
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}
}
