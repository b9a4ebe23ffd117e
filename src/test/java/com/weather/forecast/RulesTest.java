/*
 * Checks the five-day temperature board by drawing it into a bitmap and sampling pixels, and
 * checks the lookups the pages rely on: weather text to icon, five-day dates and weekdays counted
 * from a start date, the city search, and what happens for a city the weather service gives no
 * usable answer for. Each test starts from Host.freshProcess with 北京 as the only city, and the
 * activity-based tests open the main screen through MainScreenTest.open.
 */
package com.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The five-day board's drawing, and the rules the pages rest on: weather icons, five-day dates
 * and weekdays, the city search, and a city the weather service does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() {
		Host.freshProcess();
		Host.cities("北京", 101010100);
	}

	/** The board drawn 500 by 220 pixels: five 100-pixel columns, points between y 20 and 200. */
	private static Bitmap draw(TempretureBoard board) {
		// Exact measure specs force the 500 × 220 size regardless of layout parameters, so the
		// pixel positions sampled below are fixed.
		board.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
		board.layout(0, 0, 500, 220);
		Bitmap bitmap = Bitmap.createBitmap(500, 220, Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void assertPoint(Bitmap bitmap, int day, int y, boolean dayLine) {
		// Samples the centre of a day's column, x = 100 × day + 50, and expects the day-line
		// colour for highs and the night-line colour for lows.
		int pixel = bitmap.getPixel(100 * day + 50, y);
		assertEquals("day " + day + " at " + y, dayLine ? Color.rgb(255, 167, 38) : Color.rgb(100, 181, 246), pixel);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fiveDayBoardIsDrawnFromSavedAndFromFetchedTemperatures() {
		SharedPreferences.Editor saved = Host.prefs("fiveday101010100").edit();
		// For days 1 to 5 this stores highs of 30, 28, 26, 24 and 22 and lows of 10, 12, 14, 16
		// and 18, under keys that carry the city id.
		for (int i = 1; i <= 5; i++) {
			saved.putInt("tempretureday" + i + "101010100", 32 - 2 * i).putInt("tempreturenight" + i + "101010100", 8 + 2 * i);
		}
		saved.commit();
		WeatherActivity activity = MainScreenTest.open();
		Bitmap fromSaved = draw(activity.fiveDayTempretureBoard);
		// The scale spans the lowest to the highest of all ten values, 10 to 30, over y 200 to 20,
		// so y = 20 + 180 × (30 − t) / 20; for 22 that gives 20 + 72 = 92, and for 18 it gives
		// 128.
		assertPoint(fromSaved, 0, 20, true); // 30, the highest
		assertPoint(fromSaved, 4, 92, true); // 22
		assertPoint(fromSaved, 0, 200, false); // 10, the lowest
		assertPoint(fromSaved, 4, 128, false); // 18

		Host.toastAfter(activity.updateButton::performClick, "更新天气数据成功！");
		Host.idleUntil(() -> "实时温度2℃".equals(activity.realTimeTempreture.getText().toString()));
		Bitmap fromServer = draw(activity.fiveDayTempretureBoard); // days 5 3 4 1 2, nights -6 -7 -5 -6 -8
		assertPoint(fromServer, 0, 20, true);
		assertPoint(fromServer, 4, 200, false);
		// After the update the range is −8 to 5, which is 13 degrees wide, so day 1's high of 3
		// lands at 20 + 180 × 2 / 13 = 20 + 27 = 47 with integer division.
		assertPoint(fromServer, 1, 20 + 180 * 2 / 13, true);
	}

	@Test
	public void weatherIconsComeFromTheTableThenFromKeywords() {
		WeatherActivity activity = MainScreenTest.open();
		// Spaces around the description are ignored in the table lookup.
		assertEquals(R.drawable.qing, activity.getWeatherImageResId(" 晴 "));
		assertEquals(R.drawable.qing_leizhenyu, activity.getWeatherImageResId("雷阵雨"));
		assertEquals(R.drawable.qing_leizhenyu_night, activity.getNightWeatherImageResId("雷阵雨"));
		// a mixed description takes the first branch whose keywords all occur in it
		assertEquals(R.drawable.xiaoyu, activity.getWeatherImageResId("小雨转中雨"));
		assertEquals(R.drawable.duoyun_qing, activity.getWeatherImageResId("多云转晴"));
		assertEquals(R.drawable.xiaoyu, activity.getWeatherImageResId("小雨转多云"));
		assertEquals(R.drawable.tedaibaoyu, activity.getWeatherImageResId("大暴雨到特大暴雨"));
		assertEquals(R.drawable.duoyun_qing_night, activity.getNightWeatherImageResId("晴转多云"));
		assertEquals(R.drawable.xiaoyu, activity.getNightWeatherImageResId("小雨转多云"));
		assertEquals(R.drawable.yu_xue, activity.getWeatherImageResId("雨夹雪"));
		assertEquals(R.drawable.yu_xue, activity.getWeatherImageResId("中到大雨"));
		// A description that matches neither the table nor any keyword falls back to the sunny
		// icon, for day and for night.
		assertEquals(R.drawable.qing, activity.getWeatherImageResId("未知天气"));
		assertEquals(R.drawable.qing_night, activity.getNightWeatherImageResId("未知天气"));
	}

	@Test
	public void fiveDayDatesAndWeekdaysRollOverMonthsYearsAndWeeks() {
		FivedayTemsInterpreter leap = new FivedayTemsInterpreter();
		// The interpreter takes the first day's date and weekday from the XML and counts the next
		// four from them: 2024 is a leap year, so 28 February is followed by 29 February and then
		// 1 March, and Saturday by Sunday and then Monday.
		leap.setContent("<today><date>2024年2月28日</date><weekday>星期六</weekday></today>");
		assertEquals("02/28", leap.getDate1());
		assertEquals("02/29", leap.getDate2());
		assertEquals("03/01", leap.getDate3());
		assertEquals("星期天", leap.getWeekday2());
		assertEquals("星期一", leap.getWeekday3());
		FivedayTemsInterpreter yearEnd = new FivedayTemsInterpreter();
		// From 30 December the dates cross into the next year: 12/31, then 01/01, and 01/03 on the
		// fifth day.
		yearEnd.setContent("<today><date>2023年12月30日</date><weekday>星期六</weekday></today>");
		assertEquals("12/31", yearEnd.getDate2());
		assertEquals("01/01", yearEnd.getDate3());
		assertEquals("01/03", yearEnd.getDate5());
		FivedayTemsInterpreter plain = new FivedayTemsInterpreter();
		// In a non-leap year 28 February is followed directly by 1 March.
		plain.setContent("<today><date>2023年2月28日</date><weekday>星期二</weekday></today>");
		assertEquals("03/01", plain.getDate2());
		FivedayTemsInterpreter undated = new FivedayTemsInterpreter();
		// With no date element, the first date falls back to the current date in MM/dd form.
		undated.setContent("<today><weekday>星期二</weekday></today>");
		assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), undated.getDate1());
	}

	@Test
	public void aCheckBoxImageInflatedFromALayoutDrawsItsBox() {
		// Constructed with a null attribute set and drawn into a 90 × 90 bitmap; the test passes
		// as long as construction and drawing throw nothing.
		MyImageView image = new MyImageView(RuntimeEnvironment.getApplication(), null);
		image.draw(new Canvas(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void searchKeepsTheCitiesWhoseNameContainsTheText() {
		CityManagerActivity chooser = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
		ListView list = chooser.findViewById(R.id.citiesListview);
		int all = list.getAdapter().getCount();
		// The chooser lists 34 cities before any search.
		assertEquals(34, all);
		((EditText) chooser.findViewById(R.id.serachCityTextView)).setText("州");
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("兰州", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(4);
		assertEquals(101280101, Host.prefs("cities").getInt("id2", 0));
		assertEquals("广州", Host.prefs("cities").getString("city2", null));
	}

	@Test
	public void aCityTheServiceDoesNotKnowKeepsWhatIsShown() throws InterruptedException {
		// Sets 长春, id 101060101, as the city to update.
		Host.cities("长春", 101060101);
		WeatherActivity activity = MainScreenTest.open();
		ShadowToast.reset();
		activity.updateButton.performClick();
		// Runs 25 rounds of idling with 20 ms pauses, about half a second, so that a reply would
		// have had time to arrive.
		for (int i = 0; i < 25; i++) {
			Host.idle();
			Thread.sleep(20);
		}
		// The screen keeps its no-data texts, the last toast is still the one announcing the
		// update, and no weather is saved.
		assertEquals("无温度数据", activity.tempretureView.getText().toString());
		assertEquals("实时温度无数据", activity.realTimeTempreture.getText().toString());
		assertEquals("正在更新天气数据...", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.prefs("weather").getString("weathertoday0", null) == null);
	}
}
