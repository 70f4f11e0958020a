/*
 * Records the microphone as AMR narrowband in a 3GP container into a named file and reports the
 * current loudness. A start while a recording runs does nothing. stop releases the recorder and
 * clears it, so the next start builds a new one.
 */
package com.zenmenix.investor.tv.util;

import android.media.MediaRecorder;

import com.fenlelix.investor.tv.frame.constant.CXConstants;

import java.io.File;
import java.io.IOException;

/**
 * 录音: 录到 CXConstants.SOUND_PATH + name + ".arm", 并给出音量
 */
public class SoundMeter {
	private MediaRecorder mRecorder = null;

	public void start(String name) {
		if (mRecorder == null) {
			// Creates the sound folder first so the output file can be made in it.
			new File(CXConstants.SOUND_PATH).mkdirs();
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(CXConstants.SOUND_PATH + name + ".arm");
			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (IOException e) {
				CXLogger.e("录音开始异常 ： " + e);
			}
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				// stop throws if no audio has been captured yet, such as right after start; the
				// recorder is released either way.
				mRecorder.stop();
			} catch (RuntimeException e) {
				CXLogger.e("录音停止异常 ： " + e);
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 音量 0 到约 12 (最大振幅 / 2700)
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude gives the peak since its last call, at most 32767, and 32767 / 2700
			// ≈ 12.1.
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
