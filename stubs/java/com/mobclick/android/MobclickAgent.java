package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's agent, which no registry serves. The screens report their
 * resume and pause to it; an analytics service is not rebuilt here, so both calls do nothing.
 */
public class MobclickAgent {

	/**
	 * The real agent starts a session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
