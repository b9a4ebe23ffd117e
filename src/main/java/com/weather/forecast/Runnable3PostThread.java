/*
 * Thread whose only work is to post the service's runnable3 to mHandler, so runnable3 runs on the
 * handler's thread.
 */
package com.weather.forecast;

import com.weather.forecast.DeskWidget.UpdateService;

//============= runnable 3 线程 ================
class Runnable3PostThread extends Thread {
	UpdateService updateService;
	
	Runnable3PostThread(UpdateService updateService) {
		this.updateService = updateService;
	}
	
	public void run() {		
		updateService.mHandler.post(updateService.runnable3);
	}

}
