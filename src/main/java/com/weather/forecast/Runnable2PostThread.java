/*
 * Thread whose only work is to post the service's runnable2 to mHandler, so runnable2 runs on the
 * handler's thread.
 */
package com.weather.forecast;

import com.weather.forecast.DeskWidget.UpdateService;

//============= runnable 2 线程 ================
class Runnable2PostThread extends Thread {
	UpdateService updateService;
		
	Runnable2PostThread(UpdateService updateService) {
		this.updateService = updateService;
	}
	
	public void run() {		
		updateService.mHandler.post(updateService.runnable2);
	}

}
