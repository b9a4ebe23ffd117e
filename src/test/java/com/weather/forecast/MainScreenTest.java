/*
 * Exercises the main screen's weather, almanac, sign, skin, animation, menu and exit features with
 * two saved cities. open builds the screen and waits for the update dialog that start always
 * triggers, then dismisses and forgets it. Later dialog checks therefore see only what the test
 * itself caused. Fetches finish in the background, so tests wait with Host.idleUntil or
 * Host.toastAfter before reading views and preferences.
 */
package com.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		Host.freshProcess();
		Host.cities("北京", 101010100, "上海", 101020100);
	}

	/** The main screen as the launcher opens it, once the update check at start has answered. */
	static WeatherActivity open() {
		// The reset before building makes the wait below stop only at a dialog from this activity.
		ShadowAlertDialog.reset();
		WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("软件更新1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Resetting again leaves getLatestAlertDialog null until the test opens a dialog of its
		// own.
		ShadowAlertDialog.reset();
		return activity;
	}

	static WeatherActivity openOnPage(int page) {
		WeatherActivity activity = open();
		activity.scrolllayout.setToScreen(page);
		return activity;
	}

	static Intent smsBody(Activity activity) {
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		return sms;
	}

	@Test
	public void updateButtonFetchesTheCurrentCity() {
		// currentcityid is a 0-based index into keys numbered from 1, so 1 selects city2, 上海.
		Host.prefs("weather").edit().putInt("currentcityid", 1).commit();
		WeatherActivity activity = open();
		assertEquals("上海", activity.cityNameTextView.getText().toString());
		assertEquals("无温度数据", activity.tempretureView.getText().toString());
		activity.updateButton.performClick();
		assertEquals("正在更新天气数据...", ShadowToast.getTextOfLatestToast());
		Host.idleUntil(() -> "更新天气数据成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("8℃", activity.tempretureView.getText().toString());
		assertEquals("多云转阴\n东风\n2级", activity.windView.getText().toString());
		assertEquals("雨伞指数：不带伞", activity.umbrella.getText().toString());
		Host.idleUntil(() -> "实时温度8℃".equals(activity.realTimeTempreture.getText().toString()));
		assertEquals("上海", activity.cityNameOfFiveday.getText().toString());
		assertEquals("多云转阴", Host.prefs("weather").getString("weathertoday1", null));
		// Five-day values live in preferences named "fiveday" plus the city id, under keys that
		// end with the same id, here fiveday101020100 and tempretureday1101020100.
		assertEquals(11, Host.prefs("fiveday101020100").getInt("tempretureday1101020100", 0));
	}

	@Test
	public void weatherMenuItemUpdatesAndWithoutNetworkNothingIsFetched() {
		WeatherActivity activity = open();
		activity.onOptionsItemSelected(new RoboMenuItem(WeatherActivity.WEATHER_UPDATE));
		// The main weather and the five-day temperatures arrive separately, so each is waited for.
		Host.idleUntil(() -> "2℃".equals(activity.tempretureView.getText().toString()));
		assertEquals("北京", activity.cityNameTextView.getText().toString());
		// the five-day temperatures come in a request of their own
		Host.idleUntil(() -> "实时温度2℃".equals(activity.realTimeTempreture.getText().toString()));

		Host.offline(activity);
		activity.updateButton.performClick();
		assertEquals("当前网络不可用！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextCityMovesToTheFollowingCityAndWraps() {
		WeatherActivity activity = open();
		activity.goView.performClick();
		assertEquals("上海", activity.cityNameTextView.getText().toString());
		// The move is saved at once as currentcityid.
		assertEquals(1, Host.prefs("weather").getInt("currentcityid", 0));
		// From the last index, the next city wraps to index 0.
		activity.nextFivedayCity.performClick();
		assertEquals("北京", activity.cityNameTextView.getText().toString());
		assertEquals(0, activity.currentCityId);
	}

	@Test
	public void nextCityWithOneCityOnlySaysSo() {
		// Only number is rewritten to 1; city2 from setUp stays stored but lies past the count.
		Host.cities("北京", 101010100);
		WeatherActivity activity = open();
		activity.goView.performClick();
		assertEquals("只有一个城市。你可在“城市管理”中添加更多城市！", ShadowToast.getTextOfLatestToast());
		assertEquals("北京", activity.cityNameTextView.getText().toString());
	}

	@Test
	public void aTapNoPageTakesLeavesThePagesShownAndTheCloudsTimerEndsWithTheScreen() {
		ActivityController<WeatherActivity> screen = Robolectric.buildActivity(WeatherActivity.class).setup();
		ScrollLayout pages = screen.get().scrolllayout;
		// A down and an up at the same point 50 ms apart are not a swipe, so the pages stay as
		// they were.
		pages.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pages.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, pages.getChildAt(0).getVisibility());

		// This test builds the activity itself instead of calling open, and reads the layout's
		// Timer before destroying the screen.
		Timer clouds = ReflectionHelpers.getField(pages, "mTimer");
		screen.pause().stop().destroy();
		// java.util.Timer rejects scheduling once cancelled, so the exception proves destroy
		// cancelled it.
		assertThrows(IllegalStateException.class, () -> clouds.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void lifeIndexDrawerOpensFromTheButtonAndClosesFromItsHandle() {
		WeatherActivity activity = open();
		assertEquals(View.INVISIBLE, activity.lifeIndexDrawer.getVisibility());
		activity.lifeIndexButton.performClick();
		Host.idleUntil(() -> activity.lifeIndexDrawer.isOpened());
		assertEquals(View.VISIBLE, activity.lifeIndexDrawer.getVisibility());
		activity.drawerHandler.performClick();
		Host.idleUntil(() -> !activity.lifeIndexDrawer.isOpened());
		assertEquals(View.INVISIBLE, activity.lifeIndexDrawer.getVisibility());
	}

	@Test
	public void almanacUpdatesForTodayAndForAPickedDate() {
		WeatherActivity activity = openOnPage(2);
		Host.toastAfter(activity.calendarUpdateButton::performClick, "更新黄历数据成功！");
		Lunar today = Solar.fromYmd(activity.getYear(), activity.getMonth(), activity.getDay()).getLunar();
		assertEquals("农历" + today.getMonthInChinese() + "月" + today.getDayInChinese() + " 星期" + today.getWeekInChinese(),
				activity.dateInfoView.getText().toString());
		// The third space-separated part of dateInfoView1 is the day's stem-branch name.
		assertEquals(today.getDayInGanZhi() + "日", activity.dateInfoView1.getText().toString().split(" ")[2]);
		assertTrue(activity.calendarDetailView.getText().toString().startsWith("[吉神宜趋]" + String.join(" ", today.getDayJiShen())
				+ "\n[凶神宜忌]" + String.join(" ", today.getDayXiongSha()) + "\n"));

		activity.calendarSearchButton.performClick();
		DatePickerDialog picker = activity.datePicker;
		assertTrue(picker.isShowing());
		// DatePicker months count from 0, so index 0 is saved as month 1, the value Solar.fromYmd
		// expects.
		picker.updateDate(2026, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Lunar newYear = Solar.fromYmd(2026, 1, 1).getLunar();
		Host.idleUntil(() -> activity.dateInfoView.getText().toString()
				.startsWith("农历" + newYear.getMonthInChinese() + "月" + newYear.getDayInChinese()));
		assertEquals(1, Host.prefs("calendar").getInt("month", 0));
		assertEquals(2026, Host.prefs("calendar").getInt("year", 0));
	}

	@Test
	public void signUpdatesAndChangingTheSignAsksToFetchIt() {
		WeatherActivity activity = openOnPage(3);
		assertEquals("巨蟹座", activity.signNameView.getText().toString());
		Host.toastAfter(activity.signUpdateButton::performClick, "星座数据更新成功！");
		assertTrue(activity.luckyColorView.getText().toString().startsWith("幸运颜色:"));
		assertTrue(activity.detailInfoEditText.getText().toString().startsWith("[今日运势 "));

		// the sign's context menu: item 11 + index, here 狮子座
		activity.onContextItemSelected(new RoboMenuItem(15));
		assertEquals("狮子座", activity.signNameView.getText().toString());
		assertEquals(5, Host.prefs("sign").getInt("SignId", 0));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Changing the sign saves it at once and then asks whether to fetch its data.
		assertEquals("你已经更换了星座，是否立刻获取该星座的数据？", shadowOf(ask).getMessage().toString());
		Host.toastAfter(ask.getButton(DialogInterface.BUTTON_POSITIVE)::performClick, "星座数据更新成功！");
		assertEquals(5, Host.prefs("sign").getInt("SignId", 0));

		// the options menu's sign list, declined
		ShadowAlertDialog.reset();
		activity.onOptionsItemSelected(new RoboMenuItem(22));
		assertEquals("双鱼座", activity.signNameView.getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertEquals("你已取消立即更新星座数据的请求，请稍后手动更新以获取当前设置星座的数据！", ShadowToast.getTextOfLatestToast());
		// Declining skips only the fetch; the new SignId is already saved.
		assertEquals(12, Host.prefs("sign").getInt("SignId", 0));
	}

	@Test
	public void signDetailAndBackButtonsSwapThePanels() {
		WeatherActivity activity = openOnPage(3);
		View info = activity.findViewById(R.id.signInfoLayout);
		View detail = activity.findViewById(R.id.detailInfoLayout);
		activity.detailButton.performClick();
		assertEquals(View.INVISIBLE, info.getVisibility());
		assertEquals(View.VISIBLE, detail.getVisibility());
		activity.gobackButton.performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(View.INVISIBLE, detail.getVisibility());
	}

	@Test
	public void weatherAlmanacAndSignAreSharedBySms() {
		WeatherActivity activity = open();
		Host.toastAfter(activity.updateButton::performClick, "更新天气数据成功！");
		// Context item 56 puts the day's weather in an SMS; options item 52 puts the life indexes
		// in one.
		activity.onContextItemSelected(new RoboMenuItem(56));
		String today = smsBody(activity).getStringExtra("sms_body");
		assertTrue(today, today.startsWith("北京"));
		assertTrue(today, today.contains("晴-6℃~5℃北风"));
		activity.onOptionsItemSelected(new RoboMenuItem(52));
		assertTrue(smsBody(activity).getStringExtra("sms_body").startsWith("紫外指数：弱\n感冒指数：易发"));

		// The almanac and sign menu items are used with their own pages shown.
		activity.scrolllayout.setToScreen(2);
		Host.toastAfter(() -> activity.onOptionsItemSelected(new RoboMenuItem(WeatherActivity.CALENDAR_UPDATE)), "更新黄历数据成功！");
		activity.onOptionsItemSelected(new RoboMenuItem(WeatherActivity.CALENDAR_SENDMSG));
		assertTrue(smsBody(activity).getStringExtra("sms_body").startsWith("农历"));

		activity.scrolllayout.setToScreen(3);
		Host.toastAfter(() -> activity.onOptionsItemSelected(new RoboMenuItem(WeatherActivity.SIGN_UPDATE)), "星座数据更新成功！");
		activity.onOptionsItemSelected(new RoboMenuItem(WeatherActivity.SIGN_SENDMSG));
		String sign = smsBody(activity).getStringExtra("sms_body");
		assertTrue(sign, sign.contains("\n巨蟹座\n[今日运势 "));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedSkinImageBecomesTheBackgroundAndTheDefaultComesBack() throws IOException {
		WeatherActivity activity = open();
		activity.changeSkin.performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skin.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.fromFile(image);
		// The picker's result is delivered straight to the activity, as if the user had chosen the
		// file.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(Host.prefs("systemsetting").getBoolean("isextra", false));
		assertEquals(uri.toString(), Host.prefs("systemsetting").getString("bgpath", null));
		assertNotNull(activity.scrollBg.getBg());

		activity.onOptionsItemSelected(new RoboMenuItem(WeatherActivity.WEATHER_RESET_DEFAULT_SKIN));
		assertFalse(Host.prefs("systemsetting").getBoolean("isextra", true));
		assertEquals("R.drawable.bg1", Host.prefs("systemsetting").getString("bgpath", null));
		// The default background is twice the screen width.
		assertEquals(WeatherActivity.screenWidth * 2, activity.scrollBg.getBg().getWidth());
	}

	@Test
	public void backgroundAnimationStopsAndStartsAndTheChoiceIsKept() {
		WeatherActivity activity = open();
		activity.onOptionsItemSelected(new RoboMenuItem(WeatherActivity.WEATHER_STOP_ANIMATION));
		assertFalse(activity.scrolllayout.bgAnimationIsEnabled);
		assertFalse(Host.prefs("weather").getBoolean("bganimation", true));
		WeatherActivity again = open();
		assertFalse(again.scrolllayout.bgAnimationIsEnabled);
		// The same item toggles the animation, and the choice is saved in "bganimation", so a new
		// screen starts with it.
		again.onOptionsItemSelected(new RoboMenuItem(WeatherActivity.WEATHER_STOP_ANIMATION));
		assertTrue(again.scrolllayout.bgAnimationIsEnabled);
		assertTrue(Host.prefs("weather").getBoolean("bganimation", false));
	}

	@Test
	public void backAsksBeforeExitingAndExitingOpensOnTheFirstPageNextTime() {
		Host.prefs("weather").edit().putInt("defaultscreenindex", 2).commit();
		WeatherActivity activity = open();
		// The stored defaultscreenindex decides the page shown at start.
		assertEquals(2, activity.scrolllayout.getCurScreen());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要退出黄历星座手机天气吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(activity.isFinishing());
		// Confirming exit sets defaultscreenindex back to 0, so the next start opens on the first
		// page.
		assertEquals(0, Host.prefs("weather").getInt("defaultscreenindex", -1));
	}
}
