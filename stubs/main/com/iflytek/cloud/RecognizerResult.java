/* Stand-in for one result of the cloud speech service: the dictation JSON text. */
package com.iflytek.cloud;

public class RecognizerResult {

	private final String mResult;

	public RecognizerResult(String result) {
		mResult = result;
	}

	public String getResultString() {
		return mResult;
	}
}
