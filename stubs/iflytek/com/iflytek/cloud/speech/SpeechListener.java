// Stand-in for the iflytek speech SDK (com.iflytek.cloud.speech), handing speech on to android.speech.tts.TextToSpeech.
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onEvent(int eventType, Bundle params);

	void onData(byte[] data);

	void onCompleted(SpeechError error);
}
