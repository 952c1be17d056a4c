/*
 * Stand-in for the cloud speech service's dictation, which can't be reached here. The audio
 * written to a session is read as UTF-8 text; stopListening answers it word by word, a word being
 * a run of text up to and with the white space after it, in the service's dictation JSON
 * ({"sn":1,"ls":false,"ws":[{"cw":[{"w":"..."}]}]}), the last result flagged last. A session
 * with no audio ends in onError with a "no speech" error; cancel drops the session.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class SpeechRecognizer {

	private RecognizerListener mListener = null;
	private ByteArrayOutputStream mAudio = null;

	/** The second argument, the service's init listener, is not used by this stand-in. */
	public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
		return new SpeechRecognizer();
	}

	/** The dictation parameters (engine, language, result type...) change nothing in this stand-in. */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener listener) {
		mListener = listener;
		mAudio = new ByteArrayOutputStream();
		mListener.onBeginOfSpeech();
		return ErrorCode.SUCCESS;
	}

	public int writeAudio(byte[] data, int offset, int length) {
		mAudio.write(data, offset, length);
		return ErrorCode.SUCCESS;
	}

	public void stopListening() {
		RecognizerListener listener = mListener;
		String text = mAudio.toString(StandardCharsets.UTF_8);
		cancel();
		listener.onEndOfSpeech();
		if (text.trim().isEmpty()) {
			listener.onError(new SpeechError(ErrorCode.ERROR_NO_SPEECH, "no speech"));
			return;
		}
		String[] words = text.split("(?<=\\s)(?=\\S)");
		for (int i = 0; i < words.length; i++) {
			boolean last = i == words.length - 1;
			String result = "{\"sn\":" + (i + 1) + ",\"ls\":" + last
					+ ",\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(words[i]) + "}]}]}";
			listener.onResult(new RecognizerResult(result), last);
		}
	}

	public void cancel() {
		mListener = null;
		mAudio = null;
	}
}
