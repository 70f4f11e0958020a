/*
 * Plays voice clips that arrive as Base64 text and animates a wave ImageView while one plays.
 * displaySound picks or toggles the current clip. startStopPlay either plays a prepared clip or
 * starts a thread that runs downLoadPrepareFile. That method writes the clip to SOUND_PATH once
 * and prepares the MediaPlayer only if the clip is still current. onPrepared marks the clip ready
 * and calls startStopPlay again to begin playback. One MediaPlayer and one current clip are kept,
 * so a new clip replaces the old one's state.
 */
package com.zenmenix.investor.tv.util;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ImageView;

import com.fenlelix.investor.tv.frame.constant.CXConstants;
import com.prisara.R;

import java.io.File;

/**
 * 声音类
 * 
 */
public class CXBaseSoundPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {
	private boolean mIsRight = false;
	private ImageView mWave;
	private AnimationDrawable mAnimationDrawable;
	public MediaPlayer mediaPlayer; // 媒体播放器
	/**
	 * Read on the loader thread to check whether a finished file still belongs to the current
	 * clip.
	 */
	private volatile String soundName;
	private String soundBase;
	/**
	 * Only onPrepared sets this; displaySound clears it when the clip changes, which forces a
	 * reload.
	 */
	private boolean mIsprepared;
	private boolean isDownloading;
	/**
	 * Set only to true, before each load; from then on onPrepared always starts playback.
	 */
	private boolean playAfterDownload;

	public CXBaseSoundPlayer() {
		initMediaPlayer();
	}

	/**
	 * 初始化mediaPlayer
	 */
	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnInfoListener(this);
	}

	/**
	 * 播放语音
	 * 
	 * @param base64Code
	 * @param voiceName
	 * @param wave
	 * @param isRight
	 */
	public void displaySound(String base64Code, String voiceName,
			ImageView wave, boolean isRight) {

		// 先判断，再设置SoundInfo！！！ 否则 soundName永远等于voiceName
		if (soundName != null && soundName.equals(voiceName)) {
			// Tapping the current clip toggles it: stop if playing, otherwise play or load.
			if (mediaPlayer.isPlaying()) { // 如果media正在播放，按下，停止播放
				doStop();

			} else { // 如果meida没有播放，按下，开始播放（未装载好的先装载）
				startStopPlay();
			}
		} else {
			if (mediaPlayer.isPlaying()) {
				doStop();
			}

			mWave = wave;
			soundBase = base64Code;
			soundName = voiceName;
			mIsRight = isRight;
			// The player still holds the previous source, so the new clip must be prepared again.
			mIsprepared = false;

			startStopPlay();
		}
	}

	/**
	 * 开始或者停止音频
	 */
	public void startStopPlay() {
		// 如果mediaplayer正在播放
		if (mediaPlayer.isPlaying()) {
			// doStop seeks to 0, so a replay starts from the beginning.
			doStop();
		}
		// 已经prepare，则播放
		if (mIsprepared) {
			doPlay();
		} else {
			// 未装载，装载文件
			if (!StringUtil.isNull(soundBase)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						playAfterDownload = true;
						// The fields are read when the thread runs, so a clip chosen in the
						// meantime is the one loaded.
						downLoadPrepareFile(soundBase, soundName);
					}
				}).start();
			}
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	/**
	 * 由base64数据生成文件，并装载mediaPlayer
	 * 依次执行：后点的语音等前一个生成完再装载；已不是当前语音的文件只生成，不装载
	 */
	public synchronized void downLoadPrepareFile(String data, String name) {
		String soundNamePath = CXConstants.SOUND_PATH + name + ".arm";
		File soundFile = new File(soundNamePath);
		// An existing file is reused without decoding and is prepared only if it is still current.
		if (!soundFile.exists()) {
			if (!isDownloading) {
				CXLogger.v("start download");
				try {
					isDownloading = true;
					if(!new File(CXConstants.SOUND_PATH).exists()){
						(new File(CXConstants.SOUND_PATH)).mkdirs();
					}
					System.setProperty("http.keepAlive", "false");
					BaseUtil.decodeToArm(data,name);
					// A clip replaced during decoding keeps its file for later but does not take
					// over the player.
					if (name.equals(soundName)) {
						doPrepare(soundFile);
					}

					isDownloading = false;
					CXLogger.v("download finish");
				} catch (Exception e) {
					e.printStackTrace();
					isDownloading = false;
				}
			}
		} else if (name.equals(soundName)) {// 文件存在
			doPrepare(soundFile);
		}
	}

	private boolean doPrepare(File soundFile) {
		try {

			mediaPlayer.reset();
			mediaPlayer.setDataSource(soundFile.getAbsolutePath());
			mediaPlayer.prepare();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 声音播放的动画
	private void doPlay() {
		try {
			if (mIsRight) {
				mWave.setImageResource(R.anim.anim_wave_right);
			} else {
				mWave.setImageResource(R.anim.anim_wave_left);
			}
			// Relies on the animation resource inflating to an AnimationDrawable; any exception
			// here is swallowed and nothing plays.
			mAnimationDrawable = ((AnimationDrawable) mWave.getDrawable());
			mAnimationDrawable.start();
			mediaPlayer.start();
			Log.v("", "start media player");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doStop() {
		if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
			if (mIsRight) {
				mWave.setImageResource(R.drawable.iv_wave_right_normal);
			} else {
				mWave.setImageResource(R.drawable.iv_wave_left_normal);
			}
		}
		mediaPlayer.pause();
		mediaPlayer.seekTo(0);
		Log.v("", "stop media player");
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		// Unlike doStop, this keeps the position and leaves the wave animation running.
		mediaPlayer.pause();
	}

	// 释放，停止音频
	public void release() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		mAnimationDrawable = null;
		// After this, only isPlaying guards against the null player.
		mediaPlayer = null;

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.e("mediaPlayer", "onPrepared");
		mIsprepared = true;
		if (playAfterDownload) {
			startStopPlay();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("mediaPlayer", "onCompletion");

		// mIsprepared stays true, so tapping the same clip replays it without reloading.
		if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
			mWave.clearAnimation();
			if (mIsRight) {
				mWave.setImageResource(R.drawable.iv_wave_right_normal);
			} else {
				mWave.setImageResource(R.drawable.iv_wave_left_normal);
			}
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}
}
