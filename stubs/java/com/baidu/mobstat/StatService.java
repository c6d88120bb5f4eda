/*
 * Stand-in for the Baidu mobile analytics SDK's StatService, which no registry here serves. It
 * sends nothing: page starts and ends are not recorded.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
