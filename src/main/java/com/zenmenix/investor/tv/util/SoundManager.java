/*
 * Lazily created singleton that plays a bundled sound through a SoundPool at the music stream's
 * relative volume. It can also play the default notification ringtone or vibrate once in a fixed
 * pattern. The context given on the first newInstance call is kept for every later call.
 */
package com.zenmenix.investor.tv.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;

import com.prisara.R;

import java.util.HashMap;

public class SoundManager {
	
	/**
	 * Up to 4 sounds can play at once on the music stream.
	 */
	private SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC,100);
	/**
	 * Maps the public sound constant to the id that SoundPool.load returned.
	 */
	private HashMap<Integer,Integer> soundPoolMap = new HashMap<Integer, Integer>();
	private static SoundManager soundManager;
	public static final int SHOOT = 1;
	private Context context;
	private SoundManager (Context context){
		soundPoolMap.put(SHOOT, soundPool.load(context, R.raw.office, 1));
		this.context = context;
	}
	
	/**
	 * Not synchronized; later calls ignore their context and return the first instance.
	 */
	public static SoundManager newInstance(Context context){
		if(soundManager==null)
			soundManager = new SoundManager(context);
		return soundManager;
	}
	
	public void playSound(int soundId){
		AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales playback to the stream setting; for example, volume 6 of 15 gives 0.4.
		float volume = streamVolumeCurrent / streamVolumeMax; 
		// Only SHOOT is loaded, so soundId must be SHOOT; loop 0 plays it once at normal rate.
		soundPool.play(soundPoolMap.get(soundId), volume, volume, 1, 0, 1f);
	}
	
	/**
	 * 使用系统音效
	 */
	public void playSysSound(){
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);   
		Ringtone r = RingtoneManager.getRingtone(context, notification);     
        r.play();  
	}
	
	/**
	 * 震动
	 */
	public void shake(){
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);    
        // Waits 100 ms, vibrates 10 ms, waits 100 ms, then vibrates 1000 ms; -1 means no repeat.
        vibrator.vibrate(new long[]{100,10,100,1000}, -1); 
	}
}
