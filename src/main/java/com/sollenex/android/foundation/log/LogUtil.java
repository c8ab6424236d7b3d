/*
 * Wrappers over android.util.Log that drop a call unless the static isDebugging flag is set and
 * the message or throwable is non-null. The flag defaults to false, so nothing prints until a
 * caller sets it, and it is read on every call. Two error methods differ: e(String, String) logs
 * any non-null msg even with the flag off, and e(String, String, Throwable) checks only the flag.
 */
package com.sollenex.android.foundation.log;

import android.util.Log;

/**
 * 自定义的log打印，由isDebugging控制是否打印；所有的log输出都可以通过修改tag的模式来定位。
 * 内部提供静态的方法操作
 */
public class LogUtil {

	public static final String TAG = "snowball_log";
	public static boolean isDebugging;

	/* 输出Debug信息 */
	public static void d(String TAGNAME, String msg) {
		if (isDebugging && msg != null) {
			Log.d(TAGNAME, msg);
		}
	}

	/**
	 * String.format runs before the flag is checked, so its cost and any format error occur even
	 * when logging is off.
	 */
	public static void d(String key, String format, Object... objects) {
		d(key, String.format(format, objects));
	}

	/* 输Debug信息 */
	public static void d(String TAGNAME, String msg, Throwable tr) {
		if (isDebugging && msg != null) {
			Log.d(TAGNAME, msg, tr);
		}
	}

	/* 输出Verbose信息 */
	public static void v(String TAGNAME, String msg) {
		if (isDebugging && msg != null) {
			Log.v(TAGNAME, msg);
		}
	}

	public static void v(String key, String format, Object... objects) {
		v(key, String.format(format, objects));
	}

	/* 输出提示Info信息 */
	public static void i(String TAGNAME, String msg) {
		if (isDebugging && msg != null) {
			Log.i(TAGNAME, msg);
		}
	}

	public static void i(String key, String format, Object... objects) {
		i(key, String.format(format, objects));
	}

	/* 输出Warnning信息 */
	public static void w(String TAGNAME, String msg) {
		if (isDebugging && msg != null) {
			Log.w(TAGNAME, msg);
		}
	}

	/* 输出Warnning信息 */
	public static void w(String TAGNAME, String msg, Throwable tr) {
		if (isDebugging && msg != null) {
			Log.w(TAGNAME, msg, tr);
		}
	}

	/* 输出Warnning信息 */
	public static void w(String TAGNAME, Throwable tr) {
		if (isDebugging && tr != null) {
			Log.w(TAGNAME, tr);
		}
	}

	/* 输出Eroor信息 */
	public static void e(String msg) {
		if (isDebugging && msg != null) {
			Log.e(TAG, msg);
		}
	}

	/* 输出Eroor信息 */
	public static void e(String TAGNAME, Throwable tr) {
		if (isDebugging && tr != null) {
			Log.e(TAGNAME, tr.toString(), tr);
		}
	}

	/* 输出Eroor信息 */
	public static void e(String TAGNAME, String msg) {
		if (msg != null) {
			Log.e(TAGNAME, msg);
		}
	}

	/**
	 * Delegates to e(String, String), so formatted errors print even when isDebugging is false.
	 */
	public static void e(String key, String format, Object... objects) {
		e(key, String.format(format, objects));
	}

	/* 输出Eroor信息 */
	public static void e(String TAGNAME, String msg, Throwable tr) {
		if (isDebugging) {
			Log.e(TAGNAME, msg, tr);
		}
	}
}
