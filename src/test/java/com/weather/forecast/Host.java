/*
 * Prepares the emulated phone before each test and gives tests ways to wait on asynchronous work.
 * freshProcess clears the app's static state, starts the servers and reports a Wi-Fi connection,
 * so it belongs first in every setUp. cities writes preferences in the chooser's format. idleUntil
 * alternates running the main looper with short real-time sleeps, so results posted from
 * background threads get handled.
 */
package com.weather.forecast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.ad.AppConnect;
import android.ad.appoffer.DownloadManager;
import android.ad.appoffer.PointHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * What the phone around the app provides in the tests and the start: the stand-in servers on
 * loopback, a connected Wi-Fi network, and the main looper turning while background work ends.
 */
public class Host {

	/**
	 * A fresh process: the app's static singletons and flags start empty, as after a launch.
	 */
	public static void freshProcess() {
		// These statics outlive one test in the same class loader, so each is reset to match a
		// newly launched process.
		ReflectionHelpers.setStaticField(AppConnect.class, "appConnectInstance", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
		ReflectionHelpers.setStaticField(PointHelper.class, "instance", null);
		PointHelper.setBalance(0);
		DeskWidget.myContext = null;
		DeskWidget.UpdateService.citiesNo = 0;
		DeskWidget.UpdateService.currentCityId = 0;
		DeskWidget.UpdateService.reload_cities_now = false;
		DeskWidget.UpdateService.updateNow = false;
		DeskWidget.UpdateService.totalRunningTime = 0;
		// the phone's clock shows the real time, also to the framework and the ad SDK
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		servers();
		wifi(RuntimeEnvironment.getApplication());
	}

	/**
	 * Cities as the chooser saves them: name, id, name, id...
	 */
	public static void cities(Object... namesAndIds) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("cities", Context.MODE_PRIVATE).edit();
		// Names and ids alternate, so the count is half the arguments. ("北京", 101010100, "上海",
		// 101020100) writes number 2 with city1/id1 and city2/id2. Each name must be a String and
		// each id an Integer, or the casts throw.
		editor.putInt("number", namesAndIds.length / 2);
		for (int i = 0; i < namesAndIds.length / 2; i++) {
			editor.putString("city" + (i + 1), (String) namesAndIds[2 * i]);
			editor.putInt("id" + (i + 1), (Integer) namesAndIds[2 * i + 1]);
		}
		editor.commit();
	}

	public static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void servers() {
		try {
			StubServer.start();
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so setUp methods need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	public static void wifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set so getTypeName() reports "WIFI" for this network.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	public static void idle() {
		// Runs only the tasks already due on the main looper, without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Forgets the toasts shown so far, then runs the main looper until the given one shows.
	 */
	public static void toastAfter(Runnable action, String toast) {
		// Resetting first keeps an earlier toast with the same text from ending the wait at once.
		ShadowToast.reset();
		action.run();
		idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void offline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the active network and each type's entry are cleared, so every way of asking about
		// the connection finds nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/**
	 * Runs the main looper until the condition holds, for at most 20 seconds.
	 */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper clock advances 20 ms and the thread then sleeps 20 ms of real time, so
			// background threads can finish and post their results. The condition is checked after
			// each turn, always at least once before the 20-second limit can fail the test.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
