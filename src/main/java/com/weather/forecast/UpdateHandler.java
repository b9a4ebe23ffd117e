/*
 * Handles each UPDATE message by rebuilding the desk widget. It splits the current time into four
 * digits in 12- or 24-hour form, then refreshes the date, weather text, Chinese date, ganzhi,
 * weather image and buttons on a new RemoteViews. Next it makes sure the city list is loaded. With
 * at least one city, it shows the current city's name and may start network fetches, either when
 * the auto-update counter reaches updateDuration or when updateNow is set. With no city, it resets
 * the counter and shows a placeholder name.
 */
package com.weather.forecast;

import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.weather.forecast.DeskWidget.UpdateService;
import com.weather.forecast.DeskWidget.UpdateService.CalendarAsyncTask;
import com.weather.forecast.DeskWidget.UpdateService.GetFivedayTempreturesAsyncTask;
import com.weather.forecast.DeskWidget.UpdateService.MyAsyncTask;
import com.weather.forecast.DeskWidget.UpdateService.SignAsyncTask;

import java.util.Calendar;
import java.util.Locale;

	//============= 定时刷新表面线程 ====================
	class UpdateHandler extends Handler {
		UpdateService updateService;
		
		UpdateHandler(UpdateService updateService) {
			this.updateService = updateService;
		}
		
		/**
		 * Only UpdateService.UPDATE is handled. Any other message reaches only super.
		 */
		public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch(msg.what){      
	        	// periodic refresh message
	        	case UpdateService.UPDATE: 
	        		updateService.keepServiceAwake();
	        		RemoteViews rv = new RemoteViews(updateService.getPackageName(), R.layout.desklayout);
	    			Calendar calendar = Calendar.getInstance(Locale.CHINA);
	    			// The result is written back to isFormat_24 below, so the next message passes
	    			// the latest setting.
	    			boolean isFormat24 = Utility.isHourFormat_24(DeskWidget.myContext, updateService.isFormat_24);
	    			int hour1, hour2, min1, min2;
	    			int hourTemp = calendar.get(Calendar.HOUR_OF_DAY);
	    			if (isFormat24) {
	    				// Splits the hour into tens and ones digits: 15 gives hour1 1 and hour2 5.
	    				hour2 = hourTemp % 10;
	    				hour1 = (hourTemp - hour2) / 10;
	    				updateService.isFormat_24 = true;
	    			}
	    			else {
	    				// In 12-hour form, 15 becomes 3 and gives digits 0 and 3, while 0 gives 0
	    				// and 0; noon is handled apart because 12 % 12 would be 0.
	    				if (hourTemp != 12){
		    				hourTemp %= 12;
		    				hour2 = hourTemp % 10;
		    				hour1 = (hourTemp - hour2) / 10;
		    			}
		    			else {
		    				hour1 = 1;
		    				hour2 = 2;
		    			}
	    				updateService.isFormat_24 = false;
	    			}
	    			int minTemp = calendar.get(Calendar.MINUTE);
	    			// Minute digits are split the same way: 7 gives min1 0 and min2 7.
	    			min2 = minTemp % 10;
	    			min1 = (minTemp - min2) / 10;
	    			updateService.updateTimeUnconditional(rv, hour1, hour2, min1, min2);
	    			updateService.updateDate(rv, updateService.getYear(), updateService.getMonth(), updateService.getDay());
	    			//Load Weather Information 
	    			updateService.updateWeatherInfo(rv, updateService.getWeatherInfo());
	    			//Load China Culture Date
	    			updateService.updateChinaDate(rv);
	    			//Load Ganzhi
	    			updateService.updateGanzhi(rv);
	    			
	    			//Update Weather ImageView
	    			updateService.updateWeatherImageView(rv, updateService.getWeatherImageResId());
	    			
	    			//Update buttons
	    			updateService.updateButton( rv); 
	    			
	    			//---- Reload cities if requested ---- 
	    	        if (UpdateService.reload_cities_now == true) {
	    	        	updateService.loadCities();
	    	        	UpdateService.reload_cities_now = false;
	    	        }
	    	    	// A zero city count triggers another load, and the next check sees the count
	    	    	// after that load.
	    	    	if (UpdateService.citiesNo == 0)
	    	    		updateService.loadCities();
	    	    	if (UpdateService.citiesNo != 0) {
	    	    		// cities is reloaded when null before it is indexed; currentCityId must be
	    	    		// a valid index into both cities and ids.
	    	    		if (updateService.cities == null) {
	    	    			updateService.loadCities();
	    	    		}
	    				updateService.updateCityName(rv, updateService.cities[UpdateService.currentCityId]);	
	    	    		
	    				//--------------- auto update ------------
	    				updateService.loadUpdateSetting();
	    				if (UpdateService.isAutoUpdate) {
	    					// Adds 3000 for each UPDATE message handled, and when the sum reaches
	    					// updateDuration it resets and tries a fetch; with updateDuration 9000
	    					// the fetch starts on the third message.
	    					UpdateService.totalRunningTime += 3000;				
	    					if(UpdateService.totalRunningTime >= UpdateService.updateDuration) {
	    						UpdateService.totalRunningTime = 0;
	    					
	    						boolean isNetworkAvailable = updateService.isNetworkAvailable();
	    						if (isNetworkAvailable) {
	    							// Do Weather Updating
	    							MyAsyncTask myAsyncTask = updateService.new MyAsyncTask();
	    							myAsyncTask.execute("http://forecast-data.example/xml/weather_and.jsp?cid="
	    									+ Integer.toString(updateService.ids[UpdateService.currentCityId]));
	    					
	    							if (UpdateService.updateTogether) {	    								
	    								CalendarAsyncTask calendarAsyncTask = updateService.new CalendarAsyncTask();
	    								int yearNow = updateService.getYear();
	    								int monthNow = updateService.getMonth();
	    								int dayNow = updateService.getDay(); 
	    								// The date parameter is the year followed by the month and
	    								// the day, each passed through toNormalStr.
	    								calendarAsyncTask.execute("http://wap.forecast-data.example/xml/almanac_new.jsp?d="
	    										+ Integer.toString(yearNow)
	    										+ updateService.toNormalStr(monthNow) 
	    										+ updateService.toNormalStr(dayNow));
	    								
	    								SignAsyncTask signAsyncTask = updateService.new SignAsyncTask();
	    								int signId = updateService.getSignId();
	    								signAsyncTask.execute("http://forecast-data.example/xml/constell.jsp?cid=" + Integer.toString(signId));
	    							}
	    						}
	    						else {
	    							// The counter was already reset, so without network the next
	    							// attempt waits a full updateDuration.
	    							DeskWidget.showInfo("当前网络不可用，自动更新失败！", Toast.LENGTH_LONG);	    							
	    						}
	    					}	
	    				} 
	    				
	    				//--------------- now update ---------------
	    				if (UpdateService.updateNow) {
	    					// The flag is cleared and the counter restarted before fetching, so a
	    					// manual update runs once and pushes the next automatic one back by a
	    					// full period.
	    					UpdateService.updateNow = false;
	    					UpdateService.totalRunningTime = 0;
	    					
	    					boolean isNetworkAvailable = updateService.isNetworkAvailable();
							if (isNetworkAvailable) {
								MyAsyncTask myAsyncTask = updateService.new MyAsyncTask();
								myAsyncTask.execute("http://forecast-data.example/xml/weather_and.jsp?cid="
										+ Integer.toString(updateService.ids[UpdateService.currentCityId]));
								
								// Unlike the automatic path, a manual update also starts the
								// five-day temperature fetch.
								GetFivedayTempreturesAsyncTask gftAsyncTask = updateService.new GetFivedayTempreturesAsyncTask();
								gftAsyncTask.execute("http://forecast-data.example/xml/weather/weather_and.jsp?cid="
										+ Integer.toString(updateService.ids[UpdateService.currentCityId]));
								
								if (UpdateService.updateTogether) {
		    						
		    						CalendarAsyncTask calendarAsyncTask = updateService.new CalendarAsyncTask();
		    						int yearNow = updateService.getYear();
		    						int monthNow = updateService.getMonth();
		    						int dayNow = updateService.getDay(); 
		    						calendarAsyncTask.execute("http://wap.forecast-data.example/xml/almanac_new.jsp?d="
		    								+ Integer.toString(yearNow)
		    								+ updateService.toNormalStr(monthNow)
		    								+ updateService.toNormalStr(dayNow));
		    						
		    						SignAsyncTask signAsyncTask = updateService.new SignAsyncTask();
		    						int signId = updateService.getSignId();
		    						signAsyncTask.execute("http://forecast-data.example/xml/constell.jsp?cid=" + Integer.toString(signId));
		    					}
							}	
							else {
								DeskWidget.showInfo("当前网络不可用！", Toast.LENGTH_LONG);
							}
	    				}
	    			} else {
	    				// No city was loaded: the counter resets, another load is tried, and the
	    				// widget gets a placeholder city name and empty weather text.
	    				UpdateService.totalRunningTime = 0;
	    				updateService.loadCities();
	    				updateService.updateCityName(rv, "未设置城市");
	    				updateService.updateWeatherInfo(rv, "");
	    			}
	    			break;
	    		}
	        }
	}
