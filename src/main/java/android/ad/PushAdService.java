/*
 * Runs as an IntentService that reads the integer extra "mode" and does one of three jobs: check
 * the remote push version and show one push-ad notification, download one ad icon into the cache
 * directory, or refresh the stored push list for a version carried in the intent. Modes 0 and 2
 * both call updatePushAd, which fetches the ad list as JSON, saves it as push.json in the files
 * directory and queues a mode-1 intent for each entry whose packageName.png icon is not cached
 * yet. The push version kept by AppConnect is raised only after updatePushAd returns true, so a
 * failed refresh leaves the local version lower and is tried again on a later run.
 */
package android.ad;

import android.ad.appoffer.AppOffersActivity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用于处理推送广告
 * 
 */
public class PushAdService extends IntentService {
	/**
	 * Values of the "mode" extra; an intent without that extra reads as 0 and takes the
	 * MODE_PUSHAD path.
	 */
	public static final int MODE_PUSHAD = 0;
	public static final int MODE_LOADICON = 1;
	public static final int MODE_UPDATEPUSHAD = 2;

	public PushAdService(String name) {
		super(name);

	}

	public PushAdService() {
		super("Push Service");

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			int mode = intent.getIntExtra("mode", 0);
			if (mode == MODE_PUSHAD) {
				HttpEntity entity = Tools.connectToURL(
						getApplicationContext(),
						AppConnect.getInstance(getApplicationContext())
								.getUpdateURL(getApplicationContext()));
				// 获取推送信息版本号
				if (entity != null) {
					// Any exception here, including a body without a "pushVer" key, is swallowed
					// so that the notification step below still runs.
					try {
						String updateSrc = EntityUtils.toString(entity);
						if (!TextUtils.isEmpty(updateSrc)) {
							JSONObject obj = new JSONObject(updateSrc);
							int remotePushVer = obj.getInt("pushVer");
							int localPushVer = AppConnect.getInstance(
									getApplicationContext()).getPushVer();
							// 新版本，更新本地列表
							if (localPushVer < remotePushVer) {
								boolean res = updatePushAd();
								// Storing the remote version only on success keeps localPushVer
								// below remotePushVer, so the list is fetched again next time.
								if (res) {
									AppConnect.getInstance(
											getApplicationContext())
											.setPushVer(remotePushVer);
								}
							}
						}
					} catch (Exception e) {
					}

				}
				// Runs whether or not the version check or refresh worked, and shows whatever ad
				// AppConnect returns from its stored data.
				pushOneAd(getApplicationContext());
			} else if (mode == MODE_LOADICON) {
				String strURL = intent.getStringExtra("url");
				String fileName = intent.getStringExtra("fileName");
				File file = new File(getApplication().getCacheDir(), fileName);

				// decodeFile gives null both when the file is missing and when it cannot be
				// decoded, so either case leads to a fresh download.
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap == null) {// 如果存在图标，则直接重用，不再重新下载
					// downloadFile writes to fileName.tmp first and only moves it under fileName
					// once the whole body has arrived.
					Tools.downloadFile(getApplicationContext(), strURL,
							getApplication().getCacheDir(), fileName);
				}
			} else if (mode == MODE_UPDATEPUSHAD) {
				// With no "pushVer" extra this is 0, and a successful update then stores version
				// 0.
				int remotePushVer = intent.getIntExtra("pushVer", 0);
				Logger.i("updatePushAd:"
						+ AppConnect.getInstance(getApplicationContext())
								.getPushVer() + "/" + remotePushVer);
				boolean res = updatePushAd();
				if (res) {
					AppConnect.getInstance(getApplicationContext()).setPushVer(
							remotePushVer);
				}
			}
		}
	}

	/**
	 * 用于从服务器获取新的推送信息，并检查图标是否存在,不存在则下载
	 * 
	 * @return 是否更新成功
	 */
	protected boolean updatePushAd() {
		// The list URL carries the manifest ADS_ID; if getADS_ID returns null, string
		// concatenation appends the text "null".
		HttpEntity entity = Tools.connectToURL(
				getApplicationContext(),
				"http://ads.example/json/push_list.jsp?cid="
						+ Tools.getADS_ID(getApplicationContext()));
		if (entity != null)
			try {
				String data = EntityUtils.toString(entity);
				if (!TextUtils.isEmpty(data)) {
					Logger.d("updatePush:" + data);

					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(data);

						int length = jsonArray.length();

						// Set to false at the first entry that PushAdInfo.create rejects; the list
						// is then not saved and the method returns false, although icon downloads
						// for earlier entries were already queued.
						Boolean flag = true;
						for (int i = 0; i < length; i++) {
							JSONObject jsonObject = jsonArray
									.getJSONObject(i);
							PushAdInfo adInfo = PushAdInfo.create(jsonObject);
							if (adInfo == null) {
								flag = false;
								break;
							}
							// 检查图标是否存在，不存在则下载
							File file = new File(getApplicationContext()
									.getCacheDir(), adInfo.packageName + ".png");

							// The bitmap is decoded only to test whether a usable icon is cached;
							// when it exists it is recycled below because it is not kept.
							adInfo.logoBitmap = BitmapFactory.decodeFile(file
									.getPath());

							if (adInfo.logoBitmap == null
									&& !TextUtils.isEmpty(adInfo.logo)) {
								// The icon is fetched by a separate MODE_LOADICON intent to this
								// same service, so updatePushAd returns without waiting for it and
								// the download runs after the current intent finishes.
								Intent intent = new Intent(
										getApplicationContext(),
										PushAdService.class);
								Logger.i("loadpushicon:" + adInfo.logo);
								intent.putExtra("mode", MODE_LOADICON);
								intent.putExtra("url", adInfo.logo);
								intent.putExtra("fileName", adInfo.packageName
										+ ".png");
								getApplicationContext().startService(intent);
							} else if (adInfo.logoBitmap != null) {
								adInfo.logoBitmap.recycle();
							}
						}
						if (flag) {
							File file = new File(getApplicationContext()
									.getFilesDir(), "push.json");
							// Writes the raw response text, not the parsed objects, and overwrites
							// any earlier push.json.
							try (FileWriter fw = new FileWriter(file)) {
								fw.write(data);
								fw.flush();
							}
							return true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.e(e.getMessage());
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		// Reached when the entity is null, the body is empty, parsing or reading fails, or an
		// entry was rejected.
		return false;
	}

	/**
	 * Builds a custom RemoteViews notification from resources looked up by name in the host app
	 * package. getIdentifier returns 0 for a missing resource; that is logged but the method
	 * carries on. After posting, it marks the ad's package as pushed in AppConnect.
	 */
	void pushOneAd(Context context) {
		PushAdInfo adInfo = AppConnect.getInstance(context).getPushAdInfo(
				context);
		if (adInfo == null) {
			Logger.w("no push ad");
		} else {
			// 得到 Manager
			NotificationManager mNM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// 设置要使用的图标，会在上端状态栏显示，点击查看时同样显示
			int resID = context.getResources().getIdentifier("android_ad_push",
					"drawable", context.getPackageName());
			if (resID == 0) {
				Logger.e(PushAdService.class, "can not find android_ad_push.png");
			}
			// 在状态栏上面显示的 Ticker Text
			Notification mNotification = new Notification(resID, "",
					System.currentTimeMillis());
			// FLAG_AUTO_CANCEL removes the notification once the user taps it.
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;

			// Sound is played only when the ad asks for it; defaults of 0 turns off all default
			// sound, vibration and lights.
			if (adInfo.voice) {
				mNotification.defaults = Notification.DEFAULT_SOUND;
			} else {
				mNotification.defaults = 0;
			}

			mNotification.icon = resID;
			// 查看详细内容
			Intent contentIntent;
			int layout = context.getResources().getIdentifier(
					"android_ad_notify", "layout", context.getPackageName());
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					layout);

			int iconid = context.getResources().getIdentifier("icon", "id",
					context.getPackageName());
			int titleid = context.getResources().getIdentifier("title", "id",
					context.getPackageName());
			int textid = context.getResources().getIdentifier("text", "id",
					context.getPackageName());
			if (layout == 0 || iconid == 0 || titleid == 0 || textid == 0) {
				Logger.e(PushAdService.class,
						"can not find android_ad_notify.xml");
			}
			// Uses the bitmap supplied by AppConnect when present; otherwise it shows the system
			// default app icon.
			if (adInfo.logoBitmap != null) {
				contentView.setImageViewBitmap(iconid, adInfo.logoBitmap);
			} else {
				contentView.setImageViewResource(iconid,
						android.R.drawable.sym_def_app_icon);
			}
			contentView.setTextViewText(titleid, adInfo.title);

			contentView.setTextViewText(textid, adInfo.memo);

			// pushType 0 opens AppOffersActivity with download extras and a point value of 0; any
			// other value opens adInfo.link with ACTION_VIEW.
			if (adInfo.pushType == 0) {// 是应用类广告
				contentIntent = new Intent(context, AppOffersActivity.class);

				contentIntent.putExtra("mode", "download");
				contentIntent.putExtra("link", adInfo.link);
				contentIntent.putExtra("title", adInfo.title);
				contentIntent.putExtra("packageName", adInfo.packageName);
				contentIntent.putExtra("point", 0);

			} else {// 非应用类，则启动系统的方法为它支持的方法，而浏览器为默认程序
				contentIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(adInfo.link));
			}

			// 这句话的意思为，在通知栏显示的文字
			mNotification.tickerText = adInfo.title;

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras. Together with the fixed notify id 1000, each new push replaces the one
			// already shown.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			mNotification.contentIntent = pendingIntent;
			mNotification.contentView = contentView;
			// 发出状态通知
			mNM.notify(1000, mNotification);
			// 设定为已推送
			AppConnect.getInstance(getApplicationContext()).setPushed(
					adInfo.packageName);
		}

	}

}
