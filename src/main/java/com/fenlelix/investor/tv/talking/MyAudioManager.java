/*
 * Runs one side of a room audio link through the native LiveClient: as a collector it sends
 * microphone audio, and as a player it plays received audio. initAudio checks its arguments and
 * creates the client. The client's callbacks feed received PCM to the player and report link
 * events to _listener. initAudio then sets the codec and builds the AudioCollector or AudioPlayer
 * for the chosen model. start opens the link and starts the device, suspend stops the device and
 * deletes the link, and closeAudio tears everything down, in that order after creatPlayer or
 * creatCollector.
 */
package com.fenlelix.investor.tv.talking;

import com.meldalia.live.LiveClient;

public class MyAudioManager
{
	public static final int _LINK_CMD_RECONNECT = 1;
	public static final int _LINK_CMD_CLOSE     = 2;
	
	public static final int _MODEL_NONE             = 0;
	public static final int _MODEL_COLLECTOR        = 1;
	public static final int _MODEL_PLAYER           = 2;
	
	/**
	 * Guards start against opening a second link while one is running; suspend and closeAudio
	 * clear it.
	 */
	private boolean _isStarting = false;
	private int _Model = _MODEL_NONE;

	private AudioPlayer _audioPlayer = null;
	private AudioCollector _audioCollector = null;
	
	/**
	 * Native client handle; 0 means there is no client, and closeAudio resets it to 0.
	 */
	private long   _SocketClient = 0;
	private String _ip  = null;
	private int  _port = 0;
	private String _password = null;
	private long   _roomid = 0;
	private long   _userid = 0;
	/**
	 * When set, received audio is dropped in onAudioLinkRecv, while the track itself keeps
	 * playing.
	 */
	private boolean _isMute = false;
	
	private MyAudioManagerListener _listener = null;
	
	public void addListener(MyAudioManagerListener listener)
	{
		this._listener = listener;
	}
	
	public boolean initAudio(int model, String ip, int port, 
			long roomid, long userid, String password)
	{
		if(MyAudioManager._MODEL_COLLECTOR != model &&
			MyAudioManager._MODEL_PLAYER != model )
			return false;
		
		if(null == ip)
			return false;
		
		// The port must be positive, but a roomid or userid of 0 is accepted.
		if(port <=0  || roomid < 0  ||  userid < 0)
			return false;

		this._ip  = ip;
		this._port = port;
		this._password = password;
		this._roomid = roomid;
		this._userid = userid;
		
		this._SocketClient = LiveClient.createClient(
				new LiveClient.LiveClientListener()
				{
					@Override
					public void onAudioLinkRecv(long client, byte[] pcm16Data, long rendererFrequency)
					{
						if(null != MyAudioManager.this._audioPlayer )
						{							
							// Only audio delivered for this manager's own client handle is played.
							if(!_isMute && client == _SocketClient)
							{
								int r = MyAudioManager.this._audioPlayer.addAudio(pcm16Data, pcm16Data.length);
								// For example, if the track writes 1000 of 1280 bytes,
								// hasPlayError(1000) is raised; a negative error code is passed on
								// the same way.
								if(r != pcm16Data.length)
									if(null != MyAudioManager.this._listener)
										_listener.hasPlayError(r);
							}
						}
					}
					@Override
					public void onAudioLinkOk(long client) 
					{
						if(null != MyAudioManager.this._listener)
							_listener.audioCanncelLinkOk();
					}

					@Override
					public void onAudioLinkClose(long client, int erroecode) 
					{
						if(null != MyAudioManager.this._listener)
							_listener. audioCanncelClose(erroecode);
					}
				},
				_userid);
		
		if(this._SocketClient <= 0)
			return false;
		
		// The encoder rate 32000 matches AudioCollector's capture rate, and the decoder rate 16000
		// below matches AudioPlayer's playback rate.
		boolean re = LiveClient.setAudioEncoder(this._SocketClient, LiveClient.RSTLIVE_AUDIO_G7221_32K, 32000);
		if(!re)
		{	
			// A codec setup failure deletes the native client before initAudio returns false.
			LiveClient.deleteClient(this._SocketClient);
			return false;
		}
		
		re = LiveClient.setAudioDecoder(this._SocketClient, LiveClient.RSTLIVE_AUDIO_G7221_32K, 16000);
		if(!re)
		{	
			LiveClient.deleteClient(this._SocketClient);
			return false;
		}
			
		
		if(MyAudioManager._MODEL_COLLECTOR  == model)
		{
			this._Model = MyAudioManager._MODEL_COLLECTOR;
			this._audioCollector = new AudioCollector();
			if(!this._audioCollector.init())
				return false;
			
			// The listener is attached after init has already started the dispatcher thread; the
			// dispatcher checks for a listener on every pass, so no queued chunk is lost.
			this._audioCollector.addAudioCellectListener(new MyAudioCollectListener() 
			{	
				@Override
				public void hasAudioData(byte[] buff, int buffLen) 
				{
					// sendAudioData takes only an array, so exactly buffLen bytes are copied into
					// one of matching length.
					byte[] pcm16Data = new byte[buffLen];
					System.arraycopy(buff, 0, pcm16Data, 0, buffLen);
					
					if(!LiveClient.sendAudioData(MyAudioManager.this._SocketClient, pcm16Data))
						if(null != MyAudioManager.this._listener)
							_listener.sendAudioDataError();	
				}
			});
			
			return true;
		}
		else if(MyAudioManager._MODEL_PLAYER   == model)
		{
			this._Model = MyAudioManager._MODEL_PLAYER;
			this._audioPlayer = new AudioPlayer();
			return this._audioPlayer.init();
		}
		else
		{
			return false;
		}
		
	}
	
	private boolean connectAudioLink()
	{
		// native side expects zero-terminated byte strings
		byte[] bip = new byte[this._ip.length() + 1];
		// Copies ip.length() bytes into an array one byte longer, so an 8-character host gives a
		// 9-byte array whose last byte stays 0.
		System.arraycopy(this._ip.getBytes(), 0, bip, 0, this._ip.length());
		
		// A null password becomes a one-byte array that holds only the terminator.
		int pwsize = 0;
		if(null !=  this._password)
			pwsize = this._password.length();
		
		byte[] bpw = new byte[pwsize + 1];
		if(null !=  this._password)
			System.arraycopy(this._password.getBytes(), 0, bpw, 0, pwsize);
		
		byte[] localIp = {0};
		boolean islink = LiveClient.createAudioLink(this._SocketClient, bip, this._port,
				this._roomid, bpw, false, localIp);
		
		return islink;
	}
	
	
	public void setMute(boolean isMute)
	{
		this._isMute = isMute;
	}
	
	public boolean    start()
	{	
		boolean result = false;
		
		// Returns false without doing anything while already started.
		if(!this._isStarting)
		{
			if(MyAudioManager._MODEL_COLLECTOR == this._Model)
			{
				if(this.connectAudioLink())
				{
					this._audioCollector.start();
					this._isStarting = true;
					result = true;
				}
				else if(null != this._listener)
				{
					// A failed link open is reported through the same close callback that the
					// native side uses, with code -1.
					_listener.audioCanncelClose(-1);
				}
			}
			else if(MyAudioManager._MODEL_PLAYER == this._Model)
			{	
				if(this.connectAudioLink())
				{
					this._audioPlayer.start();
					this._isStarting = true;
					result = true;
				}
				else if(null != this._listener)
				{
					_listener.audioCanncelClose(-1);
				}
			}
		}
		
		return result;
	}
	
	
	public boolean   suspend()
	{
		if(this._isStarting)
		{
			if(MyAudioManager._MODEL_COLLECTOR == this._Model)
			{
				// Only the device is stopped and the link deleted; the client and codec settings
				// stay, so start can open the link again.
				this._isStarting = false;
				this._audioCollector.suspend();
				LiveClient.deleteAudioLink(this._SocketClient);
				return true;
			}
			else if(MyAudioManager._MODEL_PLAYER == this._Model)
			{	
				this._isStarting = false;
				this._audioPlayer.suspend();
				LiveClient.deleteAudioLink(this._SocketClient);
				return true;
			}
		}
		
		return false;
	}
	
	public void   closeAudio()
	{
		// Acts only while a client exists and then zeroes the handle, so a second call does
		// nothing.
		if(this._SocketClient > 0)
		{
			if(MyAudioManager._MODEL_COLLECTOR == this._Model)
			{
				this._isStarting = false;
				this._audioCollector.close();
			}
			else if(MyAudioManager._MODEL_PLAYER == this._Model)
			{	
				this._isStarting = false;
				this._audioPlayer.close();
			}
			
			// The link is deleted before the client that owns it.
			LiveClient.deleteAudioLink(this._SocketClient);
			LiveClient.deleteClient(this._SocketClient);
			this._SocketClient = 0;
		}
	}
	
	/**
	 * Returns null rather than a half-initialized manager when initAudio fails.
	 */
	public static MyAudioManager creatPlayer(String ip, int port, long roomid, long userid, String password)
	{
		MyAudioManager audio = new MyAudioManager();
		boolean re = audio.initAudio(MyAudioManager._MODEL_PLAYER, ip, port, roomid, userid, password);
		if(!re)
			audio = null;
		
		return audio;
	}
	
	/**
	 * Same as creatPlayer, but builds the microphone-sending side.
	 */
	public static MyAudioManager creatCollector(String ip, int port, long roomid, long userid, String password)
	{
		MyAudioManager audio = new MyAudioManager();
		boolean re = audio.initAudio(MyAudioManager._MODEL_COLLECTOR, ip, port, roomid, userid, password);
		if(!re)
			audio = null;
		
		return audio;
	}
}
