/*
 * Fetches today's and tomorrow's sign content into the service's fields and then saves them; the
 * save comes last so that it stores both fetched values.
 */
package com.weather.forecast;

import com.weather.forecast.DeskWidget.UpdateService;

//============= 刷新星座信息线程 ================
class SignRefreshRunnable implements Runnable {
	UpdateService updateService;
	
	SignRefreshRunnable(UpdateService updateService) {
		this.updateService = updateService;
	}
	
	public void run() {
		updateService.todaySignContent = updateService.getTodaySignContent();
		updateService.tomorrowSignContent = updateService.getTomorrowSignContent();
		updateService.saveCurrentSignInformation();
	}
}
