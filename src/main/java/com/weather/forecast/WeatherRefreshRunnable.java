/*
 * Fetches weather for today, tomorrow and the day after into the service's fields, saves it under
 * the current city, then refreshes the widget's weather, image and city name and shows a success
 * toast. Any exception ends the run silently, so the toast appears only when every earlier step
 * finished.
 */
package com.weather.forecast;

import android.widget.RemoteViews;
import android.widget.Toast;

import com.weather.forecast.DeskWidget.UpdateService;

//============= 天气刷新线程 ================
class WeatherRefreshRunnable implements Runnable {
	UpdateService updateService;
	
	WeatherRefreshRunnable(UpdateService updateService) {
		this.updateService = updateService;
	}
	
	public void run() {
		try {
			updateService.todayWebInfo = updateService.getTodayInfo();
			updateService.tomorrowWebInfo = updateService.getTomorrowInfo();
			updateService.afterDayWebInfo = updateService.getAfterDayInfo();
			updateService.saveWeatherInformation(UpdateService.currentCityId);
			RemoteViews rv = new RemoteViews(updateService.getPackageName(), R.layout.desklayout);
			updateService.updateWidgetWeather();
			updateService.updateWeatherImageView(rv, updateService.getWeatherImageResId());
			updateService.updateCityName(rv, updateService.cities[UpdateService.currentCityId]);
			DeskWidget.showInfo("黄历星座手机天气更新桌面天气数据成功！", Toast.LENGTH_SHORT);
		} catch (Exception e) {}
	}
}
