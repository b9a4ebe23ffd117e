package android.ad;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger, which no registry serves: writes to android.util.Log.
 */
public class Logger {
	private static final String TAG = "android.ad";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Class<?> clazz, String msg) {
		Log.e(clazz.getSimpleName(), String.valueOf(msg));
	}
}
