/* Stand-in for the cloud speech service's error: a code and its description. */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private final int mErrorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		mErrorCode = errorCode;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + " (error code " + mErrorCode + ")" : getMessage();
	}
}
