/*
 * Thread whose only work is to post the service's runnable1 to mHandler, so runnable1 runs on the
 * handler's thread.
 */
package com.weather.forecast;

import com.weather.forecast.DeskWidget.UpdateService;

//============= runnable 1 线程 ================
class Runnable1PostThread extends Thread {
	UpdateService updateService;
	
	Runnable1PostThread(UpdateService updateService) {
		this.updateService = updateService;
	}
	
	public void run() {		
		updateService.mHandler.post(updateService.runnable1);
	}

}
