/*
 * Plays mono 16-bit PCM at 16000 Hz through a streaming AudioTrack on the music stream. init sizes
 * the track to the platform minimum. start and suspend toggle _isPlay, and addAudio writes to the
 * track only while it is playing.
 */
package com.fenlelix.investor.tv.talking;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer 
{
	private static final int   streamType    = AudioManager.STREAM_MUSIC;
	private static final int   sampleRateInHz = 16000;
	private static final int   channelConfig  = AudioFormat.CHANNEL_OUT_MONO;
	private static final int   audioFormat    = AudioFormat.ENCODING_PCM_16BIT;

	public  AudioTrack   _mTrack = null;
	private int          _bufSize= 0;
	private int mode         = AudioTrack.MODE_STREAM;
	private boolean      _isPlay = false;
	
	public boolean	init()
	{
		_bufSize = AudioTrack.getMinBufferSize(sampleRateInHz, 
				channelConfig, audioFormat);
		
		// getMinBufferSize returns a negative error code when the rate, channel or encoding is
		// unsupported, so init fails here.
		if(_bufSize <= 0)
			return false;
		
		_mTrack = new AudioTrack(streamType , sampleRateInHz, channelConfig, audioFormat, _bufSize, mode);
		if(null== _mTrack)
			return false;
		
		return true;
	}
	
	public void	start()
	{
		if(null != _mTrack)
		{
			_mTrack.play();
			_isPlay = true;
		}	
	}
	
	public void	suspend()
	{
		if(null != _mTrack)
		{	
			_isPlay = false;
			_mTrack.stop();
		}
			
	}
	
	public void	close()
	{
		if(null != _mTrack)
		{	
			_isPlay = false;
			_mTrack.stop();
		}	
	}
	
	public int addAudio(byte[] pcmBuff, int buffLen)
	{	
		// Returns AudioTrack.write's result, which is the bytes written or a negative error code.
		// When not playing, it reports the whole length as consumed, so MyAudioManager's length
		// check raises no play error.
		if(_isPlay)
			return _mTrack.write(pcmBuff, 0, buffLen);
		else
			return buffLen;
		
	}
}
