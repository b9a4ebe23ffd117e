/*
 * Saves the current calendar data on the service, then fills a fresh widget layout with the
 * Chinese calendar date and ganzhi text through that same service.
 */
package com.weather.forecast;

import android.widget.RemoteViews;

import com.weather.forecast.DeskWidget.UpdateService;

//============= 刷新月历信息线程 ================
class CalendarRefreshRunnable implements Runnable {
	UpdateService updateService;
	
	CalendarRefreshRunnable(UpdateService updateService) {
		this.updateService = updateService;
	}
	
	public void run() {
		updateService.saveCurrentCalendarInformation();
		RemoteViews rv = new RemoteViews(updateService.getPackageName(), R.layout.desklayout);
		updateService.updateChinaDate(rv);
		updateService.updateGanzhi(rv);
	}
}
