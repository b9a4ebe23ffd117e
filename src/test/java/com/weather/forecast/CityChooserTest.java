/*
 * Follows the first run from an empty start and the chooser's back key. With no city saved, the
 * main screen sends the user to the chooser. The chooser saves the picked city and returns to the
 * main screen, which then fetches weather, almanac and sign. choose types a name, expects exactly
 * one match and clicks it, which runs addCity and gotoWeather.
 */
package com.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityChooserTest {

	@Before
	public void setUp() {
		// No cities are saved here, unlike the other test classes, so the app sees a first run.
		Host.freshProcess();
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Types into the search field and picks the one city left in the list. */
	static Intent choose(CityManagerActivity chooser, String city) {
		((EditText) chooser.findViewById(R.id.serachCityTextView)).setText(city);
		ListView list = chooser.findViewById(R.id.citiesListview);
		// The name must match exactly one city, so the click below selects it without ambiguity.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertTrue(chooser.isFinishing());
		// The returned intent is the one that opens the main screen.
		return shadowOf(chooser).getNextStartedActivity();
	}

	@Test
	public void firstRunChoosesACityAndTheMainScreenFetchesItsWeather() {
		WeatherActivity first = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		// With no city saved, the main screen finishes at once and starts the chooser.
		assertTrue(first.isFinishing());
		assertEquals("请先选择一个城市或区域以使用天气服务！", ShadowToast.getTextOfLatestToast());
		Intent toChooser = shadowOf(first).getNextStartedActivity();
		assertEquals(CityManagerActivity.class.getName(), toChooser.getComponent().getClassName());
		// It starts the chooser only once.
		assertNull(shadowOf(first).getNextStartedActivity());

		CityManagerActivity chooser = Robolectric.buildActivity(CityManagerActivity.class, toChooser).setup().get();
		Intent toMain = choose(chooser, "北京");
		assertEquals(WeatherActivity.class.getName(), toMain.getComponent().getClassName());
		// The first pick is stored as entry 1: number 1, city1 and id1.
		assertEquals(1, prefs("cities").getInt("number", 0));
		assertEquals("北京", prefs("cities").getString("city1", null));
		assertEquals(101010100, prefs("cities").getInt("id1", 0));

		WeatherActivity main = Robolectric.buildActivity(WeatherActivity.class, toMain).setup().get();
		assertEquals("北京", main.cityNameTextView.getText().toString());
		// The weather arrives in the background after "updatenow" triggers a fetch, so the test
		// waits for the temperature.
		Host.idleUntil(() -> "2℃".equals(main.tempretureView.getText().toString()));
		assertEquals("-6℃~5℃", main.tempretureRangeView.getText().toString());
		assertEquals("紫外指数：弱", main.ultraviolet.getText().toString());
		Host.idleUntil(() -> "实时温度2℃".equals(main.realTimeTempreture.getText().toString()));
		assertEquals("北京", main.cityNameOfFiveday.getText().toString());
		// the first use also fetches the almanac and the sign
		Host.idleUntil(() -> main.dateInfoView.getText().toString().startsWith("农历"));
		Host.idleUntil(() -> main.healthIndexView.getText().toString().matches("健康指数:\\d+%"));
		// Both flags are false after the first fetch, so the next start does not fetch again on
		// its own.
		assertFalse(prefs("weather").getBoolean("updatenow", true));
		assertFalse(prefs("weather").getBoolean("firstused", true));
	}

	@Test
	public void backWithoutACityStaysOnTheChooser() {
		// freshProcess left no cities, so number reads 0.
		CityManagerActivity chooser = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
		// Back with no city keeps the chooser open, shows a toast and starts nothing.
		chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(chooser.isFinishing());
		assertEquals("你尚未设置任何城市，请先设置至少一个城市以使用天气服务！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(chooser).getNextStartedActivity());
	}
}
