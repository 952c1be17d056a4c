/* Stand-in for the channel SDK's logger: prints what it is given to standard output. */
package com.ssy185.sdk.log;

public class Log {

	public static void d(String tag, String msg) {
		System.out.println("D/" + tag + ": " + msg);
	}

	public static void i(String tag, String msg) {
		System.out.println("I/" + tag + ": " + msg);
	}
}
