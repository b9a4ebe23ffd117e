package android.ad.appoffer;

import android.ad.UpdatePointsLinstener;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ad network's points account, which can't be had. Like billing, it answers
 * unpaid: the balance is 0, and only a test's own call to setBalance changes it; spending and
 * awarding leave it as it is. registerReceiver records a pending install under the AdConfig keys
 * that InstallReceiver reads.
 */
public class PointHelper {
	private static PointHelper instance;
	private static int balance = 0;

	public static synchronized PointHelper getInstanse(Context context) {
		if (instance == null) {
			instance = new PointHelper();
		}
		return instance;
	}

	/**
	 * For tests only.
	 */
	public static void setBalance(int points) {
		balance = points;
	}

	public void getPoints(UpdatePointsLinstener listener) {
		answer("points", listener);
	}

	public void spendPoints(String name, int points, UpdatePointsLinstener listener) {
		answer(name, listener);
	}

	public void awardPoints(String name, int points, UpdatePointsLinstener listener) {
		answer(name, listener);
	}

	private void answer(String name, UpdatePointsLinstener listener) {
		if (listener != null) {
			listener.getUpdatePoints(name, balance);
		}
	}

	public void registerReceiver(Activity activity, long time, String packageName, int point,
			int notificationID, String fileName) {
		SharedPreferences.Editor editor = activity.getSharedPreferences("AdConfig", Context.MODE_PRIVATE).edit();
		editor.putLong(packageName + "_t", time);
		editor.putInt(packageName + "_p", point);
		editor.putInt(packageName + "_n", notificationID);
		editor.putString(packageName + "_f", fileName);
		editor.commit();
	}
}
