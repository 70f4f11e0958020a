/*
 * Loads four native libraries and exposes the static native calls of an audio client. createClient
 * takes a listener and an id and returns a long handle, which the gain and user-id calls then take
 * as their client argument. createAudioLink opens a link on that client, and the listener's
 * callbacks report links by a long handle. sendAudioData, the encoder and decoder setters and
 * deleteAudioLink take such a link handle.
 */
package com.meldalia.live;

public class LiveClient {

	static{
		// Runs once, when the class is first initialized, so these libraries are loaded before any
		// native method below can run. A library that cannot be found throws UnsatisfiedLinkError,
		// and class initialization fails.
		System.loadLibrary("rtp_framework");
		System.loadLibrary("rtp_foundation");
		System.loadLibrary("rstliveclient");		
		System.loadLibrary("rstliveclient_jni");
	}

	/**
	 * Codec ids passed as the short type argument of setAudioEncoder and setAudioDecoder.
	 */
	public static final short RSTLIVE_AUDIO_G711U = 1;
	public static final short RSTLIVE_AUDIO_G711A = 2;	
	public static final short RSTLIVE_AUDIO_G7231 = 3;
	public static final short RSTLIVE_AUDIO_G729A = 4;	
	public static final short RSTLIVE_AUDIO_G722 = 5;
	public static final short RSTLIVE_AUDIO_G7221_32K = 6;	
	public static final short RSTLIVE_AUDIO_G7221_24K = 7;	
	public static final short RSTLIVE_AUDIO_G7221_16K = 8;

	public interface LiveClientListener{
		public void onAudioLinkOk(long audioLink);
		public void onAudioLinkClose(long audioLink,int err);
		public void onAudioLinkRecv(long audioLink,byte[] data,long len);		
	}	
	
	public static native long createClient(LiveClientListener clientInterface,long id);
	public static native void deleteClient(long client);	
	public static native boolean setSpeakerGain(long client,float db);
	public static native float getSpeakerGain(long client);
	public static native boolean setMicGain(long client,float db);
	public static native float getMicGain(long client);
	public static native long getUserId(long client);	

	public static native boolean createAudioLink(long client,byte[] lip,int lport,long remoteUserId,
			byte[] token,boolean bTcp,byte[] dtmf);	
	public static native boolean sendAudioData(long audioLink,byte[] data);
	public static native boolean setAudioEncoder(long audioLink,short type,long samples);
	public static native boolean setAudioDecoder(long audioLink,short type,long samples);
	public static native void deleteAudioLink(long audioLink);
	
}
