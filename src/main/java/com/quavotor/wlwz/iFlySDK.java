/*
 * Runs one cloud speech-to-text pass on a caller-supplied audio buffer and reports the result to
 * the Unity object "_UIRoot". iFlySDK_IAT_Run clears the stored text, reapplies the parameters,
 * starts a session, writes the whole buffer at once and stops listening. The listener then appends
 * each partial result and sends the combined text to OnIatSuccMessage on the last one, or an error
 * description to OnIatFailMessage. The recognizer and the stored text are static and shared by
 * every run.
 */
package com.quavotor.wlwz;

import android.os.Bundle;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.UnityPlayer;

public class iFlySDK {
	
    /**
     * Created once, when the class loads, with a null context and init listener; each run reuses
     * this instance.
     */
    private static SpeechRecognizer mIat = SpeechRecognizer.createRecognizer(null, null);
    private static String mIatText = "";

    /**
     * All parameters are first cleared and then set again, so values from an earlier run do not
     * carry over.
     */
    private static void SetParam() {
        //设置听写参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        mIat.setParameter("domain", "iat");
        mIat.setParameter("audio_source", "-1");
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        mIat.setParameter("vad_bos", "4000");
        mIat.setParameter("vad_eos", "1000");
        mIat.setParameter("asr_ptt", "1");
        // Declares the audio written in iFlySDK_IAT_Run to be sampled at 8000 Hz.
        mIat.setParameter("sample_rate", "8000");
    }

    /**
     * 听写监听器。
     */
    private static RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
        	
        }

        @Override
        public void onEndOfSpeech() {
        	
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Results arrive in pieces; each piece's JSON is reduced to text and appended, and
            // only the piece flagged isLast sends the full text to Unity.
            mIatText += JsonParser.parseIatResult(results.getResultString());

            if (isLast) {
            	UnityPlayer.UnitySendMessage("_UIRoot", "OnIatSuccMessage", mIatText);
            }
        }

        @Override
        public void onError(SpeechError error) {
            UnityPlayer.UnitySendMessage("_UIRoot", "OnIatFailMessage", error.getPlainDescription(true));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onVolumeChanged(int arg0, byte[] arg1) {
        }
    };
    
	/**
	 * Returns the startListening code unchanged when it is not SUCCESS. Otherwise it returns -1
	 * for null data after cancelling the session, or 0 once datalen bytes from offset 0 are
	 * written and listening is stopped. A 0 means only that the audio was submitted, since the
	 * text arrives later through the listener.
	 */
	public static int iFlySDK_IAT_Run(byte[] data, int datalen) {
		mIatText = "";
		 
		SetParam();
        int ret = mIat.startListening(mRecognizerListener);
        if (ret == ErrorCode.SUCCESS) {
        	if(data == null){
        		mIat.cancel();
        		ret = -1;
        	} else {
        		mIat.writeAudio(data, 0, datalen);
        		mIat.stopListening();
        		ret = 0;
        	}
        }
        
		return ret;
	}
}
