/*
 * Drives the ad SDK through the screens and services that use it, against local servers and a
 * connected network set up by Host. Each test starts from freshProcess with one saved city, so the
 * main screen opens instead of sending the user to the chooser. Download results arrive from
 * background threads, so tests wait on the main looper with Host.idleUntil before checking what
 * was started or posted. Points, download records and push flags are read back from the SDK's
 * preferences.
 */
package com.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.ad.InstallReceiver;
import android.ad.PushAdService;
import android.ad.appoffer.AppOffersActivity;
import android.ad.appoffer.PointHelper;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bundled ad SDK: the banner's remove-ads button, the offer wall, downloads, the update
 * dialog's download, push ads and the install receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	private Application app;

	@Before
	public void setUp() {
		// freshProcess must run before cities, because it clears the static state that the saved
		// city is read into.
		Host.freshProcess();
		Host.cities("北京", 101010100);
		app = RuntimeEnvironment.getApplication();
	}

	private static View removeAdsButton(WeatherActivity activity) {
		ViewGroup banner = (RelativeLayout) activity.findViewById(R.id.adlayout1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The remove-ads button is taken as the banner's second child, and the banner must be
		// visible for it to exist.
		return banner.getChildAt(1);
	}

	private File downloadDir() {
		// Downloads land in the "download" folder of external storage when it is mounted, and in
		// the app's cache directory otherwise, so the expected apk path follows the same choice.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? new File(Environment.getExternalStorageDirectory(), "download") : app.getCacheDir();
	}

	/** The next activity the app starts outside an activity, once a download has finished. */
	private Intent nextStarted() {
		// Peeking first leaves the intent in place; only getNextStartedActivity consumes it, once
		// the background download has posted it.
		Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void removeAdsWithoutPointsShowsTheDialogThenTheOfferWall() {
		WeatherActivity activity = MainScreenTest.open();
		removeAdsButton(activity).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With the balance reset to 0 by freshProcess, the dialog reports 0 points.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("您的当前积分：0"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("积分不足,请下载应用免费获取积分", ShadowToast.getTextOfLatestToast());
		assertEquals(AppOffersActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Confirming without points opens the offer wall but must not set the "free" flag, which
		// lives in preferences named after the package.
		assertFalse(Host.prefs(app.getPackageName()).getBoolean("free", false));
	}

	@Test
	public void removeAdsWithEnoughPointsHidesTheAdsForGood() {
		// The balance is set before the screen opens, so the dialog and the purchase see 5 points.
		PointHelper.setBalance(5);
		WeatherActivity activity = MainScreenTest.open();
		removeAdsButton(activity).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("去广告成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.adlayout1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.adlayout3).getVisibility());
		// A second, new main screen also hides its ads, showing the result is kept past the
		// activity that bought it.
		WeatherActivity again = MainScreenTest.open();
		assertEquals(View.GONE, again.findViewById(R.id.adlayout2).getVisibility());
	}

	@Test
	public void offerWallListsTheServersOffersAndDownloadsOne() {
		AppOffersActivity wall = Robolectric.buildActivity(AppOffersActivity.class).setup().get();
		ListView offers = findList(wall.getWindow().getDecorView());
		// The list fills from the server asynchronously, so the test waits for its two offers,
		// after which the response has also been cached in offers.json.
		Host.idleUntil(() -> offers.getAdapter().getCount() == 2);
		assertTrue(new File(app.getFilesDir(), "offers.json").exists());
		View first = offers.getAdapter().getView(0, null, offers);
		// Views 2 and 200 in an offer row hold its title and its points.
		assertEquals("记事本", ((TextView) first.findViewById(2)).getText().toString());
		assertEquals("5积分", ((TextView) first.findViewById(200)).getText().toString());

		findButton(first, "免费下载").performClick();
		Intent install = nextStarted();
		assertEquals("install", install.getStringExtra("mode"));
		assertEquals("com.example.notes", install.getStringExtra("packagename"));
		assertEquals(5, install.getIntExtra("point", 0));
		File apk = new File(install.getStringExtra("file"));
		// The apk is named after the package name, for example com.example.notes.apk.
		assertEquals(new File(downloadDir(), "com.example.notes.apk"), apk);
		assertTrue(apk.length() > 0);

		// this mode finishes in onCreate, so the host goes no further with it
		AppOffersActivity installer = Robolectric.buildActivity(AppOffersActivity.class, install).create().get();
		Intent view = shadowOf(installer).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());
		// Opening the installer records the offer's points under "<package>_p" in AdConfig, here
		// com.example.notes_p = 5.
		assertEquals(5, Host.prefs("AdConfig").getInt("com.example.notes_p", 0));
	}

	@Test
	public void offerWallShowsItsCacheWhenTheServerCannotBeReached() throws IOException {
		try (FileOutputStream out = app.openFileOutput("offers.json", Context.MODE_PRIVATE)) {
			out.write(("{\"adVer\":1,\"adVer2\":1,\"list\":[{\"packageName\":\"com.example.maps\",\"title\":\"地图\","
					+ "\"memo\":\"\",\"logo\":\"\",\"link\":\"\",\"point\":2},{\"packageName\":\"com.example.free\","
					+ "\"title\":\"无积分\",\"memo\":\"\",\"logo\":\"\",\"link\":\"\",\"point\":0}]}").getBytes("UTF-8"));
		}
		// Offline, the wall can only read the cache written above.
		Host.offline(app);
		AppOffersActivity wall = Robolectric.buildActivity(AppOffersActivity.class).setup().get();
		ListView offers = findList(wall.getWindow().getDecorView());
		// Of the two cached offers only one is listed; the title check below shows it is the one
		// with 2 points, not the one with 0.
		assertEquals(1, offers.getAdapter().getCount());
		View first = offers.getAdapter().getView(0, null, offers);
		assertEquals("地图", ((TextView) first.findViewById(2)).getText().toString());
	}

	@Test
	public void aFailedDownloadLeavesANotificationToResumeIt() {
		AppOffersActivity wall = Robolectric.buildActivity(AppOffersActivity.class).setup().get();
		Intent download = new Intent(app, AppOffersActivity.class).putExtra("mode", "download")
				.putExtra("link", "http://client.adsdk.example/files/missing.apk").putExtra("title", "缺失")
				.putExtra("packageName", "com.example.missing").putExtra("point", 2);
		Robolectric.buildActivity(AppOffersActivity.class, download).create();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download fails in the background, so the test waits for a single notification
		// reporting the interruption at 0%.
		Host.idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1
				&& "下载中断,已下载:0%...点击续传".equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText()));
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// The notification's intent carries everything needed to retry: the "redownload" mode, the
		// url, the package and the points.
		Intent resume = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("redownload", resume.getStringExtra("mode"));
		assertEquals("http://client.adsdk.example/files/missing.apk", resume.getStringExtra("url"));
		assertEquals("com.example.missing", resume.getStringExtra("packagename"));
		assertEquals(2, resume.getIntExtra("point", 0));
		assertFalse(wall.isFinishing());
	}

	@Test
	public void theUpdateDialogDownloadsTheNewVersion() {
		WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		// The update check answers asynchronously after start, and its dialog is what the test
		// waits for.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本：\n1. 天气数据更准确\n2. 修正已知问题", shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
		Intent install = nextStarted();
		assertEquals("install", install.getStringExtra("mode"));
		// An update download installs the app's own package, unlike an offer download.
		assertEquals(app.getPackageName(), install.getStringExtra("packagename"));
		assertTrue(new File(install.getStringExtra("file")).length() > 0);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void thePushAlarmSetAtStartPostsAnOffer() {
		MainScreenTest.open();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Opening the main screen schedules an alarm whose operation starts PushAdService.
		PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
		Intent push = shadowOf(operation).getSavedIntent();
		assertEquals(PushAdService.class.getName(), push.getComponent().getClassName());
		// The service is run directly with the alarm's intent instead of letting the alarm fire.
		Robolectric.buildIntentService(PushAdService.class, push).create().handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(1000);
		assertNotNull(notification);
		assertEquals("记事本", notification.tickerText.toString());
		Intent offer = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("download", offer.getStringExtra("mode"));
		assertEquals("com.example.notes", offer.getStringExtra("packageName"));
		// After posting, the SDK marks the offer as pushed and stores the push version.
		assertTrue(Host.prefs("AdConfig").getBoolean("pushed_com.example.notes", false));
		assertEquals(1, Host.prefs("AdConfig").getInt("pushVer", 0));
	}

	@Test
	public void anOfferedAppInstalledWithinAMinuteIsLaunchedAndCredited() {
		// These keys mimic an offer downloaded 5 seconds ago: "_t" is the download time, "_p" the
		// points, "_n" and "_f" further records, and "_f" the apk file name.
		Host.prefs("AdConfig").edit().putLong("com.example.notes_t", System.currentTimeMillis() - 5000)
				.putInt("com.example.notes_p", 5).putInt("com.example.notes_n", 77)
				.putString("com.example.notes_f", "com.example.notes.apk").commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.notes";
		info.activityInfo.name = "com.example.notes.Main";
		// The package manager must resolve a launcher activity for the package, so the receiver
		// has something to start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"));
		new InstallReceiver().onReceive(app, added);
		assertEquals("获得5积分", ShadowToast.getTextOfLatestToast());
		assertEquals("com.example.notes.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The receiver resets "_t" to 0 and records the package under applist_<app package>.
		assertEquals(0L, Host.prefs("AdConfig").getLong("com.example.notes_t", -1));
		assertTrue(Host.prefs("applist_" + app.getPackageName()).getBoolean("com.example.notes", false));

		// The same install 120 seconds after the download earns no toast, so 5 s falls inside the
		// credit window and 120 s outside it.
		Host.prefs("AdConfig").edit().putLong("com.example.notes_t", System.currentTimeMillis() - 120000)
				.putInt("com.example.notes_p", 5).commit();
		ShadowToast.reset();
		new InstallReceiver().onReceive(app, added);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private static ListView findList(View view) {
		// Searches depth-first and returns the first ListView found, or null.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View findButton(View view, String text) {
		// Buttons are TextViews, so an exact text match finds the first button with that label.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
