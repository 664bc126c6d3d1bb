/*
 * Thin wrappers over android.util.Log that prefix each tag with "VT_", so "KeyboardViewState" logs
 * as "VT_KeyboardViewState".
 */
package org.BrireNex.lib;

import android.util.Log;

public class VTBuglyLog {
	private static final String TAG_PREFIX = "VT_";

	public static void w(String name, String msg) {
		Log.w(TAG_PREFIX + name, msg);
	}

	public static void d(String name, String msg) {
		Log.d(TAG_PREFIX + name, msg);
	}

	public static void i(String name, String msg) {
		Log.i(TAG_PREFIX + name, msg);
	}

	public static void e(String name, String msg) {
		Log.e(TAG_PREFIX + name, msg);
	}
}
