package com.weather.forecast;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.EditText;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class WeatherActivity extends Activity {

	public EditText detailInfoEditText;
	public ScrollBackground scrollBg;
	public String todaySignContent;
	public String tomorrowSignContent;
	public int signId = 4;

	public ScrollLayout scrolllayout = null;

	/**
	 * Fetches sign data off the UI thread. Only the first line of the response is kept,
	 * lowercased, and any failure yields null.
	 */
	class SignAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String returnString = null;
			try {
				URL url = new URL(params[0]);
				URLConnection conn = url.openConnection();
				InputStreamReader isr = new InputStreamReader(conn
						.getInputStream());
				BufferedReader rd = new BufferedReader(isr);
				String line = rd.readLine();
				// readLine returns null on an empty response, so this throws and is caught,
				// leaving the result null.
				returnString = line.toLowerCase();
			} catch (Exception e) {
			}
			return returnString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread and may store null when the fetch failed.
			signReturnContent = result;
			getSignDataByRunnable();
		}
	}

	Runnable mRunnable2 = new Runnable() {
		@Override
		public void run() {
			// Any exception skips the remaining steps and the success toast without notice.
			try {
				setCalendarDateView(getCalendarDateToday() + " "
						+ getCalendarWeekOfDayToday());
				setCalendarGanzhiView(getCalendarGanzhiToday());
				setSuitableView(getSuitable());
				setAvoidView(getAvoid());

				setCalendarDetailView("[吉神宜趋]" + getInauspic() + "\n[凶神宜忌]"
						+ getAuspic() + "\n[胎神占方]" + getUrakata() + "\n[五行]"
						+ getFive() + "\n[冲]" + getRush() + "\n[彭祖百忌]"
						+ getPeng());

				saveCurrentCalendarInformation();
				updateWidgetChinaDate(getCalendarDateToday());
				updateWidgetGanzhi(getCalendarGanzhiToday());
				// The layout is remeasured after the texts change, before page 1's cache is
				// refreshed.
				scrolllayout.reMeasure();
				scrolllayout.updateCache(1);
				Utility.showInfo(WeatherActivity.this, "更新黄历数据成功！",
						Toast.LENGTH_SHORT);
			} catch (Exception e) {
			}
		}
	};

	Runnable mRunnable3 = new Runnable() {
		@Override
		public void run() {
			// Same all-or-nothing flow as the calendar update, for page 2.
			try {
				todaySignContent = getTodaySignContent();
				tomorrowSignContent = getTomorrowSignContent();
				setUpdateTimeView("更新时间:" + getCurrentDateAndTime());
				setTodayConditionTitle("[今日运势 " + getCurrentDate() + "]");
				setTotalConditionToday(getTotalConditionToday());
				setLoveConditionToday(getLoveConditionToday());
				setWorkConditionToday(getWorkConditionToday());
				setInvestmentConditionToday(getInvestmentConditionToday());
				setHealthIndexToday("健康指数:" + getHealthIndexToday());
				setNegotiationIndexToday("商谈指数:" + getNegotiationIndexToday());
				setLuckyColorToday("幸运颜色:" + getLuckyColorToday());
				setLuckyNumberToday("幸运数字:" + getLuckyNumberToday());
				setMatchSignToday("速配星座:" + getMatchSignToday());

				setTomorrowConditionTitle("[明日运势 " + getTomorrowDate() + "]");
				setTotalConditionTomorrow(getTotalConditionTomorrow());
				setLoveConditionTomorrow(getLoveConditionTomorrow());
				setWorkConditionTomorrow(getWorkConditionTomorrow());
				setInvestmentConditionTomorrow(getInvestmentConditionTomorrow());
				setHealthIndexTomorrow("健康指数:" + getHealthIndexTomorrow());
				setNegotiationIndexTomorrow("商谈指数:"
						+ getNegotiationIndexTomorrow());
				setLuckyColorTomorrow("幸运颜色:" + getLuckyColorTomorrow());
				setLuckyNumberTomorrow("幸运数字:" + getLuckyNumberTomorrow());
				setMatchSignTomorrow("速配星座:" + getMatchSignTomorrow());

				detailInfoEditText.setText("[今日运势 " + getCurrentDate()
						+ "]\n" + getTodayDetail() + "\n\n[明日运势 "
						+ getTomorrowDate() + "]\n" + getTomorrowDetail());

				saveCurrentSignInformation();
				scrolllayout.reMeasure();
				scrolllayout.updateCache(2);
				Utility.showInfo(WeatherActivity.this, "星座数据更新成功！",
						Toast.LENGTH_SHORT);
			} catch (Exception e) {
			}
		}
	};

	DialogInterface.OnClickListener cancelUpdateNowClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Page 2 is still recached although no new data was fetched.
			scrolllayout.updateCache(2);
			Utility.showInfo(WeatherActivity.this,
					"你已取消立即更新星座数据的请求，请稍后手动更新以获取当前设置星座的数据！",
					Toast.LENGTH_SHORT);
		}
	};

	DialogInterface.OnClickListener sureUpdateNowClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Utility.showInfo(WeatherActivity.this, "正在更新星座数据...",
					Toast.LENGTH_SHORT);
			SignAsyncTask sat = new WeatherActivity.SignAsyncTask();
			// signId is sent as the cid query parameter; it starts at 4 until changed.
			sat.execute("http://etwap.cn/xml/constell.jsp?cid="
					+ Integer.toString(signId));
		}
	};

	DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	DialogInterface.OnClickListener sureClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			setStartupScreen(0);
			// Build.VERSION.SDK is a string and must be parsed. overridePendingTransition only
			// exists from API level 5.
			if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			// Bitmaps are released before finishing so their memory is not held while the activity
			// winds down.
			scrolllayout.recycleAllBitmap();
			finish();
		}
	};

	/**
	 * AdView
	 */
	private AdView mAdView = null;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; cancelled picks leave the background unchanged.
		if (resultCode == -1) {
			Uri uri = data.getData();
			// The old bitmap is recycled before the new one loads, so even a failed load replaces
			// it.
			scrollBg.recycleBgBitmap();
			BitmapDrawable bd = (BitmapDrawable) getLocalDrawable(uri
					.toString());
			if (bd != null) {
				scrollBg.setBitmapDrawable(bd);
				saveBgInfo(true, uri.toString());
			} else {
				// Falls back to the bundled background and records it as not a picked image.
				BitmapDrawable drawable = Utility.loadDrawable(
						WeatherActivity.this, R.drawable.bg1);
				scrollBg.setBitmapDrawable(drawable);
				saveBgInfo(false, "R.drawable.bg1");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
