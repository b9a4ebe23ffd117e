/*
 * Timer task whose run sends an UPDATE message to the service's handler, moving the refresh from
 * the timer thread to the handler's thread.
 */
package com.weather.forecast;

import com.weather.forecast.DeskWidget.UpdateService;

import java.util.TimerTask;

	//========自定义定时器任务 定时更新线程=========
	class ScheduledUpdateTask extends TimerTask {
		UpdateService updateService;
		
		ScheduledUpdateTask(UpdateService updateService) {
			this.updateService = updateService;		
		}
		public void run() {
			updateService.mHandler.sendEmptyMessage(UpdateService.UPDATE);
		}
	}
