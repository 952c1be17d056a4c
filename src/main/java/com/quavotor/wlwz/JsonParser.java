/*
 * Reads the speech service's dictation JSON: {"ws":[{"cw":[{"w":"..."}]}, ...]}. Each entry of ws
 * is one word, and its first candidate (cw) is the one taken.
 */
package com.quavotor.wlwz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				ret.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
