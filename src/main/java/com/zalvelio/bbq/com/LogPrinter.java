/*
 * Writes info and error lines to the Android log under one tag, which the tests filter on.
 */
package com.zalvelio.bbq.com;

import android.util.Log;

/**
 * 日志输出
 */
public class LogPrinter {

	private static final String TAG = "bbq";

	public static void i(String msg){
		Log.i(TAG, msg);
	}

	public static void e(String msg){
		Log.e(TAG, msg);
	}
}
