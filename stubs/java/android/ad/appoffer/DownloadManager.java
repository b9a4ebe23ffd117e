package android.ad.appoffer;

import android.ad.Logger;
import android.ad.Tools;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's download manager, which no registry serves. It downloads an apk with
 * Tools.downloadFile into dir/packageName.apk, refreshes the offer list through RefreshHandler,
 * tells an apk already there through IUiCallBack.onApkExist, hands a finished apk to
 * AppOffersActivity's install mode and leaves a resumable notification for a failed one.
 */
public class DownloadManager implements RefreshHandler.IRefreshListener {
	private static DownloadManager instance;
	private final Context context;
	private final RefreshHandler refreshHandler = new RefreshHandler();
	private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	private IUiCallBack uiCallBack;

	public static class DownloadTask {
		public String fileName;
		public String packageName;
		public int point;
		public int notificationID;
		public int rate;
	}

	public interface IUiCallBack {
		void onRefresh();

		void onApkExist(DownloadTask task, File apkFile);
	}

	public interface IDownloadLinstener {
		void onStartDownload(String url);

		void onDownloadCompleted(String url, File file);
	}

	private DownloadManager(Context context) {
		this.context = context;
		refreshHandler.setOnRefreshListener(this);
	}

	public static synchronized DownloadManager getInstanse(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context.getApplicationContext());
		}
		return instance;
	}

	public void setOnRefreshListener(IUiCallBack callBack) {
		uiCallBack = callBack;
	}

	@Override
	public void onRefresh() {
		if (uiCallBack != null) {
			uiCallBack.onRefresh();
		}
	}

	public boolean isDownloading(String packageName) {
		return getDownloadTask(packageName) != null;
	}

	public DownloadTask getDownloadTask(String packageName) {
		synchronized (tasks) {
			return tasks.get(packageName);
		}
	}

	/**
	 * The whole file is fetched again: the server connection takes no start position.
	 */
	public void download(Context c, int startPos, final String url, final String title,
			final String packageName, final File dir, int point, final IDownloadLinstener listener) {
		final DownloadTask task = new DownloadTask();
		task.fileName = packageName + ".apk";
		task.packageName = packageName;
		task.point = point;
		task.notificationID = (int) SystemClock.elapsedRealtime();
		final File apkFile = new File(dir, task.fileName);
		synchronized (tasks) {
			if (tasks.containsKey(packageName)) {
				return;
			}
			if (startPos == 0 && apkFile.exists() && uiCallBack != null) {
				uiCallBack.onApkExist(task, apkFile);
				return;
			}
			tasks.put(packageName, task);
		}
		showNotification(task, title, "正在下载...", null);
		refreshHandler.postRefreshRequest();
		new Thread() {
			public void run() {
				if (listener != null) {
					listener.onStartDownload(url);
				}
				boolean done = Tools.downloadFile(context, url, dir, task.fileName);
				synchronized (tasks) {
					tasks.remove(packageName);
				}
				Intent intent = new Intent(context, AppOffersActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("filename", task.fileName);
				intent.putExtra("packagename", packageName);
				intent.putExtra("point", task.point);
				if (done) {
					task.rate = 100;
					intent.putExtra("mode", "install");
					intent.putExtra("notifyFileName", "");
					intent.putExtra("file", apkFile.getPath());
					intent.putExtra("notificationID", task.notificationID);
					showNotification(task, title, "下载完成,点击安装", intent);
					context.startActivity(intent);
				} else {
					intent.putExtra("mode", "redownload");
					intent.putExtra("url", url);
					intent.putExtra("notifyFileName", title);
					intent.putExtra("filedir", dir.getPath());
					intent.putExtra("rate", task.rate);
					showNotification(task, title, "下载中断,已下载:" + task.rate + "%...点击续传", intent);
				}
				if (listener != null) {
					listener.onDownloadCompleted(url, done ? apkFile : null);
				}
				refreshHandler.postRefreshRequest();
			}
		}.start();
	}

	private void showNotification(DownloadTask task, String title, String text, Intent intent) {
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title)
				.setContentText(text).setTicker(text).setAutoCancel(true);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, task.notificationID,
					intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(task.notificationID, builder.build());
	}

	public static void tryLaunchActivity(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void setFileMode(File file, String mode) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, file.getPath() }).waitFor();
		} catch (IOException e) {
			Logger.e(DownloadManager.class, e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
