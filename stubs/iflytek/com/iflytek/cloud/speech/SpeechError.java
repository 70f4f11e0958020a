// Stand-in for the iflytek speech SDK (com.iflytek.cloud.speech), handing speech on to android.speech.tts.TextToSpeech.
package com.iflytek.cloud.speech;

public class SpeechError {
	private final int mCode;
	private final String mDescription;

	public SpeechError(int code, String description) {
		mCode = code;
		mDescription = description;
	}

	@Override
	public String toString() {
		return mDescription + " (" + mCode + ")";
	}
}
