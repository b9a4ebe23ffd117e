/*
 * Shows a list of app offers that pay points for a first download and install, and also handles
 * intents coming back from notifications and the installer. onCreate first reads the "mode" extra.
 * The redownload, install and download modes each do their work and finish without building any
 * view. Otherwise it builds the views, fills the adapter from the cached offers.json, then starts
 * UpdateTask, which replaces that cache and reloads from it. Rows and sort order come from
 * DownloadManager state, the installed-app snapshot taken in onResume and the per-package
 * "installed before" preferences. Work from other threads returns through mHandler or
 * runOnUiThread.
 */
package android.ad.appoffer;

import android.ad.AdInfo;
import android.ad.AdMsg;
import android.ad.AppConnect;
import android.ad.Logger;
import android.ad.Tools;
import android.ad.UpdatePointsLinstener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.download.ImageDownloader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;

/*
 * 应用推荐列表显示
 */
public class AppOffersActivity extends Activity implements Runnable, DownloadManager.IUiCallBack {

	/**
	 * Shared by every instance and read once per process in onCreate from the system app icon
	 * dimension; -1 means not read yet. Row icons use 80% of it.
	 */
	private static int sIconSize = -1;// 图标大小
	/**
	 * Display density used by dip(); read once and forced to 1 if the display reports zero or
	 * less, so dp sizes never collapse to zero.
	 */
	private static float density = 0;

	/**
	 * Preferences private to the host package, holding one boolean per offered package name; true
	 * marks the package as installed before, which removes its points.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Serialises the cache read in loadAdsFromCacheFile, the list rebuild in loadCompleted and the
	 * ad fetch in run().
	 */
	private Object lock = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the window is created without a title
		// bar; HeadLayout draws the header instead.
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);

		sharedPreferences = getSharedPreferences("applist_"
				+ this.getPackageName(), Activity.MODE_PRIVATE);

		/*
		 * 处理notification
		 */
		String mode = getIntent().getStringExtra("mode");
		// An empty or absent mode means a normal launch into the list. Each of the three known
		// modes finishes before any view is built. An unknown mode falls through to the list.
		if (!TextUtils.isEmpty(mode)) {
			Logger.i("AppOffersActivity:" + mode);
			if (mode.equals("redownload")) {// 续传
				String url = getIntent().getStringExtra("url");
				String packageName = getIntent().getStringExtra("packagename");
				String fileName = getIntent().getStringExtra("filename");
				String notifyFileName = getIntent().getStringExtra(
						"notifyFileName");
				String fileDir = getIntent().getStringExtra("filedir");
				int rate = getIntent().getIntExtra("rate", 0);
				int point = getIntent().getIntExtra("point", 0);

				// Resuming starts at the size of the partial file saved under the package name, so
				// a 300000-byte file continues from byte 300000; with no file it starts from 0.
				int startPos = 0;

				File file = new File(fileDir, packageName + ".apk");
				if (file.exists()) {
					startPos = (int) file.length();
					Logger.d(fileDir + ":" + startPos);
				}

				// Offline: instead of downloading, post a notification carrying the same extras,
				// so tapping it re-enters this branch and retries from the file size at that time.
				if (!AppConnect.getInstance(this).isConnect(this)) {
					Notification mNotification = new Notification(
							android.R.drawable.stat_sys_download, "正在下载...",
							System.currentTimeMillis());
					// The uptime clock gives a new notification id, so each failed retry posts its
					// own notification rather than replacing an earlier one.
					int notificationID = (int) SystemClock.elapsedRealtime();

					mNotification.flags = Notification.FLAG_AUTO_CANCEL;

					mNotification.defaults = Notification.DEFAULT_SOUND;

					mNotification.icon = android.R.drawable.stat_sys_download_done;

					Intent intent = new Intent(this, AppOffersActivity.class);
					intent.putExtra("mode", "redownload");
					intent.putExtra("url", url);
					intent.putExtra("packagename", packageName);
					intent.putExtra("filename", fileName);
					intent.putExtra("notifyFileName", notifyFileName);
					intent.putExtra("filedir", fileDir);
					intent.putExtra("rate", rate);
					intent.putExtra("point", point);

					mNotification.tickerText = "下载中断,已下载:" + rate + "%...点击续传";

					PendingIntent contentIntent = PendingIntent.getActivity(
							this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

					mNotification.setLatestEventInfo(this, fileName, "下载中断,已下载:"
							+ rate + "%...点击续传", contentIntent);

					NotificationManager notificationManager = (NotificationManager) this
							.getSystemService(NOTIFICATION_SERVICE);
					notificationManager.notify(notificationID, mNotification);

					Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
				} else {
					download(startPos, url, notifyFileName, packageName,
							new File(fileDir), point);
				}

				// Closes this launch, which has no UI, once the work is handed to DownloadManager
				// or the notification is posted, so it leaves nothing on the back stack.
				finish();
				return;
			} else if (mode.equals("install")) {// 启动安装
				String packageName = getIntent().getStringExtra("packagename");
				String filePath = getIntent().getStringExtra("file");
				String fileName = getIntent().getStringExtra("filename");
				int point = getIntent().getIntExtra("point", 0);
				int notificationID = getIntent().getIntExtra("notificationID",
						0);

				File file = new File(filePath);

				// Points are paid only for a first install: a package recorded as installed
				// before, or one installed now, is registered with 0 points.
				if (haveInstalledBefore(packageName) || isInstalled(packageName)) {
					point = 0;
				}

				// PointHelper receives the start time, package, points, notification id and file
				// name before the installer is launched.
				PointHelper.getInstanse(this).registerReceiver(this,
						System.currentTimeMillis(), packageName, point,
						notificationID, fileName);

				Uri data = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);

				// The package-archive MIME type makes the system open its package installer for
				// the file.
				intent.setDataAndType(data, "application/vnd.android.package-archive");// 自动识别

				this.startActivity(intent);

				finish();
				return;
			} else if (mode.equals("download")) {// 下载
				String link = getIntent().getStringExtra("link");
				String title = getIntent().getStringExtra("title");
				String packageName = getIntent().getStringExtra("packageName");
				int point = getIntent().getIntExtra("point", 0);
				// With external storage mounted, the APK goes to its download folder; otherwise it
				// goes to the app cache dir, which install() later makes readable with mode 644.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {// 判断是否安装了SD卡
					download(0, link, title, packageName, new File(Environment
							.getExternalStorageDirectory(), "download"), point);
				} else {
					download(0, link, title, packageName, getCacheDir(), point);
				}

				finish();
				return;
			}
		}

		/*
		 * 启动列表页
		 */
		/*
		 * 根据手机分辨率获取图标大小
		 */

		if (sIconSize == -1) {
			// Read only on the first list launch in the process; getDimension returns the size
			// already in pixels for this screen.
			Resources resources = getResources();
			sIconSize = (int) resources
					.getDimension(android.R.dimen.app_icon_size);
			
			Logger.d("sIconSize:"+sIconSize);
		}

		/*
		 * 根据手机分辨率获取点密度
		 */
		if (density == 0) {
			// The density, e.g. 1.5, multiplies dp values in dip(); it is cached statically like
			// the icon size.
			DisplayMetrics metric = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metric);
			density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		}

		// Guards against a zero density from the display, which would make every dip() size zero.
		if (density <= 0) {
			density = 1;
		}
		
		Logger.d("density:"+density);

		// The views and the adapter must exist before the cache load below, which fills the
		// adapter and touches the loading bar.
		setupViews();

		/*
		 * 首先尝试读取上次推荐信息的缓存文件
		 */
		loadAdsFromCacheFile();

		/*
		 * 启动更新检查
		 * 
		 * 服务器返回的应用推荐信息详见AdMsg类
		 */
		updateAds();

		sharedPreferences = getSharedPreferences("applist_"
				+ this.getPackageName(), Activity.MODE_PRIVATE);

		Toast.makeText(this, "首次免费[下载]并[安装]推荐软件即可获取积分!",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 加载应用推荐缓存信息文件
	 */
	public void loadAdsFromCacheFile() {
		// Holding lock keeps this read from interleaving with run() fetching ads or with
		// loadCompleted rebuilding the list.
		synchronized (lock) {
			try {
				// offers.json sits in the app's private files dir and is replaced by UpdateTask
				// after a good fetch; when it is missing, as on first run, control lands in the
				// FileNotFoundException branch.
				FileInputStream fi = new FileInputStream(getFileStreamPath("offers.json"));

				String json = Tools.toString(fi);
				try {
					fi.close();
				} catch (IOException e) {
				}

				if (!TextUtils.isEmpty(json)) {

					AdMsg msg = new AdMsg();
					msg.parserJSON(json);

					// An empty or unparsable list is treated like no cache: control drops to the
					// code after the lock, which shows the loading bar.
					if (msg.mAdInfos != null && msg.mAdInfos.size() > 0) {
						// Keeps the full parsed list, while the adapter below gets only the offers
						// that pay points.
						mAdInfos = msg.mAdInfos;

						/**
						 * 更新积分
						 */
						PointHelper.getInstanse(this).getPoints(
								new UpdatePointsLinstener() {

									@Override
									public void getUpdatePointsFailed(
											String error) {

									}

									@Override
									public void getUpdatePoints(String packname,
											int points) {
										appOffersLayout.headLayout.points
												.setText("当前积分:" + points);
									}
								});

						// Turns off per-add notifications, so the clear, the adds and the sort
						// cause one redraw at notifyDataSetChanged.
						adapter.setNotifyOnChange(false);
						
						adapter.clear();
						for (int i = 0, s = mAdInfos.size(); i < s; ++i) {
							AdInfo adInfo = mAdInfos.get(i);
							// Null entries and offers with zero or negative points are not shown;
							// e.g. points 10, 0 and 30 give two rows.
							if (adInfo != null && adInfo.point > 0) {
								adapter.add(mAdInfos.get(i));
							}
						}
						adapter.sort(sort);
						adapter.notifyDataSetChanged();

						// Tells the failure path of UpdateTask that a list is already on screen,
						// so no reload button is needed.
						haveCache = true;

						// Returning from inside the lock skips the no-cache handling below.
						return;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Logger.w("loadAdsFromCacheFile:" + e.getMessage());
			}
		}
		// Reached when the file is missing or holds no offers; the spinner stays up until
		// UpdateTask finishes.
		haveCache = false;
		appOffersLayout.loadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 软件是否已安装
	 * 
	 * @param packageName
	 * @return
	 */
	private boolean isInstalled(String packageName) {
		// Uses the snapshot taken in onResume and asks AppConnect only before the first snapshot
		// exists. Once a snapshot exists, a package absent from it counts as not installed.
		if (mApplicationInfos != null) {
			for (ApplicationInfo applicationInfo : mApplicationInfos) {
				if (applicationInfo.packageName.equals(packageName)) {
					return true;
				}
			}
		} else {
			return AppConnect.getInstance(this)
					.isInstalled(this, packageName);
		}
		return false;
	}

	/**
	 * 曾经（首次）安装过
	 * 
	 * @param packageName
	 * @return
	 */
	private boolean haveInstalledBefore(String packageName) {
		// Defaults to false, so a package that was never recorded keeps its points.
		return sharedPreferences.getBoolean(packageName, false);
	}

	/**
	 * 获取所有应用信息
	 */
	private List<ApplicationInfo> mApplicationInfos = null;

	/**
	 * Lists every installed application, and with GET_UNINSTALLED_PACKAGES also those uninstalled
	 * with their data kept.
	 */
	private List<ApplicationInfo> getAllApplicationInfos() {
		PackageManager packageManager = this.getPackageManager();

		List<ApplicationInfo> applicationInfos = packageManager
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

		return applicationInfos;
	}

	/**
	 * 重载回调
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Refreshing here catches apps the user installed while away, e.g. in the installer,
		// before the rows and the sort order are recomputed.
		mApplicationInfos = getAllApplicationInfos();

		/**
		 * 更新积分
		 */
		PointHelper.getInstanse(this).getPoints(new UpdatePointsLinstener() {

			@Override
			public void getUpdatePointsFailed(String error) {
				appOffersLayout.headLayout.points.setText("当前积分:未知");
			}

			@Override
			public void getUpdatePoints(String packname, int points) {
				appOffersLayout.headLayout.points.setText("当前积分:" + points);
			}
		});

		// Re-sorts with the fresh snapshot, because the comparator reads both the preferences and
		// isInstalled.
		adapter.sort(sort);

		adapter.notifyDataSetChanged();

		/*
		 * 下载、安装界面刷新回调
		 */
		DownloadManager.getInstanse(this).setOnRefreshListener(this);
	}

	/**
	 * 重载回掉
	 */
	@Override
	protected void onPause() {
		// Unhooks the refresh listener set in onResume, so DownloadManager does not redraw a list
		// that is not visible.
		super.onPause();

		/*
		 * 下载、安装界面刷新回调
		 */
		DownloadManager.getInstanse(this).setOnRefreshListener(null);
	}

	private void updateAds() {
		// Creates a new task on every call, because an AsyncTask instance can run only once. It is
		// called at start, from the reload button and on message 0.
		UpdateTask task = new UpdateTask();
		task.execute();
	}

	/**
	 * Fetches the offer list in the background and saves it as offers.json only when it parses to
	 * at least one offer. It returns whether the cache was replaced.
	 */
	private class UpdateTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Without an ADS_ID from the manifest no request is made; the false result shows the
			// reload button when nothing is cached.
			if (TextUtils.isEmpty(AppConnect.getInstance(AppOffersActivity.this).ADS_ID)) {
				Logger.e("no <meta-data android:value=\"XX\" android:name=\"ADS_ID\"></meta-data> in AndroidManifest.xml");

				return false;
			}

			if (!Tools.isConnect(AppOffersActivity.this)) {
				return false;
			}

			// The request URL is AppConnect.AD_URL filled with ADS_ID, the literal "1" and the
			// stored offer version.
			String urlString = String.format(AppConnect.AD_URL,
					AppConnect.getInstance(AppOffersActivity.this).ADS_ID, "1",
					AppConnect.getInstance(AppOffersActivity.this).getAdManager(AppOffersActivity.this)
							.getOfferVersion());

			HttpEntity entity = Tools
					.connectToURL(AppOffersActivity.this, urlString);

			// A null entity means the request failed, with the same outcome as being offline.
			if (entity == null) {
				return false;
			}

			// Downloads into temp.json first, so a truncated or empty reply never overwrites the
			// working offers.json.
			File file = new File(getCacheDir(), "temp.json");

			try {
				try (FileOutputStream out = new FileOutputStream(file);
						InputStream in = entity.getContent()) {
					// Copies the body in 1024-byte chunks until read returns -1 at the end of the
					// stream.
					byte[] tmp = new byte[1024];
					int temp = 0;
					while ((temp = in.read(tmp, 0, tmp.length)) != -1) {
						out.write(tmp, 0, temp);
					}

					out.flush();
				}

				FileInputStream fi = new FileInputStream(file);
				String json = Tools.toString(fi);
				fi.close();

				if (!TextUtils.isEmpty(json)) {
					Logger.i("offer ad:" + json);

					AdMsg msg = new AdMsg();

					msg.parserJSON(json);

					// Only a non-empty parsed list replaces the cache; an empty list keeps the old
					// file and returns false.
					if (msg.mAdInfos != null && msg.mAdInfos.size() > 0) {
						Logger.i("offer ad updated adVer:" + msg.adVerion
								+ " adVer2:" + msg.adVerion2 + " size:"
								+ msg.mAdInfos.size());

						// The offer version is saved only after the move succeeds, so a failed
						// move keeps the old file and the old version for the next request.
						if (Tools.moveTo(
								getFileStreamPath("offers.json"), file)) {
							// Uses the application context for the ad manager, because it outlives
							// this activity.
							AppConnect.getInstance(AppOffersActivity.this.getApplicationContext())
									.getAdManager(AppOffersActivity.this.getApplicationContext())
									.setOfferVersion(msg.adVerion2);
							return true;
						}

					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread and hides the spinner on both outcomes.
			appOffersLayout.loadingBar.setVisibility(View.GONE);
			if (result) {
				// On success, redraws from the file just written rather than from the parsed
				// message, so every list comes through one load path.
				loadAdsFromCacheFile();// 重新加载缓存
			} else {
				// A failure stays silent when a cached list is already shown; with none, the
				// reload button appears.
				if (!haveCache) {
					showReloadButton();
				}
			}
		}
	}

	private void showReloadButton() {
		// The button sits below the header, over the top of the list; tapping it hides it and
		// starts UpdateTask again.
		appOffersLayout.reLoad.setVisibility(View.VISIBLE);
	}

	/**
	 * Set by loadAdsFromCacheFile and read by UpdateTask.onPostExecute.
	 */
	private boolean haveCache = false;

	/**
	 * Runs for message 0 from run().
	 */
	private void loadStarted() {
		appOffersLayout.loadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles message 1 from run(). It rebuilds the adapter from mAdInfos the same way as the
	 * cache load (only offers with points above zero, then sorted), or shows the reload button
	 * when the list is null or empty.
	 */
	private void loadCompleted() {
		appOffersLayout.loadingBar.setVisibility(View.GONE);

		synchronized (lock) {
			if (mAdInfos != null && mAdInfos.size() > 0) {
				/**
				 * 更新积分
				 */
				PointHelper.getInstanse(this).getPoints(
						new UpdatePointsLinstener() {

							@Override
							public void getUpdatePointsFailed(String error) {

							}

							@Override
							public void getUpdatePoints(String packname,
									int points) {
								appOffersLayout.headLayout.points
										.setText("当前积分:" + points);
							}
						});

				adapter.setNotifyOnChange(false);
				adapter.clear();
				for (int i = 0, s = mAdInfos.size(); i < s; ++i) {
					AdInfo adInfo = mAdInfos.get(i);
					if (adInfo != null && adInfo.point > 0) {
						adapter.add(mAdInfos.get(i));
					}
				}
				adapter.sort(sort);
				adapter.notifyDataSetChanged();

				return;
			}
		}
		showReloadButton();
	}

	/**
	 * Passes the adapter as the download listener, so completion posts message 3 and the rows
	 * redraw; startPos 0 means a fresh download.
	 */
	private void download(int startPos, String url, String fileName,
			String packageName, File dir, int point) {
		DownloadManager.getInstanse(this).download(this, startPos, url,
				fileName, packageName, dir, point, adapter);
	}

	private void setupViews() {
		// The layout is built first because the list, header and reload fields used below are
		// taken from it.
		appOffersLayout = new AppOffersLayout(this);

		this.setContentView(appOffersLayout);

		listView = appOffersLayout.listView;
		adapter = new AppOffersAdapter(this, new ArrayList<AdInfo>());
		listView.setAdapter(adapter);
		// Tapping a row asks DownloadManager to launch the offered package; downloads start only
		// from the row's download button.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AdInfo adInfo = (AdInfo) parent.getItemAtPosition(position);

				DownloadManager.tryLaunchActivity(
						AppOffersActivity.this, adInfo.packageName);
			}
		});

		appOffersLayout.headLayout.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		appOffersLayout.reLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appOffersLayout.reLoad.setVisibility(View.GONE);
				updateAds();
			}
		});
	}

	/**
	 * Converts dp to pixels with the cached density and rounds the result; dip(60) at density 1.5
	 * gives 90.
	 */
	private static int dip(int px) {
		return Math.round(px * density);
	}

	public class HeadLayout extends LinearLayout {

		public Button back;

		public TextView title;

		public TextView points;

		public HeadLayout(Context context) {
			super(context);
			// Pads 3dp on each side, e.g. 4.5 rounded to 5 pixels at density 1.5.
			this.setPadding(Math.round(3 * density), Math.round(3 * density),
					Math.round(3 * density), Math.round(3 * density));
			this.setGravity(Gravity.CENTER_VERTICAL);
			this.setOrientation(HORIZONTAL);
			try {
				// A missing asset only logs the error and leaves the default background.
				this.setBackgroundDrawable(BitmapDrawable.createFromStream(getAssets().open("wabao_titlebar_bg_nor.png"), "src"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// Back uses MYButton, so it gets the same pressed and normal images as the row
			// download buttons.
			back = new MYButton(context);
			back.setText("返回");
			LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(
					dip(60), dip(40));
			this.addView(back, backParams);

			title = new TextView(context);
			title.setText("安装免费应用赚积分");
			title.setTextColor(Color.BLACK);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(18);
			// Weight 1 lets the title take the width left between the fixed-size back button and
			// the points text.
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			this.addView(title, titleParams);

			points = new TextView(context);
			// Starts empty; onResume or a list load fills in the point total, or "unknown" when
			// the points request fails.
			points.setText("");
			points.setTextColor(Color.BLUE);
			points.getPaint().setFakeBoldText(true);
			LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.addView(points, pointParams);
		}

	}

	/**
	 * Root view: the header at the top, the list and the hidden reload button both below the
	 * header, and a spinner centred over everything.
	 */
	public class AppOffersLayout extends RelativeLayout {

		public ListView listView;

		public Button reLoad;

		public HeadLayout headLayout;

		public ProgressBar loadingBar;

		public AppOffersLayout(Context context) {
			super(context);

			this.setBackgroundColor(0xFFCEFCD4);
			headLayout = new HeadLayout(context);
			// This id lets the list and the reload button be placed BELOW the header.
			headLayout.setId(1);
			RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			headParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			this.addView(headLayout, headParams);

			listView = new ListView(context);
			// A transparent cache colour hint keeps the layout's background colour visible behind
			// the list while scrolling.
			listView.setCacheColorHint(Color.TRANSPARENT);
			RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			listViewParams.addRule(RelativeLayout.BELOW, headLayout.getId());

			this.addView(listView, listViewParams);

			reLoad = new Button(context);
			// Hidden until a load fails with nothing cached; when shown, it overlaps the top of
			// the list.
			reLoad.setVisibility(View.GONE);
			reLoad.setText("连接网络失败，请重试");
			RelativeLayout.LayoutParams reLoadParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, dip(40));
			reLoadParams.addRule(RelativeLayout.BELOW, headLayout.getId());
			this.addView(reLoad, reLoadParams);

			// Shown while no cached list exists and UpdateTask or run() is loading.
			loadingBar = new ProgressBar(context);
			loadingBar.setVisibility(View.GONE);
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.addView(loadingBar, progressParams);
		}
	}

	private AppOffersLayout appOffersLayout;

	private ListView listView;

	private AppOffersAdapter adapter;

	private List<AdInfo> mAdInfos;

	/**
	 * One row: the icon at the left; the title, points and memo in the middle; and an 80dp right
	 * column with the state label above a box that holds the download button, the spinning
	 * indicator and the percentage. The relative rules use the ids set here, so those ids must
	 * stay unique within the row.
	 */
	public class AppOffersItemLayout extends RelativeLayout {

		public ImageView logo;

		public TextView title;

		public TextView memo;

		public TextView state;

		public MYButton download;

		public TextView point;

		public ImageView downloading;

		public TextView percent;

		public AppOffersItemLayout(Context context) {
			super(context);
			this.setPadding(dip(5), dip(5), dip(5), dip(5));
			logo = new ImageView(context);
			logo.setScaleType(ImageView.ScaleType.FIT_XY);
			logo.setId(1);
			// The icon is 80% of the system icon size, truncated; an icon size of 48 px gives 38.
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					(int) (sIconSize * 0.8), (int) (sIconSize * 0.8));
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			imageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			imageParams.rightMargin = dip(5);
			this.addView(logo, imageParams);

			state = new TextView(context);
			// getView shows this label for installed packages and hides the download button then;
			// the download box is placed BELOW it.
			state.setId(10);
			state.setTextSize(14);
			state.setTextColor(Color.BLACK);
			state.setGravity(Gravity.CENTER);
			state.setVisibility(View.GONE);
			RelativeLayout.LayoutParams stateParams = new RelativeLayout.LayoutParams(
					dip(80), RelativeLayout.LayoutParams.WRAP_CONTENT);
			stateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			this.addView(state, stateParams);

			// Holds the button, the spinner and the percent text; its id 100 anchors the LEFT_OF
			// rules of the title, points and memo.
			RelativeLayout downLoadLayout = new RelativeLayout(context);
			downLoadLayout.setGravity(Gravity.CENTER);
			downLoadLayout.setId(100);
			RelativeLayout.LayoutParams downloadLayoutParams = new RelativeLayout.LayoutParams(
					dip(80), RelativeLayout.LayoutParams.WRAP_CONTENT);
			downloadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			downloadLayoutParams.addRule(RelativeLayout.BELOW, state.getId());

			download = new MYButton(context);
			// Not focusable, so the list row still receives item clicks despite holding a button.
			download.setFocusable(false);
			download.setText("免费下载");
			download.setTextSize(14);
			RelativeLayout.LayoutParams downLoadParams = new RelativeLayout.LayoutParams(
					dip(80), RelativeLayout.LayoutParams.WRAP_CONTENT);
			downLoadParams.addRule(RelativeLayout.BELOW, state.getId());
			downLoadLayout.addView(download, downLoadParams);

			downloading = new ImageView(context);
			downloading.setId(101);
			downloading.setVisibility(View.GONE);
			// 32 by 32 raw pixels, which matches the 16,16 pivot of the rotation started in
			// getView.
			RelativeLayout.LayoutParams downloadingParams = new RelativeLayout.LayoutParams(
					32, 32);

			percent = new TextView(context);
			percent.setId(102);
			percent.setTextSize(12);
			percent.setTextColor(Color.RED);
			percent.setVisibility(View.GONE);
			RelativeLayout.LayoutParams percentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			try {
				Drawable downloadingDrawable = BitmapDrawable.createFromStream(
						getAssets().open("downloading.png"), "src");

				downloading.setImageDrawable(downloadingDrawable);
			} catch (IOException e) {
				e.printStackTrace();
			}

			downloadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			downLoadLayout.addView(downloading, downloadingParams);

			percentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// The percent text sits under the spinner.
			percentParams
					.addRule(RelativeLayout.BELOW, downloading.getId());

			downLoadLayout.addView(percent, percentParams);

			downloadLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.addView(downLoadLayout, downloadLayoutParams);

			title = new TextView(context);
			title.setId(2);
			title.setTextSize(14);
			title.setTextColor(Color.BLACK);
			title.setPadding(0, 0, dip(3), 0);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// The title starts right of the icon, level with its top, and stops at the right
			// column.
			titleParams.addRule(RelativeLayout.RIGHT_OF, logo.getId());
			titleParams.addRule(RelativeLayout.ALIGN_TOP, logo.getId());
			titleParams
					.addRule(RelativeLayout.LEFT_OF, downLoadLayout.getId());
			this.addView(title, titleParams);

			point = new TextView(context);
			point.setId(200);
			point.setTextSize(14);
			point.setTextColor(Color.RED);
			point.setPadding(0, 0, dip(3), 0);
			RelativeLayout.LayoutParams pointParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The points text shares the title's top line, at its right end against the right
			// column.
			pointParams.addRule(RelativeLayout.ALIGN_TOP, logo.getId());
			pointParams.addRule(RelativeLayout.LEFT_OF, downLoadLayout.getId());
			pointParams.setMargins(0, 0, dip(3), 0);
			this.addView(point, pointParams);

			memo = new TextView(context);
			memo.setId(3);
			memo.setTextSize(12);
			memo.setTextColor(Color.BLACK);
			memo.setPadding(0, dip(3), dip(3), 0);
			RelativeLayout.LayoutParams memoParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// The memo sits under the title, starts at the title's left edge and stops at the
			// right column.
			memoParams.addRule(RelativeLayout.ALIGN_LEFT, title.getId());
			memoParams.addRule(RelativeLayout.BELOW, title.getId());
			memoParams.addRule(RelativeLayout.LEFT_OF, downLoadLayout.getId());
			this.addView(memo, memoParams);
		}
	}

	/**
	 * Holds a row's child views on the row's tag, so recycled rows are rebound without walking the
	 * layout.
	 */
	private static class ViewHolder {
		public TextView memo;

		public TextView title;

		public ImageView logo;

		public MYButton download;

		public TextView state;

		public TextView point;

		public ImageView downloading;

		public TextView percent;
	}

	/**
	 * Binds AdInfo rows and receives both icon downloads and download completion callbacks.
	 */
	private class AppOffersAdapter extends ArrayAdapter<AdInfo> implements
			ImageDownloader.ImageDownloaderCallback, DownloadManager.IDownloadLinstener {

		private Context mContext;

		/**
		 * The system default app icon, shown until an offer's own icon arrives.
		 */
		private Bitmap defaultLogo;

		public AppOffersAdapter(Context context, List<AdInfo> objects) {
			// Resource id 0 is enough because getView is overridden and builds its own rows.
			super(context, 0, objects);
			mContext = context;
			defaultLogo = BitmapFactory.decodeResource(getResources(),
					android.R.drawable.sym_def_app_icon);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AdInfo adInfo = getItem(position);
			// Builds a row only when none is recycled; the holder then lives on the row's tag.
			if (convertView == null) {
				AppOffersItemLayout appOffersItemLayout = new AppOffersItemLayout(
						mContext);
				ViewHolder holder = new ViewHolder();
				holder.memo = appOffersItemLayout.memo;
				holder.title = appOffersItemLayout.title;
				holder.logo = appOffersItemLayout.logo;
				holder.point = appOffersItemLayout.point;
				holder.state = appOffersItemLayout.state;
				holder.download = appOffersItemLayout.download;
				holder.downloading = appOffersItemLayout.downloading;
				holder.percent = appOffersItemLayout.percent;
				appOffersItemLayout.setTag(holder);
				convertView = appOffersItemLayout;
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			// Tags the icon view with its URL, so imageLoaded can find the view that currently
			// shows this offer even after recycling.
			holder.logo.setTag(adInfo.logo);

			// Setting the default bitmap first marks the icon as requested, so each offer calls
			// loadImage once rather than on every bind.
			if (adInfo.logoBitmap == null) {
				adInfo.logoBitmap = defaultLogo;
				ImageDownloader.loadImage(mContext, adInfo.logo, this, position);
			}
			holder.logo.setImageBitmap(adInfo.logoBitmap);

			holder.memo.setText(adInfo.memo);
			holder.memo.setTextColor(Color.GRAY);
			holder.title.setText(adInfo.title);

			// A row that is downloading swaps its button for the spinner and the percent taken
			// from its DownloadManager task; other rows stop the animation and show the button.
			if (DownloadManager.getInstanse(getContext()).isDownloading(
					adInfo.packageName)) {// 正在下载
				holder.download.setVisibility(View.GONE);
				holder.downloading.setVisibility(View.VISIBLE);
				holder.percent.setVisibility(View.VISIBLE);

				DownloadManager.DownloadTask dt = DownloadManager.getInstanse(getContext())
						.getDownloadTask(adInfo.packageName);
				if (dt != null) {
					holder.percent.setText("已下载:" + dt.rate+"%");
				}

				// Starts the endless 500 ms spin only when no animation is attached, so rebinding
				// does not restart it.
				if (holder.downloading.getAnimation() == null) {
					RotateAnimation rotateAnimation = new RotateAnimation(0,
							360f, 16, 16);
					rotateAnimation.setDuration(500l);
					rotateAnimation.setRepeatCount(Animation.INFINITE);

					rotateAnimation.setInterpolator(new LinearInterpolator());
					holder.downloading.startAnimation(rotateAnimation);
				}
			} else {
				// Clears the animation so a recycled row that came from a downloading offer stops
				// spinning.
				holder.downloading.setAnimation(null);
				holder.downloading.setVisibility(View.GONE);
				holder.percent.setVisibility(View.GONE);
				holder.download.setVisibility(View.VISIBLE);
			}

			// The installed state overrides the download state set above: the button is hidden and
			// the installed label is shown.
			if (isInstalled(adInfo.packageName)) {// 已安装
				holder.download.setVisibility(View.GONE);
				holder.download.setText("免费下载");
				holder.point.setVisibility(View.GONE);
				holder.state.setText("已安装");
				holder.state.setVisibility(View.VISIBLE);
			} else if (haveInstalledBefore(adInfo.packageName)) { // 非首次安装
				holder.state.setVisibility(View.GONE);
				holder.point.setVisibility(View.GONE);
				holder.download.setText("免费更新");
				holder.download.setUpdate(true);
				holder.memo.setText("该软件非首次安装，无积分");

			} else {
				// A first install shows its points and the normal download look.
				holder.state.setVisibility(View.GONE);
				holder.point.setText(adInfo.point + "积分");
				holder.point.setVisibility(View.VISIBLE);
				holder.state.setVisibility(View.GONE);
				holder.download.setText("免费下载");
				holder.download.setUpdate(false);

			}

			// A new listener on every bind captures this position's AdInfo, because recycled rows
			// change offers.
			holder.download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int point = 0;
					// Points are checked again at click time, so a package recorded after this
					// bind gets 0.
					if (haveInstalledBefore(adInfo.packageName)) { // 检查是否已经安装过
						point = 0;
					} else {
						point = adInfo.point;
					}

					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {// 判断是否安装了SD卡
						download(0, adInfo.link, adInfo.title,
								adInfo.packageName,
								new File(
										Environment
												.getExternalStorageDirectory(),
										"download"), point);
					} else {
						download(0, adInfo.link, adInfo.title,
								adInfo.packageName, getCacheDir(), point);
					}

					// Redraws so the rows pick up the download state from DownloadManager.
					AppOffersAdapter.this.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public void imageLoaded(Bitmap bitmap, String imageUrl, int position) {

			// Finds the view by its URL tag rather than by position, because the row at that
			// position may now show another offer or be off screen.
			ImageView view = (ImageView) listView.findViewWithTag(imageUrl);
			if (view != null && bitmap != null) {
				view.setImageBitmap(bitmap);
			}

			// Stores the bitmap only if the item at that position still has the same URL, because
			// the list may have been rebuilt since the request.
			AdInfo adInfo = getItem(position);
			if (adInfo != null) {
				if (adInfo.logo.equals(imageUrl)) {
					adInfo.logoBitmap = bitmap;
				}
			}
		}

		@Override
		public void onStartDownload(String url) {

		}

		@Override
		public void onDownloadCompleted(String url, File file) {
			// Forwards the result through mHandler as message 3, so the redraw runs on the
			// handler's thread; a null file reaches the handler as the failure toast.
			Message message = mHandler.obtainMessage(3, file);
			mHandler.sendMessage(message);

		}
	}

	@Override
	public void run() {
		mHandler.sendEmptyMessage(0);

		synchronized (lock) {
			AppConnect.getInstance(this).getAdMsg(this);
		}

		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Created while the activity is constructed, so it is bound to the looper of that thread,
	 * normally the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 加载开始
				loadStarted();
				updateAds();
				break;
			case 1:// 加载完成
				loadCompleted();
				break;
			case 3:// 下载完成
				adapter.notifyDataSetChanged();
				// A null file from onDownloadCompleted means the download failed, so the user is
				// told to retry.
				if (msg.obj == null) {// 下载失败,提示用户检查网络
					Toast.makeText(AppOffersActivity.this, "下载失败,请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
		// adapter stays null when onCreate took a mode branch and never built the views.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onApkExist(final DownloadManager.DownloadTask task, final File apkFile) {
		// Posts to the UI thread because the dialog must be built there, and this callback may
		// arrive from another thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(AppOffersActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("该程序安装文件已存在于/sdcard/download/目录下，您可以直接安装或删除安装包！");
				builder.setPositiveButton("直接安装", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						install(task, apkFile);
					}
				});

				builder.setNeutralButton("删除安装包", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the existing file and ignores the result; the list is not
						// redrawn here.
						apkFile.delete();
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				builder.show();
			}
		});
	}

	private void install(DownloadManager.DownloadTask task, File apkFile) {
		// Mode 644 lets the system installer, a separate process, read the APK even from the
		// private cache dir. The activity then re-enters in install mode, which registers the
		// points and starts the installer.
		DownloadManager.setFileMode(apkFile, "644");
		Intent intent = new Intent(this, AppOffersActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mode", "install");
		intent.putExtra("filename", task.fileName);
		intent.putExtra("notifyFileName", "");
		intent.putExtra("packagename", task.packageName);
		intent.putExtra("file", apkFile.getPath());
		intent.putExtra("point", task.point);
		intent.putExtra("notificationID", task.notificationID);
		startActivity(intent);
	}

	/**
	 * A button with two pressed and normal image pairs: the default download look, and an update
	 * look chosen through setUpdate.
	 */
	private class MYButton extends Button {

		private StateListDrawable stateListDrawable;

		private StateListDrawable stateListDrawable1;

		private boolean updateState;

		public MYButton(Context context) {
			super(context);
			try (InputStream normalIn = getAssets().open("normal.png");
					InputStream selectedIn = getAssets().open("selected.png");
					InputStream normal1In = getAssets().open("normal1.png");
					InputStream selected1In = getAssets().open("selected1.png")) {
				Drawable normal = BitmapDrawable.createFromStream(normalIn, "src");
				Drawable selected = BitmapDrawable.createFromStream(selectedIn, "src");
				stateListDrawable = new StateListDrawable();// 创建一个StateListDrawable
				stateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET,
						selected);
				stateListDrawable.addState(View.EMPTY_STATE_SET, normal);

				Drawable normal1 = BitmapDrawable.createFromStream(normal1In, "src");
				Drawable selected1 = BitmapDrawable.createFromStream(selected1In, "src");
				stateListDrawable1 = new StateListDrawable();// 创建一个StateListDrawable
				stateListDrawable1.addState(View.PRESSED_ENABLED_STATE_SET,
						selected1);
				stateListDrawable1.addState(View.EMPTY_STATE_SET, normal1);

				// The default look is applied first; updateState records which look is current.
				updateState = false;
				this.setBackgroundDrawable(stateListDrawable);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void setUpdate(boolean update) {
			// Skipping an unchanged state avoids resetting the background on every bind.
			if (updateState == update) {
				return;
			}
			updateState = update;

			if (updateState) {
				this.setBackgroundDrawable(stateListDrawable1);
			} else {
				this.setBackgroundDrawable(stateListDrawable);
			}
		}

	}

	/**
	 * Sorts in three groups: offers never installed before, by points descending; then those
	 * installed before but absent now, by points; then those installed now. E.g. A(50, new), B(20,
	 * new), C(99, before, absent) and D(10, before, installed) sort as A, B, C, D.
	 */
	private Comparator<AdInfo> sort = new Comparator<AdInfo>() {

		@Override
		public int compare(AdInfo object1, AdInfo object2) {
			Boolean first = haveInstalledBefore(object1.packageName);
			Boolean second = haveInstalledBefore(object2.packageName);

			if (first == false && second == false) {
				// Reversed operands give descending points: 20 compared with 50 is negative, so
				// the 50-point offer comes first.
				return object2.point.compareTo(object1.point);

			} else if (first == true && second == true) {
				first = isInstalled(object1.packageName);
				second = isInstalled(object2.packageName);

				if (first == false && second == false) {
					return object2.point.compareTo(object1.point);
				}

				// false sorts before true, so absent packages come before installed ones; two
				// installed packages compare equal.
				return first.compareTo(second);
			} else {

				// In the mixed case, the offer never installed before (false) comes first.
				return first.compareTo(second);
			}
		}
	};

}
