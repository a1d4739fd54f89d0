/*
 * Gates logging behind the public static enabled flag: each method writes through android.util.Log
 * only while enabled is true and StringUtils.isNotEmpty accepts the message, so blank messages are
 * dropped.
 */
package com.dalnelor.maingame.util;

import android.util.Log;

public class AppLog {

	public static boolean enabled = true;

	public static void logInfo(String tag,String desc) {
		if (enabled) {
			if (StringUtils.isNotEmpty(desc)) {
				Log.i(tag, desc);
			}
		}
	}

	
	public static void logDebug(String tag,String desc) {
		if (enabled) {
			if (StringUtils.isNotEmpty(desc)) {
				Log.d(tag, desc);
			}
		}
	}
	
	public static void logInfo(String desc) {
		if (enabled) {
			if (StringUtils.isNotEmpty(desc)) {
				Log.i("applog", desc);
			}
		}
	}

}
