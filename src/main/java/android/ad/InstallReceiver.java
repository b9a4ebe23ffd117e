/*
 * Handles package-added broadcasts. It records the package in the same applist preferences
 * AppConnect fills, then reads and resets the per-package AdConfig entries for time, points,
 * notification id and file name. An install within a minute of the stored time launches the app
 * and awards the stored points. It also deletes the cached APK when no external storage is
 * mounted. The stored notification is cancelled in every case.
 */
package android.ad;

import android.ad.appoffer.DownloadManager;
import android.ad.appoffer.PointHelper;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("applist_"
							+ context.getPackageName(), Context.MODE_PRIVATE);
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(packageName, true);
			editor.commit();

			SharedPreferences adConfig = context.getSharedPreferences("AdConfig",
					Context.MODE_PRIVATE);
			long time = adConfig.getLong(packageName + "_t", 0);
			int point = adConfig.getInt(packageName + "_p", 0);
			int notificationID = adConfig.getInt(packageName + "_n", 0);
			// Defaults cover packages this code never tracked: time 0 makes elapsed far above a
			// minute so nothing is awarded, and notification id 0 is cancelled.
			String fileName = adConfig.getString(packageName + "_f", packageName + ".apk");
			// Entries are reset before acting, so a later reinstall of the same package cannot
			// award the points again.
			editor = adConfig.edit();
			editor.putLong(packageName + "_t", 0);
			editor.putInt(packageName + "_p", 0);
			editor.putInt(packageName + "_n", 0);
			editor.putString(packageName + "_f", packageName + ".apk");
			editor.commit();
			long now = System.currentTimeMillis();
			long elapsed = now - time;
			// Example: a stored time 30000 ms before now gives elapsed 30000 and triggers; 60000
			// ms or more, or a stored time in the future, does nothing.
			if (elapsed > 0 && elapsed < 60000) {
				// 安装完成，尝试启动

				DownloadManager.tryLaunchActivity(context, packageName);
				// 提示并发放积分
				if (point > 0) {
					Toast.makeText(context, "获得" + point + "积分", Toast.LENGTH_SHORT)
							.show();
					PointHelper.getInstanse(context).awardPoints(
							"appOffer", point, null);
				}
				// 尝试删除apk
				if (!haveSDCard()) {
					File apkFile = new File(context.getCacheDir(), fileName);
					if (apkFile != null) {
						apkFile.delete();
					}
				}
			}
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationID);
		}

	}

	private static boolean haveSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
