/*
 * Exercises the desktop widget end to end. A widget is created through the shadowed
 * AppWidgetManager, whose update starts DeskWidget.UpdateService, and the service is then built
 * from the very intent it was started with. Each timer tick is simulated by posting the service's
 * UPDATE message and idling, after which the widget's views are read back as text and as drawable
 * resource ids. Tests that click widget buttons poll with repeated ticks until the fetched weather
 * appears, and they check the service's static fields and the preference files alongside.
 */
package com.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The desktop widget as the host runs it: added through the app-widget manager, its service
 * started with the intent that onUpdate sends, its timer ticking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetTest {
	/**
	 * The view the shadow manager returns for the created widget; lookups and clicks in the tests
	 * go through it.
	 */
	private View widget;
	private DeskWidget.UpdateService service;
	private ServiceController<DeskWidget.UpdateService> controller;

	@Before
	public void setUp() {
		Host.freshProcess();
		Host.cities("北京", 101010100, "上海", 101020100);
	}

	private void addWidget() {
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// Creating the widget runs the provider's update, which must start the update service;
		// that started intent is checked and reused, so the service receives exactly what the
		// provider sent.
		int id = manager.createWidget(DeskWidget.class, R.layout.desklayout);
		widget = manager.getViewFor(id);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DeskWidget.UpdateService.class.getName(), start.getComponent().getClassName());
		controller = Robolectric.buildService(DeskWidget.UpdateService.class, start);
		// Creates the service and then delivers the start command with flags 0 and start id 1, in
		// the same order the system uses.
		service = controller.create().startCommand(0, 1).get();
	}

	/** The widget removed again: its service stops its timer. */
	@After
	public void tearDown() {
		// Tests that never add a widget have no controller to destroy.
		if (controller != null) {
			controller.destroy();
		}
	}

	private String text(int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		// Reads back the resource id the image's drawable was created from, so icons and clock
		// digits compare as R.drawable ids.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** One tick of the service's timer. */
	private void tick() {
		service.mHandler.sendEmptyMessage(service.UPDATE);
		Host.idle();
	}

	@Test
	public void showsTheClockDateStoredWeatherLunarDateAndGanzhi() {
		Host.prefs("weather").edit().putString("weathertoday0", "多云转晴").putString("tempreture0", "9℃").commit();
		Host.prefs("calendar").edit().putString("chinacalendar", "农历冬月初八").putString("ganzhi", "丙午年 庚子月 甲子日").commit();
		addWidget();
		// The clock is read before and after the tick because the minute can change in between; a
		// tick at 10:59 that finishes at 11:00 still passes whether the board shows 5 and 9 or 0
		// and 0.
		Calendar before = Calendar.getInstance(Locale.CHINA);
		tick();
		Calendar after = Calendar.getInstance(Locale.CHINA);
		assertEquals("北京", text(R.id.cityTextView));
		assertEquals("多云转晴 9℃", text(R.id.weatherInfo));
		assertEquals("农历冬月初八", text(R.id.dateInfo));
		assertEquals("丙午年 庚子月 甲子日", text(R.id.detailInfo));
		assertEquals(R.drawable.duoyun_qing, image(R.id.weatherImgDeskView));
		assertEquals(after.get(Calendar.YEAR) + "年" + (after.get(Calendar.MONTH) + 1) + "月" + after.get(Calendar.DAY_OF_MONTH) + "日",
				text(R.id.timeInfo));
		int[] digits = {R.drawable.zero, R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four,
				R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine};
		// timeBoard4 and timeBoard5 hold the tens and the units of the minute, and either reading
		// must match them.
		int shown = image(R.id.timeBoard4) == digits[after.get(Calendar.MINUTE) / 10]
				&& image(R.id.timeBoard5) == digits[after.get(Calendar.MINUTE) % 10] ? 1 : 0;
		int earlier = image(R.id.timeBoard4) == digits[before.get(Calendar.MINUTE) / 10]
				&& image(R.id.timeBoard5) == digits[before.get(Calendar.MINUTE) % 10] ? 1 : 0;
		assertEquals(1, Math.max(shown, earlier));
	}

	@Test
	public void theServiceStopsOnlyWhenTheLastWidgetIsRemoved() {
		addWidget();
		DeskWidget provider = new DeskWidget();
		// Deleting one widget leaves the service running; only the disabled broadcast stops it.
		provider.onReceive(RuntimeEnvironment.getApplication(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		provider.onReceive(RuntimeEnvironment.getApplication(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(DeskWidget.UpdateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void updateClickFetchesAndRedrawsTheCurrentCity() {
		addWidget();
		tick();
		widget.findViewById(R.id.deskUpdateButton).performClick();
		Host.idle();
		assertEquals("正在更新天气数据...", ShadowToast.getTextOfLatestToast());
		// The reply arrives later, so each poll ticks again to redraw the widget from whatever has
		// been stored so far.
		Host.idleUntil(() -> {
			tick();
			return "晴 2℃".equals(text(R.id.weatherInfo));
		});
		assertEquals(R.drawable.qing, image(R.id.weatherImgDeskView));
		// The same update also stores the five-day highs under the city's id, and later ticks fill
		// in the lunar date.
		Host.idleUntil(() -> Host.prefs("fiveday101010100").getInt("tempretureday1101010100", 99) == 5);
		Host.idleUntil(() -> {
			tick();
			return text(R.id.dateInfo).startsWith("农历");
		});
	}

	@Test
	public void nextCityClickMovesToTheNextCityAndFetchesIt() {
		addWidget();
		tick();
		widget.findViewById(R.id.deskNextButton).performClick();
		Host.idle();
		assertEquals("正在切换城市并更新天气数据...", ShadowToast.getTextOfLatestToast());
		// The next button advances the shared current city index from 0 to 1.
		assertEquals(1, DeskWidget.UpdateService.currentCityId);
		Host.idleUntil(() -> {
			tick();
			return "多云转阴 8℃".equals(text(R.id.weatherInfo));
		});
		assertEquals("上海", text(R.id.cityTextView));
	}

	@Test
	public void aCityAddedInTheChooserReachesTheWidget() {
		// Leaves 北京 as the only city, so the next button first reports that only one city is set.
		Host.cities("北京", 101010100);
		addWidget();
		tick();
		widget.findViewById(R.id.deskNextButton).performClick();
		Host.idle();
		assertEquals("你只设置了一个城市！", ShadowToast.getTextOfLatestToast());

		CityManagement list = Robolectric.buildActivity(CityManagement.class).setup().get();
		list.addButton.performClick();
		Intent toChooser = shadowOf(list).getNextStartedActivity();
		CityChooserTest.choose(Robolectric.buildActivity(CityManagerActivity.class, toChooser).setup().get(), "上海");
		// Idling and one tick after the chooser returns must be enough for the widget to switch to
		// the added city.
		Host.idle();
		tick();
		widget.findViewById(R.id.deskNextButton).performClick();
		Host.idle();
		assertEquals("正在切换城市并更新天气数据...", ShadowToast.getTextOfLatestToast());
		Host.idleUntil(() -> {
			tick();
			return "多云转阴 8℃".equals(text(R.id.weatherInfo));
		});
		assertEquals("上海", text(R.id.cityTextView));
	}

	@Test
	public void clicksOnTheWeatherImageDateAndGanzhiOpenTheMainScreenOnTheirPage() {
		addWidget();
		tick();
		int[][] clicks = {{R.id.weatherImgDeskView, 0}, {R.id.timeInfo, 2}, {R.id.detailInfo, 2}, {R.id.dateInfo, 2}};
		for (int[] click : clicks) {
			// Resetting the index to −1 before each click proves that the click itself wrote the
			// page index: 0 for the weather image, and 2 for the date, the lunar date and the
			// ganzhi.
			Host.prefs("weather").edit().putInt("defaultscreenindex", -1).commit();
			widget.findViewById(click[0]).performClick();
			Host.idle();
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WeatherActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(click[1], Host.prefs("weather").getInt("defaultscreenindex", -1));
		}
		// The last click left index 2, so a main screen opened now starts on that page.
		WeatherActivity main = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		assertEquals(2, main.scrolllayout.getCurScreen());
	}

	@Test
	public void automaticUpdateFiresOnceTheIntervalSetInTheSettingsHasPassed() {
		UpdateSettingActivity settings = Robolectric.buildActivity(UpdateSettingActivity.class).setup().get();
		// Context item 1 selects the one-hour interval, 60 × 60 × 1000 = 3600000 ms, which the
		// service picks up once the widget is added.
		settings.onContextItemSelected(new RoboMenuItem(1));
		settings.saveButton.performClick();
		addWidget();
		tick();
		assertEquals(60 * 60 * 1000, DeskWidget.UpdateService.updateDuration);
		// No weather has been fetched yet.
		assertEquals("", Host.prefs("weather").getString("weathertoday0", ""));
		// Sets the running time 3000 ms short of the hour so the next tick passes the interval;
		// afterwards the counter must have restarted below 9000 ms, and the fetched weather must
		// then be stored.
		DeskWidget.UpdateService.totalRunningTime = DeskWidget.UpdateService.updateDuration - 3000;
		tick();
		assertTrue(DeskWidget.UpdateService.totalRunningTime < 3000 * 3);
		Host.idleUntil(() -> "晴".equals(Host.prefs("weather").getString("weathertoday0", "")));
	}

	@Test
	public void theCityChosenForTheWidgetInTheMainScreenStays() {
		addWidget();
		tick();
		assertEquals("北京", text(R.id.cityTextView));
		WeatherActivity main = MainScreenTest.open();
		// Menu item 21 sets 上海 as the desktop city.
		main.onOptionsItemSelected(new RoboMenuItem(21));
		assertEquals("设置成功！桌面显示城市设置为\"上海\"!", ShadowToast.getTextOfLatestToast());
		Host.idle();
		// Two ticks show that the choice survives the service's own redraws and leaves the static
		// current city index at 1.
		tick();
		assertEquals("上海", text(R.id.cityTextView));
		tick();
		assertEquals("上海", text(R.id.cityTextView));
		assertEquals(1, DeskWidget.UpdateService.currentCityId);
	}
}
