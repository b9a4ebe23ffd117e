package com.weather.forecast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.ad.AppConnect;
import android.ad.appoffer.DownloadManager;
import android.ad.appoffer.PointHelper;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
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
		servers();
		wifi(RuntimeEnvironment.getApplication());
	}

	public static void servers() {
		try {
			StubServer.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void wifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/**
	 * Runs the main looper until the condition holds, for at most 20 seconds.
	 */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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
