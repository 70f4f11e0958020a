/*
 * Captures mono 16-bit PCM from the microphone at 32000 Hz and hands it, chunk by chunk, to a
 * listener. init creates the AudioRecord and starts two worker threads. The recorder thread fills
 * a buffer of the platform's minimum size while recording and queues a copy of each full buffer.
 * The dispatcher thread polls that queue and passes each chunk to the listener. The queue is
 * shared under the instance lock, and start, suspend and close only change volatile flags and the
 * recorder, so init must come first.
 */
package com.fenlelix.investor.tv.talking;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.LinkedList;

public class AudioCollector
{
	
	private static final int audioSource    = MediaRecorder.AudioSource.MIC;
	private static final int sampleRateInHz = 32000;
	private static final int channelConfig  = AudioFormat.CHANNEL_IN_MONO;
	private static final int audioFormat    = AudioFormat.ENCODING_PCM_16BIT;

	private static final byte   STATE_NONE      = 0;
	private static final byte   STATE_RECORDING = 1;
	
	private AudioRecord _Record = null;
	private int _bufSize = 0;
	/**
	 * Written by the caller's thread and read by the recorder thread, so it is volatile; the
	 * recorder reads only while this is STATE_RECORDING.
	 */
	private volatile byte _state = STATE_NONE;
	
	private MyAudioRecoder  _audioRecoder = null;
	private MyAudioDispatcher  _audioDispatcher = null;
	private MyAudioCollectListener _listener  = null;
	private LinkedList<AudioBuff>  _audioList = new LinkedList<AudioBuff>();
	
	/**
	 * Both worker loops run until this becomes true, so close is what ends both threads.
	 */
	private volatile boolean _isColse = false;
	
	public void addAudioCellectListener(MyAudioCollectListener listener)
	{
		this._listener = listener;
	}
	
	public boolean init()
	{	
		// Every queued chunk is exactly this many bytes, because the recorder only queues a buffer
		// once it is completely full.
		_bufSize = AudioRecord.getMinBufferSize(sampleRateInHz, 
				channelConfig, audioFormat);
		
		_Record = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, _bufSize);
		if(null == _Record)
			return false;
		
		_audioRecoder = new MyAudioRecoder();
		// The recorder thread starts now but reads nothing until start sets the state to
		// recording.
		new Thread(_audioRecoder).start();
		
		_audioDispatcher = new MyAudioDispatcher();
		new Thread(_audioDispatcher).start();
		
		return true;
	}
	
	
	public void start()
	{	
		if(null != _Record)
		{
			_Record.startRecording();
			this._state = STATE_RECORDING;
		}	
	}
	
	public void suspend()
	{
		if(null != _Record)
		{
			_state= STATE_NONE;
			_Record.stop();
		}
		
	}
	
	
	public void close()
	{
		if(null != _Record)
		{
			_isColse = true;
			_state= STATE_NONE;
			_Record.stop();
			_Record.release();
		}	
	}
	
	
		
	/**
	 * Removes and returns the oldest queued chunk, or null when the queue is empty, under the same
	 * lock that addAudio uses.
	 */
	@SuppressLint("NewApi")
	private AudioBuff getAudio()
	{
		AudioBuff audio = null;
		
		synchronized (this) 
		{
			if(_audioList.size() > 0)
			{	
				audio = _audioList.pollFirst();
			}
		}
		
		return audio;
	}
	
	@SuppressLint("NewApi")
	private void addAudio(AudioBuff newaudio)
	{
		synchronized (this) 
		{
			_audioList.offerLast(newaudio);
		}
	}
	
	/**
	 * Polls the queue in a loop and rechecks _listener on each pass, so a listener attached after
	 * init still receives every chunk queued before it is set.
	 */
	private class MyAudioDispatcher implements Runnable
	{
		@Override
		public void run() 
		{
			while(!_isColse)
			{
				if(null != _listener)
				{
					AudioBuff audio = getAudio();
					if(null != audio && audio._size > 0)
						_listener.hasAudioData(audio._buff, audio._size);
				}
					
			}
		}
	}
	
	private class MyAudioRecoder implements Runnable
	{
		@Override
		public void run() 
		{
			// One scratch buffer is reused for every read, so each full chunk is copied out before
			// it is queued.
			byte[] audioBuffer = new byte[_bufSize];
			AudioBuff newaudio = null;
			int readsize = 0;
			int readtotal = 0;

			while(!_isColse)
			{
				// While suspended, the loop keeps spinning without reading, and readtotal keeps
				// any partial fill for the next start.
				if(_state == STATE_RECORDING)
				{	
					// fill the buffer completely before handing it on
					readsize = _Record.read(audioBuffer, readtotal, _bufSize-readtotal);
					// Zero or negative results, which include AudioRecord error codes, are ignored
					// and leave readtotal unchanged.
					if(readsize > 0)
					{
						readtotal += readsize;
						// For example, with a 2560-byte buffer, reads of 1280 and then 1280 bytes
						// bring readtotal to 2560, so one chunk is queued and readtotal is reset
						// to 0.
						if(readtotal >= _bufSize)
						{
							newaudio = new AudioBuff();
							newaudio._buff = new byte[readtotal];
							newaudio._size = readtotal;
							System.arraycopy(audioBuffer, 0, newaudio._buff, 0, readtotal);
							addAudio(newaudio);
							readtotal = 0;
						}
							
					}
					
				}				
			}
			
		}
	}

}
