/*
 * Drives the city list, the update settings and the weather summary screens through Robolectric,
 * with each test starting from Host.freshProcess and seeding cities and preference files before it
 * builds an activity. Results are read back from the "cities", "weather" and "updatesetting"
 * preference files, from DeskWidget.UpdateService's static fields, from the latest toast and from
 * the intent each screen starts. A test therefore checks both what a screen shows and what it
 * leaves behind for the main screen and the widget. Screens are chained by handing one activity's
 * started intent to the next buildActivity call.
 */
package com.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The city list, the update settings and the weather summary screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Before
	public void setUp() {
		Host.freshProcess();
	}

	/**
	 * Builds a key-down event for the back key, the form onKeyDown receives when back is pressed.
	 */
	private static KeyEvent back() {
		return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	}

	@Test
	public void cityListDeletesTheCheckedCitiesAndKeepsTheRestInOrder() {
		Host.cities("北京", 101010100, "上海", 101020100, "广州", 101280101);
		// Marks the third city, index 2, as current both in preferences and in the service's
		// static field, so the test can see what a delete does to both.
		Host.prefs("weather").edit().putInt("currentcityid", 2).commit();
		DeskWidget.UpdateService.currentCityId = 2;
		CityManagement list = Robolectric.buildActivity(CityManagement.class).setup().get();
		ListView cities = list.findViewById(R.id.citiesListview);
		assertEquals(3, cities.getCount());
		// Only the middle row is checked, so 北京 at index 0 and 广州 at index 2 remain; city2 must
		// then shift from 上海 to 广州 and carry 广州's id 101280101.
		cities.setItemChecked(1, true);
		list.deleteButton.performClick();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Host.prefs("cities").getInt("number", 0));
		assertEquals("北京", Host.prefs("cities").getString("city1", null));
		assertEquals("广州", Host.prefs("cities").getString("city2", null));
		assertEquals(101280101, Host.prefs("cities").getInt("id2", 0));
		assertEquals(2, cities.getCount());
		// After a delete the current city index goes back to 0 in both places, updatenow is set,
		// and citiesNo follows the new count of 2.
		assertEquals(0, Host.prefs("weather").getInt("currentcityid", -1));
		assertTrue(Host.prefs("weather").getBoolean("updatenow", false));
		assertEquals(0, DeskWidget.UpdateService.currentCityId);
		assertEquals(2, DeskWidget.UpdateService.citiesNo);

		// The earlier delete left no row checked, so a second click only shows the
		// nothing-selected toast.
		list.deleteButton.performClick();
		assertEquals("未选中任何城市！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cityListBackReturnsToTheMainScreenOnlyWithACity() {
		// With no cities stored, back is swallowed: the activity keeps running and starts nothing.
		CityManagement empty = Robolectric.buildActivity(CityManagement.class).setup().get();
		empty.onKeyDown(KeyEvent.KEYCODE_BACK, back());
		assertFalse(empty.isFinishing());
		assertNull(shadowOf(empty).getNextStartedActivity());

		Host.cities("北京", 101010100);
		CityManagement list = Robolectric.buildActivity(CityManagement.class).setup().get();
		// With at least one city stored, back finishes the list and opens WeatherActivity.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, back());
		assertTrue(list.isFinishing());
		assertEquals(WeatherActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSecondCityAddedFromTheCityListBecomesTheCurrentOne() {
		Host.cities("北京", 101010100);
		WeatherActivity main = MainScreenTest.open();
		// The menu item, the add button and the chooser each start the next screen, and every
		// started intent is passed to the next buildActivity so the chain follows the app's own
		// navigation.
		main.onOptionsItemSelected(new RoboMenuItem(WeatherActivity.WEATHER_CITY_MANAGER));
		Intent toList = shadowOf(main).getNextStartedActivity();
		CityManagement list = Robolectric.buildActivity(CityManagement.class, toList).setup().get();
		list.addButton.performClick();
		Intent toChooser = shadowOf(list).getNextStartedActivity();
		CityManagerActivity chooser = Robolectric.buildActivity(CityManagerActivity.class, toChooser).setup().get();
		// CityChooserTest.choose picks the named city and returns the intent the chooser starts
		// for the main screen.
		Intent toMain = CityChooserTest.choose(chooser, "深圳");
		assertEquals(2, Host.prefs("cities").getInt("number", 0));
		assertEquals("深圳", Host.prefs("cities").getString("city2", null));

		// Built from the chooser's intent, the main screen shows the added city at once and then
		// polls until the fetched temperature for that city arrives.
		WeatherActivity again = Robolectric.buildActivity(WeatherActivity.class, toMain).setup().get();
		assertEquals("深圳", again.cityNameTextView.getText().toString());
		Host.idleUntil(() -> "20℃".equals(again.tempretureView.getText().toString()));
	}

	@Test
	public void settingsChooseTheFrequencySaveItAndGoBack() {
		UpdateSettingActivity settings = Robolectric.buildActivity(UpdateSettingActivity.class).setup().get();
		// Defaults when nothing is saved: automatic update on, with the 30-minute interval.
		assertTrue(settings.autoUpdateCheckbox.isChecked());
		assertEquals("更新频率-30分钟（默认）", settings.updateDurTextView.getText().toString());
		settings.extendButton.performClick();
		// Context-menu item 3 picks the fourth interval, and saving stores it as durationindex 3
		// and as 14400000 ms, that is 4 × 60 × 60 × 1000.
		settings.onContextItemSelected(new RoboMenuItem(3));
		assertEquals("更新频率-4小时", settings.updateDurTextView.getText().toString());
		settings.isUpdateAll.setChecked(false);
		settings.saveButton.performClick();
		assertEquals(3, Host.prefs("updatesetting").getInt("durationindex", 0));
		assertEquals(14400000, Host.prefs("updatesetting").getInt("duration", 0));
		assertFalse(Host.prefs("updatesetting").getBoolean("updatetogether", true));

		// Clicking the checked box turns automatic update off, which disables both the interval
		// button and the update-all box.
		settings.autoUpdateCheckbox.performClick();
		assertFalse(settings.extendButton.isEnabled());
		assertFalse(settings.isUpdateAll.isEnabled());

		// Back leaves the settings for the main screen.
		settings.backButton.performClick();
		assertTrue(settings.isFinishing());
		assertEquals(WeatherActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theUpdateDialogAtStartShowsOnlyWhileAutoCheckIsOn() throws InterruptedException {
		Host.cities("北京", 101010100);
		UpdateSettingActivity settings = Robolectric.buildActivity(UpdateSettingActivity.class).setup().get();
		// With the version check switched off and saved, starting the main screen must show no
		// dialog.
		settings.autoCheckNewVersionCheckbox.setChecked(false);
		settings.saveButton.performClick();
		Robolectric.buildActivity(WeatherActivity.class).setup();
		// the check still answers and schedules the push ads
		Host.idleUntil(() -> Host.prefs("AdConfig").getLong("lastPushTime", 0) != 0);
		// A set push time shows the check has answered; the extra half second and idle give any
		// late dialog time to be posted before asserting that none exists.
		Thread.sleep(500);
		Host.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Turning the check back on and opening the main screen through MainScreenTest.open covers
		// the start with the dialog enabled; the test fails if that open fails.
		settings = Robolectric.buildActivity(UpdateSettingActivity.class).setup().get();
		settings.autoCheckNewVersionCheckbox.setChecked(true);
		settings.saveButton.performClick();
		MainScreenTest.open();
	}

	@Test
	public void summaryIsSharedBySms() {
		Host.cities("北京", 101010100);
		Host.prefs("weather").edit().putString("weathertoday0", "晴").commit();
		WeatherViewer viewer = Robolectric.buildActivity(WeatherViewer.class).setup().get();
		// The share button passes the summary text, unchanged, to an SMS intent as sms_body.
		viewer.share.performClick();
		assertEquals(viewer.detailTextView.getText().toString(),
				MainScreenTest.smsBody(viewer).getStringExtra("sms_body"));
	}

	@Test
	public void summaryShowsTheStoredWeatherOfTheCurrentCity() {
		// Before any city is stored the summary still opens, and its city line shows the no-data
		// text.
		WeatherViewer beforeAnyCity = Robolectric.buildActivity(WeatherViewer.class).setup().get();
		assertTrue(beforeAnyCity.detailTextView.getText().toString().startsWith("城市：无数据\n"));
		Host.cities("北京", 101010100, "上海", 101020100);
		// Weather values are stored per city under keys ending in the city index, here 1 for 上海,
		// and the summary reads the set matching currentcityid; the publish time was never stored,
		// so it shows its no-data text.
		Host.prefs("weather").edit().putInt("currentcityid", 1).putString("weathertoday1", "小雨")
				.putString("tempreture1", "9℃").putString("windpower1", "2级").commit();
		WeatherViewer viewer = Robolectric.buildActivity(WeatherViewer.class).setup().get();
		String text = ((TextView) viewer.findViewById(R.id.weather_broadcast_textview)).getText().toString();
		assertTrue(text, text.startsWith("城市：上海\n发布时间无数据\n天气状况:小雨\n温度:9℃\n"));
		assertTrue(text, text.contains("风力大小:2级"));
		// The sure button closes the summary.
		viewer.sure.performClick();
		assertTrue(viewer.isFinishing());
	}
}
