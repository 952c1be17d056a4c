/*
 * Runs dictation through iFlySDK with a recognizer that reads the audio as UTF-8 text and answers
 * word by word, so the words must be joined back into the whole text sent to _UIRoot.
 */
package com.quavotor.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class iFlySDKTest extends LaunchedApp {

	@Test
	public void dictatedTextComesBackWhole() {
		byte[] audio = "你好 hello world".getBytes(StandardCharsets.UTF_8);
		assertEquals(0, iFlySDK.iFlySDK_IAT_Run(audio, audio.length));
		assertTrue(printed().contains("_UIRoot.OnIatSuccMessage: 你好 hello world\n"));
	}

	@Test
	public void emptyAudioFailsAndNullDataIsRefused() {
		assertEquals(0, iFlySDK.iFlySDK_IAT_Run(new byte[0], 0));
		assertTrue(printed().contains("_UIRoot.OnIatFailMessage: no speech"));
		out.reset();
		// Null data returns -1 and sends nothing.
		assertEquals(-1, iFlySDK.iFlySDK_IAT_Run(null, 0));
		assertEquals("", printed());
	}
}
