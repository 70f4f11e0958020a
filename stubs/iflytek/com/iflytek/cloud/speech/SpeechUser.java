// Stand-in for the iflytek speech SDK (com.iflytek.cloud.speech), handing speech on to android.speech.tts.TextToSpeech.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** TextToSpeech needs no account: login always succeeds, reported on the main thread. */
public class SpeechUser {
	private static final SpeechUser sUser = new SpeechUser();

	public static SpeechUser getUser() {
		return sUser;
	}

	public void login(Context context, String user, String password, String params, final SpeechListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCompleted(null);
			}
		});
	}
}
