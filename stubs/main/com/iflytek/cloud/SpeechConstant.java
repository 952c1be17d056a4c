/* Stand-in for the cloud speech service's parameter names. */
package com.iflytek.cloud;

public class SpeechConstant {

	public static final String PARAMS = "params";
	public static final String ENGINE_TYPE = "engine_type";
	public static final String TYPE_CLOUD = "cloud";
	public static final String RESULT_TYPE = "result_type";
	public static final String LANGUAGE = "language";
	public static final String ACCENT = "accent";
}
