/*
 * Process-wide singleton that checks a server for app updates and ad settings, caches ad entries
 * with their logos, and picks push ads to show. update() runs the network check on a one-shot
 * HandlerThread. It parses the JSON into the shared updateMsg, stores the showad flag and reports
 * an UpdateStatus to the listener. It then refreshes ads through getAdMsg/updateAd, or starts
 * PushAdService, when the server's adVer or pushVer is newer than the local one. Logo downloads
 * are queued on one long-lived background thread. Persistent state lives in two SharedPreferences
 * files: the installed-app list, and AdConfig holding the ad flag, push rotation index, push time
 * and push version.
 */
package android.ad;

import android.ad.appoffer.AppOffersActivity;
import android.ad.appoffer.DownloadManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppConnect {

	/**
	 * Mutable through setRegUserUrl, and every update call with an explicit url overwrites it, so
	 * the url-less overload then uses the last url given.
	 */
	private static String REG_USER_URL = "https://client.adsdk.example/json/usereg.jsp?pos=20";
	/**
	 * Format arguments are the ads id, a type string and the local AdManager version; getAdMsg
	 * always passes type "0".
	 */
	public static String AD_URL = "http://client.adsdk.example/json/advertise.jsp?pos=%s&type=%s&adVer=%d";
	public static String VERSION = "1.7_1_R";

	private static AppConnect appConnectInstance = null;

	public String ADS_ID = null;
	public String ADS_CHANNLE = null;
	/**
	 * When true, randomAdInfo drops ads whose package is already installed, removing them through
	 * the iterator of the list returned by getAdInfos.
	 */
	public static boolean notShowInstalled = true;
	/**
	 * When true, randomAdInfo returns an empty list without looking at the cached ads.
	 */
	public static boolean freeMode = false;
	
	private IUpdateListener iUpdateListener = null;

	/**
	 * Reads the ids from manifest metadata via Tools, starts the background thread used by
	 * postGetOneAd, and snapshots installed user apps into the applist preferences; it runs once
	 * per process through getInstance.
	 */
	private AppConnect(Context appContext) {
		Logger.w("AppConnect Version:" + VERSION);
		ADS_ID = Tools.getADS_ID(appContext);
		ADS_CHANNLE = Tools.getADS_CHANNEL(appContext);
		Logger.i("ADS_ID:" + ADS_ID);
		Logger.i("ADS_CHANNLE:" + ADS_CHANNLE);
		HandlerThread handlerThread = new HandlerThread("Android.ad");
		handlerThread.start();
		mBackgroundHandler = new Handler(handlerThread.getLooper());
		this.appContext = appContext;
		sharedPreferences = appContext.getSharedPreferences("applist_"
				+ appContext.getPackageName(), Activity.MODE_PRIVATE);
		updateInstalledList();
	}

	/**
	 * 
	 * @param context 当前activity脚本
	 * @return AppConnect 返回的AppConnect对象
	 */
	public static synchronized AppConnect getInstance(Context context) {
		// Always built on the application context so the singleton does not keep the caller's
		// Activity; synchronized so concurrent first calls create a single instance.
		if (appConnectInstance == null) {
			appConnectInstance = new AppConnect(context.getApplicationContext());
		}
		return appConnectInstance;
	}

	private Context appContext;
	private SharedPreferences sharedPreferences;

	/**
	 * Called from update() on its worker thread; synchronized with isShowAd so a read and a write
	 * of the flag do not interleave.
	 */
	private synchronized void setShowAd(boolean showad) {
		Logger.i("广告功能开启：" + showad);
		SharedPreferences sp = appContext.getSharedPreferences("AdConfig",
				Activity.MODE_PRIVATE);
		sp.edit().putBoolean("showad", showad).commit();
	}

	public synchronized boolean isShowAd() {
		SharedPreferences sp = appContext.getSharedPreferences("AdConfig",
				Activity.MODE_PRIVATE);
		// Until a server answer has been stored, ads default to shown only when no channel is
		// configured.
		return sp.getBoolean("showad", TextUtils.isEmpty(ADS_CHANNLE));
	}

	/**
	 * Only adds true entries for non-system packages and removes none. InstallReceiver writes to
	 * the same file when a package is added.
	 */
	private void updateInstalledList() {
		List<ApplicationInfo> list = appContext
				.getPackageManager()
				.getInstalledApplications(
						PackageManager.GET_UNINSTALLED_PACKAGES);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		for (ApplicationInfo ai : list) {
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				editor.putBoolean(ai.packageName, true);
			}
		}
		editor.commit();
	}

	/*
	 * 判断是否有网络连接
	 */
	public boolean isConnect(Context context) {
		// Only mobile and Wi-Fi connections count; any other network type, or a null
		// ConnectivityManager, yields false.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			} else {
				info = connectivity
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (info != null && info.getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		}
		return false;
	}

	/*
	 * 打开应用推荐列表
	 */
	public void showAppOffers(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, AppOffersActivity.class);
		context.startActivity(intent);
	}

	/*
	 * 更新的回调接口
	 */
	public interface IUpdateListener {
		/*
		 * 更新的回调接口
		 * int status - 状态
		 */
		void onUpdateReturned(int status);
	}

	/**
	 * Codes passed to onUpdateReturned. Yes means the server verId exceeds the app's versionCode,
	 * and No means it does not. NoneWifi means there is no mobile or Wi-Fi connection, and Error
	 * means the request or JSON parsing failed.
	 */
	public static class UpdateStatus {
		public static final int Yes = 0;
		public static final int No = 1;
		public static final int NoneWifi = 2;
		public static final int Error = 3;
	}

	public void update(Context context, IUpdateListener iListener) {
		update(context, getRegUserUrl(), iListener);
	}

	/**
	 * The listener and url go into shared state first, because the private update(Context) on the
	 * worker thread reads them from there. A second call before the first finishes replaces the
	 * listener that both will report to.
	 */
	public void update(Context context, String url, IUpdateListener iListener) {
		iUpdateListener = iListener;
		setRegUserUrl(url);
		// 判断是否有可用网络
		if (!isConnect(context)) {
			Logger.w("no net");
			if (iListener != null) {
				// Offline, the listener hears NoneWifi synchronously on the caller's thread;
				// online, the result arrives later on the worker thread.
				iListener.onUpdateReturned(UpdateStatus.NoneWifi);
			}
		} else {
			// 在单独线程中执行连接服务器操作
			final Runnable r = new AsyncRunnable(context, AsyncRunnable.UPDATE);
			// A fresh thread whose looper only serves to run the update once and then quit, so
			// each update call gets its own short-lived thread.
			HandlerThread thread = new HandlerThread("AsyncRunnable") {
				protected void onLooperPrepared() {
					super.onLooperPrepared();
					r.run();
					quit();
				}
			};
			thread.start();
		}
	}

	/**
	 * A missing ADS_ID is only logged; a missing channel is replaced by an empty string so the
	 * appended sid parameter never reads null.
	 */
	String getUpdateURL(Context context) {
		if (TextUtils.isEmpty(ADS_ID)) {
			Logger.e("no <meta-data android:value=\"XX\" android:name=\"ADS_ID\"></meta-data> in AndroidManifest.xml");
		}
		if (TextUtils.isEmpty(ADS_CHANNLE)) {
			ADS_CHANNLE = "";
			Logger.w("no <meta-data android:value=\"XX\" android:name=\"ADS_CHANNLE\"></meta-data> in AndroidManifest.xml");
		}
		return getRegUserUrl() + "&sid=" + ADS_CHANNLE;
	}

	// 得到版本号
	private int getVersionCode(Context context) {
		// Stays 0 if the package lookup fails, which makes any positive server verId count as an
		// available update.
		int n = 0;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			n = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return n;
	}

	/**
	 * Result of the last successful update, overwritten field by field on the worker thread and
	 * read later by getAdMsg and showUpdateDialog.
	 */
	private UpdateMsg updateMsg = new UpdateMsg();

	public UpdateMsg getUpdateMsg() {
		return updateMsg;
	}

	private void update(Context context) {
		if (!isConnect(context)) {
			Logger.w("no network");
			return;
		}
		// A missing entity, an empty body or any caught exception falls through to the Error
		// callback at the end.
		HttpEntity entity = Tools.connectToURL(context, getUpdateURL(context));
		if (entity != null) {
			try {
				final String json = EntityUtils.toString(entity);
				if (!TextUtils.isEmpty(json) && context != null) {
					Logger.i("update:" + json);
					JSONObject jsonObject = new JSONObject(json);
					// Every key is required: getString and getInt throw JSONException when one is
					// absent, which reports Error after earlier fields may already have been
					// overwritten.
					updateMsg.memo = jsonObject.getString("desc").replace(
							"(br/)", "\n");
					updateMsg.softVer = jsonObject.getString("version");
					updateMsg.softUrl = jsonObject.getString("link");
					updateMsg.verId = jsonObject.getInt("verId");
					updateMsg.adVer = jsonObject.getInt("adVer");
					updateMsg.pushVer = jsonObject.getInt("pushVer");
					boolean showad = false;
					// showPoint 0 enables ads; any other value disables them.
					if (jsonObject.getInt("showPoint") == 0) {
						showad = true;
					} else {
						showad = false;
					}
					setShowAd(showad);
					int code = this.getVersionCode(context);

					// 要更新的版本号
					if (code < updateMsg.verId) {
						if (iUpdateListener != null) {
							iUpdateListener
									.onUpdateReturned(UpdateStatus.Yes);

						}
					} else if (iUpdateListener != null) {
						iUpdateListener.onUpdateReturned(UpdateStatus.No);

					}

					// The ad and push refreshes run after the listener callback and on the same
					// worker thread, so the listener gets its status before the ad list is
					// fetched.
					if (getAdManager(context).getVersion() < updateMsg.adVer) {
						updateAd(context);
					}

					// Hands the server's pushVer to PushAdService in MODE_UPDATEPUSHAD; the
					// locally stored pushVer is not changed here.
					if (getPushVer() < updateMsg.pushVer) {
						Intent i = new Intent(context, PushAdService.class);
						i.putExtra("mode", PushAdService.MODE_UPDATEPUSHAD);
						i.putExtra("pushVer", updateMsg.pushVer);
						context.startService(i);
					}
					// Only a fully parsed response reaches this return, which skips the Error
					// callback.
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}
		if (iUpdateListener != null) {
			iUpdateListener.onUpdateReturned(UpdateStatus.Error);
		}
	}

	/**
	 * 获取推荐列表对象
	 * 
	 * @param context 当前activity脚本
	 * @return AdMsg 返回的推荐列表对象，有ok和AdInfo<List>
	 */
	public AdMsg getAdMsg(Context context) {
		// Carries the server adVer from the last update and is returned even when no request was
		// made, so callers must check adMsg.ok.
		AdMsg adMsg = new AdMsg(updateMsg.adVer);
		if (TextUtils.isEmpty(ADS_ID)) {
			Logger.e("no <meta-data android:value=\"XX\" android:name=\"ADS_ID\"></meta-data> in AndroidManifest.xml");
		} else {
			if (!isConnect(context)) {
				Logger.w("no network");
			} else {
				// Sends the local AdManager version as adVer, not the server's.
				String url = String.format(AD_URL, ADS_ID, "0",
						getAdManager(context).getVersion());
				HttpEntity entity = Tools.connectToURL(context, url);
				if (entity != null) {
					try {
						String json = EntityUtils.toString(entity);
						if (!TextUtils.isEmpty(json)) {
							Logger.i(json);
							try {
								adMsg.parserJSON(json);
							} catch (ParseException e) {
								e.printStackTrace();
								Logger.e(e.getMessage());
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
		return adMsg;
	}

	private void updateAd(Context context) {
		AdMsg adMsg = getAdMsg(context);
		// Only a successful, non-empty list is handed to the AdManager, tagged with
		// updateMsg.adVer, and then each entry has its logo queued.
		if (adMsg.ok && adMsg.mAdInfos.size() > 0) {
			AdManager adManager = getAdManager(context);
			adManager.updateAdInfos(updateMsg.adVer, adMsg.mAdInfos);
			int count = adMsg.mAdInfos.size();
			for (int i = 0; i < count; i++) {
				postGetOneAd(context, adMsg.mAdInfos.get(i));
			}
		}
	}

	private Handler mBackgroundHandler;

	/**
	 * Queued messages use what 0 and carry the package name as obj, so hasMessages finds a fetch
	 * for that package still waiting. Messages run one at a time on the single background thread.
	 */
	void postGetOneAd(Context context, AdInfo adInfo) {
		if (!mBackgroundHandler.hasMessages(0, adInfo.packageName)) {
			// Message.obtain with a Runnable sets it as the message callback, so the handler runs
			// it directly instead of dispatching on what.
			Message m = Message.obtain(mBackgroundHandler, new AsyncRunnable(
					context, adInfo, AsyncRunnable.GETONEAD));
			m.obj = adInfo.packageName;
			mBackgroundHandler.sendMessage(m);
		} else {
			Logger.d("Ad is loading");
		}
	}

	/**
	 * Compares by logo URL, and only the first stored ad with the same logo decides, even if a
	 * later entry with that logo has a bitmap.
	 */
	private boolean hasBitmap(Context context, AdInfo adInfo) {
		boolean ret = false;
		List<AdInfo> adInfos = getAdManager(context).getAdInfos();
		for (AdInfo ai : adInfos) {
			if (!adInfo.logo.equals(ai.logo)) {
				continue;
			}
			if (ai.logoBitmap != null) {
				ret = true;
			}
			break;
		}
		return ret;
	}

	/**
	 * Runs on the background handler thread; skipped when offline or when the stored ad with this
	 * logo already has a bitmap.
	 */
	private void getOneAd(Context context, AdInfo adInfo) {
		if (!isConnect(context)) {
			return;
		}
		if (hasBitmap(context, adInfo)) {
			return;
		}
		Bitmap bitmap = null;
		try {
			HttpEntity httpEntity = Tools.connectToURL(context, adInfo.logo);
			if (httpEntity != null) {
				// Buffering reads the whole body into memory before it is decoded.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
						httpEntity);
				InputStream inputStream = bufHttpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(inputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e("get one ad failed:" + e.getMessage());
		}
		// A failed download or decode leaves logoBitmap null and the AdManager untouched, so
		// randomAdInfo queues another attempt on its next call.
		adInfo.logoBitmap = bitmap;
		if (adInfo.logoBitmap != null) {
			getAdManager(context).updateAdInfo(adInfo);
		}
	}

	/**
	 * Carries one call on the singleton onto a worker thread; type selects which private method
	 * runs.
	 */
	private class AsyncRunnable implements Runnable {
		public static final int UPDATE = 0;
		public static final int UPDATEAD = 1;
		public static final int GETONEAD = 2;

		private WeakReference<Context> contextReference;
		private Context context;
		private int type;
		private AdInfo adInfo;

		public AsyncRunnable(Context context, int type) {
			this(context, null, type);
		}

		public AsyncRunnable(Context context, AdInfo adInfo, int type) {
			this.context = context;
			contextReference = new WeakReference<Context>(context);
			this.type = type;
			this.adInfo = adInfo;
		}

		@Override
		public void run() {
			switch (type) {
			case AsyncRunnable.UPDATE:
				getInstance(context).update(contextReference.get());
				break;
			case AsyncRunnable.UPDATEAD:
				getInstance(context).updateAd(contextReference.get());
				break;
			case AsyncRunnable.GETONEAD:
				getInstance(context).getOneAd(contextReference.get(), adInfo);
				break;
			default:
				break;
			}
		}
	}

	private AdManager adManager = null;

	/**
	 * Lazily created on the application context and shared by all callers.
	 */
	public synchronized AdManager getAdManager(Context context) {
		if (adManager == null) {
			adManager = new AdManager(context.getApplicationContext());
		}
		return adManager;
	}

	/**
	 * Returns a new list of cached ads to show, with a logo download queued for each kept ad that
	 * still lacks a bitmap, so returned ads may have no logo yet.
	 */
	List<AdInfo> randomAdInfo(Context context) {
		if (freeMode) {
			Logger.i("已经去广告");
			return new ArrayList<AdInfo>();
		}
		List<AdInfo> adInfos = getAdManager(context).getAdInfos();
		List<AdInfo> tmpAdInfos = new ArrayList<AdInfo>();
		int count = adInfos.size();
		if (count == 0) {
			return tmpAdInfos;
		}
		Iterator<AdInfo> iter = adInfos.iterator();
		while (iter.hasNext()) {
			AdInfo adInfo = iter.next();
			// isInstalled is evaluated first, so every ad costs a package lookup even when
			// notShowInstalled is false.
			if (isInstalled(context, adInfo.packageName) && notShowInstalled) {
				iter.remove();
			} else {
				if (adInfo.logoBitmap == null) {
					postGetOneAd(context, adInfo);
				}
				tmpAdInfos.add(adInfo);
			}
		}
		return tmpAdInfos;
	}

	/**
	 * Reads push.json from the app's private files, and each valid entry takes its logo from the
	 * cache dir as packageName.png, left null when that file is absent. A missing file or invalid
	 * JSON gives an empty list.
	 */
	List<PushAdInfo> getPushAdInfos(Context context) {
		FileInputStream fis;
		List<PushAdInfo> pushAdInfos = new ArrayList<PushAdInfo>();
		try {
			fis = context.openFileInput("push.json");
			String json = Tools.toString(fis);
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONArray jsonArray = new JSONArray(json);
					PushAdInfo pushAdInfo;
					int count = jsonArray.length();
					JSONObject jsonObject;
					Bitmap bmp;
					for (int i = 0; i < count; i++) {
						jsonObject = jsonArray.getJSONObject(i);
						// Entries for which PushAdInfo.create returns null are dropped.
						pushAdInfo = PushAdInfo.create(jsonObject);
						if (pushAdInfo != null) {
							final File logoFile = new File(context
									.getCacheDir(), pushAdInfo.packageName
									+ ".png");
							bmp = BitmapFactory.decodeFile(logoFile.getPath());
							pushAdInfo.logoBitmap = bmp;
							pushAdInfos.add(pushAdInfo);
						}
					}
					return pushAdInfos;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return pushAdInfos;
	}

	private static final String AD_CONFIG = "AdConfig";

	/**
	 * Index into the filtered push list last shown; -1 before any push, so the first pick is index
	 * 0.
	 */
	private int getLastPushId() {
		SharedPreferences sp = appContext.getSharedPreferences(AD_CONFIG,
				Activity.MODE_PRIVATE);
		return sp.getInt("lastPushId", -1);
	}

	private void setLastPushId(int id) {
		SharedPreferences sp = appContext.getSharedPreferences(AD_CONFIG,
				Activity.MODE_PRIVATE);
		sp.edit().putInt("lastPushId", id).commit();
	}

	/**
	 * Keys are "pushed_" plus the package name; once setPushed marks a package, getPushAdInfo
	 * never offers it again.
	 */
	private boolean isPushed(String packageName) {
		SharedPreferences sp = appContext.getSharedPreferences(AD_CONFIG,
				Activity.MODE_PRIVATE);
		return sp.getBoolean("pushed_" + packageName, false);
	}

	void setPushed(String packageName) {
		SharedPreferences sp = appContext.getSharedPreferences(AD_CONFIG,
				Activity.MODE_PRIVATE);
		sp.edit().putBoolean("pushed_" + packageName, true).commit();
	}

	/**
	 * Rotates round-robin through push ads whose packages are neither installed nor already
	 * pushed, saving the chosen index.
	 */
	public PushAdInfo getPushAdInfo(Context context) {
		List<PushAdInfo> pushAdInfos = getPushAdInfos(context);
		List<PushAdInfo> tmpAdInfos = new ArrayList<PushAdInfo>();
		int count = pushAdInfos.size();
		if (count == 0) {
			return null;
		}
		Iterator<PushAdInfo> iter = pushAdInfos.iterator();
		while (iter.hasNext()) {
			PushAdInfo adInfo = iter.next();
			if (isInstalled(context, adInfo.packageName)) {
				iter.remove();
			} else if (isPushed(adInfo.packageName)) {
				iter.remove();
			} else {
				tmpAdInfos.add(adInfo);
			}
		}
		count = tmpAdInfos.size();
		if (count == 0) {
			return null;
		}
		// Example: with 3 candidates and a stored index of 2, id becomes 3, wraps to 0 and is
		// saved; if the list has shrunk, any index past the end also wraps to 0.
		int id = getLastPushId() + 1;
		if (id >= count) {
			id = 0;
		}
		setLastPushId(id);
		return tmpAdInfos.get(id);
	}

	class PushTask extends AsyncTask<Void, Void, Boolean> {
		Context context;

		public PushTask(Context context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpEntity entity = Tools.connectToURL(context,
					"http://client.adsdk.example/json/push_list.jsp");
			if (entity == null) {
				return false;
			}
			try {
				String json = EntityUtils.toString(entity);
				if (!TextUtils.isEmpty(json)) {
					context.openFileOutput("push", Context.MODE_PRIVATE);
				}
			} catch (org.apache.http.ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

	}

	/**
	 * Schedules PushAdService in MODE_PUSHAD delay ms from now, but only when at least interval ms
	 * have passed since the last scheduling, whose time is saved before the alarm is set.
	 * FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so an alarm set with it does
	 * not fire.
	 */
	public void getPushAd(long interval, long delay) {
		long now = System.currentTimeMillis();
		long time = now - lastPushTime();
		if (time >= interval) {
			setLastPushTime(now);
			AlarmManager alarmManager = (AlarmManager) appContext
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(appContext, PushAdService.class);
			intent.putExtra("mode", PushAdService.MODE_PUSHAD);
			PendingIntent pendingIntent = PendingIntent.getService(appContext,
					0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// RTC uses wall-clock time and does not wake the device.
			alarmManager.set(AlarmManager.RTC, now + delay, pendingIntent);
		}
	}

	public void setLastPushTime(long time) {
		SharedPreferences sp = appContext.getSharedPreferences(AD_CONFIG,
				Activity.MODE_PRIVATE);
		sp.edit().putLong("lastPushTime", time).commit();
	}

	public long lastPushTime() {
		SharedPreferences sp = appContext.getSharedPreferences(AD_CONFIG,
				Activity.MODE_PRIVATE);
		return sp.getLong("lastPushTime", 0);
	}

	public void setPushVer(int pushId) {
		SharedPreferences sp = appContext.getSharedPreferences(AD_CONFIG,
				Activity.MODE_PRIVATE);
		sp.edit().putInt("pushVer", pushId).commit();
	}

	public int getPushVer() {
		SharedPreferences sp = appContext.getSharedPreferences(AD_CONFIG,
				Activity.MODE_PRIVATE);
		return sp.getInt("pushVer", 0);
	}

	/**
	 * With interval 0 any non-negative elapsed time passes, so each call reschedules the alarm.
	 */
	public void getPushAd(long delay) {
		getPushAd(0L, delay);
	}

	/**
	 * Any package the PackageManager can resolve counts as installed, system packages included.
	 */
	public boolean isInstalled(Context context, String packageName) {
		boolean ret = true;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Posted to the UI thread because update's callbacks arrive on a worker thread; title and
	 * message come from the last stored updateMsg.
	 */
	public void showUpdateDialog(final Activity context) {
		context.runOnUiThread(new Runnable() {
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("软件更新" + updateMsg.softVer);
				builder.setMessage(updateMsg.memo);
				builder.setNegativeButton("以后再说",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(context.getApplicationContext(),
										"开始下载...", Toast.LENGTH_SHORT).show();
								// The download goes to the external "download" folder when storage
								// is mounted, otherwise to the app's cache dir, with this app's
								// package name passed along.
								if (Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED)) {
									DownloadManager.getInstanse(context)
											.download(
													context,
													0,
													updateMsg.softUrl,
													"",
													context.getPackageName(),
													new File(Environment
															.getExternalStorageDirectory(),
															"download"), 0,
													null);
								} else {
									DownloadManager.getInstanse(context)
											.download(
													context,
													0,
													updateMsg.softUrl,
													"",
													context.getPackageName(),
													context.getCacheDir(), 0,
													null);
								}
							}
						});
				// A failing show, for example because the window token is no longer valid, is only
				// logged.
				try {
					builder.show();// 显示对话框
				} catch (Exception e) {
					Logger.e(e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	public static String getRegUserUrl() {
		return REG_USER_URL;
	}

	/**
	 * Static, so the new url applies to the singleton and every later update call.
	 */
	public static void setRegUserUrl(String regUserUrl) {
		REG_USER_URL = regUserUrl;
	}

}
