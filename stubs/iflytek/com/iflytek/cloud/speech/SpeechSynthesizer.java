// Stand-in for the iflytek speech SDK (com.iflytek.cloud.speech), handing speech on to android.speech.tts.TextToSpeech.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

/**
 * Speaks through TextToSpeech. Listener callbacks run on the main thread; only the current
 * utterance reports. TextToSpeech cannot pause: pause stops it and keeps the text, resume speaks
 * the text again from its start.
 */
public class SpeechSynthesizer {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Bundle mParams = new Bundle();
	private final TextToSpeech mTts;
	private SynthesizerListener mListener;
	private String mText, mUtteranceId;
	private int mCount;
	private boolean mSpeaking, mPaused, mResumed, mInit, mWaiting;

	public static SpeechSynthesizer createSynthesizer(Context context) {
		return new SpeechSynthesizer(context);
	}

	private SpeechSynthesizer(Context context) {
		mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(final int status) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A text asked for before the engine was bound is spoken now.
						mInit = true;
						if (mWaiting && mSpeaking) {
							if (status == TextToSpeech.SUCCESS) speak();
							else finish(mUtteranceId, new SpeechError(status, "TextToSpeech init failed"));
						}
					}
				});
			}
		});
		mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(final String id) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (id.equals(mUtteranceId) && !mResumed) mListener.onSpeakBegin();
					}
				});
			}

			@Override
			public void onDone(String id) {
				finish(id, null);
			}

			@Override
			public void onError(String id) {
				onError(id, TextToSpeech.ERROR);
			}

			@Override
			public void onError(String id, int code) {
				finish(id, new SpeechError(code, "TextToSpeech error"));
			}
		});
	}

	/** speed, pitch and volume run 0..100 (50 normal); voice_name names an iflytek voice and is not used. */
	public void setParameter(String key, String value) {
		if ("speed".equals(key)) mTts.setSpeechRate(Integer.parseInt(value) / 50f);
		else if ("pitch".equals(key)) mTts.setPitch(Integer.parseInt(value) / 50f);
		else if ("volume".equals(key)) mParams.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(value) / 100f);
	}

	public void startSpeaking(String text, SynthesizerListener listener) {
		mText = text;
		mListener = listener;
		mSpeaking = true;
		mPaused = mResumed = false;
		speak();
	}

	public void pauseSpeaking() {
		if (!mSpeaking) return;
		stopSpeaking();
		mPaused = true;
		post(true);
	}

	public void resumeSpeaking() {
		if (!mPaused) return;
		mPaused = false;
		mSpeaking = mResumed = true;
		speak();
		post(false);
	}

	public void stopSpeaking() {
		mSpeaking = mPaused = mWaiting = false;
		mUtteranceId = null;
		mTts.stop();
	}

	public boolean isSpeaking() {
		return mSpeaking;
	}

	private void speak() {
		mUtteranceId = "iflytek-" + (++mCount);
		int result = mTts.speak(mText, TextToSpeech.QUEUE_FLUSH, mParams, mUtteranceId);
		// Before the engine is bound speak fails; onInit then speaks the text.
		mWaiting = result != TextToSpeech.SUCCESS;
		if (mWaiting && mInit) finish(mUtteranceId, new SpeechError(result, "TextToSpeech speak failed"));
	}

	private void post(final boolean paused) {
		final SynthesizerListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (paused) listener.onSpeakPaused();
				else listener.onSpeakResumed();
			}
		});
	}

	private void finish(final String id, final SpeechError error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (id == null || !id.equals(mUtteranceId)) return;
				mSpeaking = mWaiting = false;
				mUtteranceId = null;
				mListener.onCompleted(error);
			}
		});
	}
}
