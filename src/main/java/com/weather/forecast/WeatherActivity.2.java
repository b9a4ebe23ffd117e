package com.weather.forecast;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Activity holding the forecast, almanac and sign screens. Its fields are public and written by
 * the listeners, tasks and runnables below, so a value set in one handler is visible to all the
 * others.
 */
public class WeatherActivity extends Activity {
	 
	public String afterDayWebInfo;
	public String[] cities;
	public TextView cityNameOfFiveday;
	public TextView date1;
	public TextView date2;
	public TextView date3;
	public TextView date4;
	public TextView date5;
	public int day;
	public ImageView day1Img;
	public ImageView day2Img;
	public ImageView day3Img;
	public ImageView day4Img;
	public ImageView day5Img;
	public TempretureBoard fiveDayTempretureBoard;
	public FivedayTemsInterpreter fti;
	public int[] ids;
	public int month;
	public ImageView night1Img;
	public ImageView night2Img;
	public ImageView night3Img;
	public ImageView night4Img;
	public ImageView night5Img;
	public ImageButton signSearchButton;
	public String todayWebInfo;
	public String tomorrowWebInfo;
	public TextView weather_day1_detail1;
	public TextView weather_day1_detail2;
	public ImageView weather_day1_image;
	public TextView weather_day2_detail1;
	public TextView weather_day2_detail2;
	public ImageView weather_day2_image;
	public TextView weather_day3_detail1;
	public TextView weather_day3_detail2;
	public ImageView weather_day3_image;
	public TextView weather_day4_detail1;
	public TextView weather_day4_detail2;
	public ImageView weather_day4_image;
	public TextView weekday1;
	public TextView weekday2;
	public TextView weekday3;
	public TextView weekday4;
	public TextView weekday5;
	public int yearNow;
	public int currentCityId = 0;
	/**
	 * Sent unchanged as the cid query value when no other sign has been chosen.
	 */
	public int signId = 4;
	public LinearLayout signInfoLayout = null;
	public LinearLayout detailInfoLayout = null;
	public ScrollLayout scrolllayout = null;
	
	
	class CalendarAsyncTask extends AsyncTask<String, Integer, String>{  
	        
	        @Override  
	        protected String doInBackground(String... params) {  
		       // str stays null unless both the read and the lowercasing succeed. An empty
		       // response makes readLine return null, toLowerCase then throws, and null is what
		       // reaches onPostExecute.
		       String str = null;
		       try{
		    	   URL url = new URL(params[0]);
			  	   URLConnection conn = url.openConnection();
			       InputStreamReader isr = new InputStreamReader(conn.getInputStream());
			       BufferedReader rd = new BufferedReader(isr);
		    	   // Only the first line of the response is kept. Anything after the first line
		    	   // break is ignored.
		    	   str = rd.readLine();
		    	   
		    	   str = str.toLowerCase();	
		       }
		       catch(Exception e){}
		         
		        return str;   
	       }  
	  
	        @Override  
	        protected void onPostExecute(String result) {  
	        	// onPostExecute runs on the UI thread, so the stored result and the follow-up call
	        	// may touch views. The result may be null.
	        	calendarReturnContent = result;
	        	getCalendarDataByRunnable();
	        } 
	}
	
	/**
	 * Same fetch logic as CalendarAsyncTask. Only the field it stores into and the follow-up call
	 * differ.
	 */
	class SignAsyncTask extends AsyncTask<String, Integer, String>{  
       
        @Override  
        protected String doInBackground(String... params) {  
	       String str = null;
	       try{
	    	   URL url = new URL(params[0]);
		  	   URLConnection conn = url.openConnection();
		       InputStreamReader isr = new InputStreamReader(conn.getInputStream());
		       BufferedReader rd = new BufferedReader(isr);
	    	   str = rd.readLine();
	    	   
	    	   str = str.toLowerCase();	
	       }
	       catch(Exception e){}
	         
	        return str;   
       }  
  
        @Override  
        protected void onPostExecute(String result) {  
        	signReturnContent = result;
        	getSignDataByRunnable();
        } 
	}
	
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		 @Override
	     public void onDateSet(DatePicker view, int year, int monthOfYear,
	               int dayOfMonth) {
	  
	          yearNow = year;
	          // DatePicker reports months from 0, so January arrives as 0 and is stored as 1.
	          // getMonth() on the button path must use the same 1-based range, or the two request
	          // URLs disagree.
	          month = monthOfYear + 1;
	          day = dayOfMonth;
	          
	          Utility.showInfo(WeatherActivity.this, "正在更新黄历数据...", Toast.LENGTH_SHORT);
	          CalendarAsyncTask caat = new CalendarAsyncTask();  
	          // The d value is the year followed directly by toNormalStr(month) and
	          // toNormalStr(day), with no separator between the parts.
	          caat.execute("http://wap.etwap.cn/xml/almanac_new.jsp?d=" 
	        		  + Integer.toString(yearNow) + toNormalStr(month) + toNormalStr(day));
	      }
	};
	
	
	View.OnClickListener calendarUpdateButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		     // Connectivity is checked before starting a request. When the network is down, only a
		     // toast is shown and the stored date is left unchanged.
		     boolean networkActive = Utility.isNetworkAvailable(WeatherActivity.this);
	         if(networkActive){
	        	 Utility.showInfo(WeatherActivity.this, "正在更新黄历数据...", Toast.LENGTH_SHORT);
	        	 // This path always requests today's date. It overwrites any date picked earlier,
	        	 // so a later refresh does not repeat that picked date.
	        	 yearNow = getYear();
	        	 month = getMonth();
	        	 day = getDay();
	        	 CalendarAsyncTask caat = new CalendarAsyncTask();  
	        	 caat.execute("http://wap.etwap.cn/xml/almanac_new.jsp?d=" + 
	        			 Integer.toString(yearNow) + toNormalStr(month) + toNormalStr(day));
	         }
	         else{	       
	              Utility.showInfo(WeatherActivity.this, "当前网络不可用！", Toast.LENGTH_SHORT);
	         }
				
		} 
	};
	
	View.OnClickListener signSearchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A plain tap is forwarded as a long click so the sign context menu opens on a single
			// touch.
			signSearchButton.performLongClick();
		}
	};
	
	View.OnCreateContextMenuListener signCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		

		@Override
		public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderIcon(android.R.drawable.ic_menu_gallery);
		    menu.setHeaderTitle("更换星座");  
		       
		    // menu item ids start at 11
		    for (int i = 0; i < signs.length; i++) {  
		    	// The id and order of each item are its signs index plus 11, e.g. signs[3] gets id
		    	// 14. The selection handler must subtract 11 to get back the index.
		    	menu.add(0, i + 11, i + 11, signs[i]);  
		    }     
		}
	};
	
	
	View.OnClickListener signUpdateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			boolean networkActive = Utility.isNetworkAvailable(WeatherActivity.this);
	        if (networkActive) {
	              Utility.showInfo(WeatherActivity.this, "正在更新星座数据...", Toast.LENGTH_SHORT);
	              SignAsyncTask caat = new SignAsyncTask();
	              // cid carries signId as a plain decimal number.
	              caat.execute("http://etwap.cn/xml/constell.jsp?cid=" + Integer.toString(signId));
	        }
	         else {         	        	      
	              Utility.showInfo(WeatherActivity.this, "当前网络不可用！", Toast.LENGTH_SHORT);
	        }
			
		} 
	};
	
	
	View.OnClickListener signDetailClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		// Both branches do the same swap. They differ only in whether the layouts still have to be
		// looked up on the first click; after that the found views are reused.
		if(signInfoLayout == null)
		{
			signInfoLayout =(LinearLayout)findViewById(R.id.signInfoLayout);
			// 4 is View.INVISIBLE, which hides the layout but keeps its space, and 0 is
			// View.VISIBLE. The two panels swap in place without the page changing size.
			signInfoLayout.setVisibility(4);
			if(detailInfoLayout == null){
			     detailInfoLayout =(LinearLayout)findViewById(R.id.detailInfoLayout);
			     detailInfoLayout.setVisibility(0);
			}
			else{
				detailInfoLayout.setVisibility(0);
			}
			scrolllayout.updateCache(2); 
		}
		else{
			signInfoLayout.setVisibility(4);
			if(detailInfoLayout == null){
				detailInfoLayout =(LinearLayout)findViewById(R.id.detailInfoLayout);
				detailInfoLayout.setVisibility(0);
			}
			else
				detailInfoLayout.setVisibility(0);
			scrolllayout.updateCache(2);
		}
		
		
		} 
	};
	
	View.OnClickListener signGobackClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		// Mirror of signDetailClickListener: hides the detail panel and shows the sign panel
		// again.
		if(detailInfoLayout == null){
			detailInfoLayout =(LinearLayout)findViewById(R.id.detailInfoLayout);
			detailInfoLayout.setVisibility(4);
			if(signInfoLayout == null){
			    signInfoLayout =(LinearLayout)findViewById(R.id.signInfoLayout);
			    signInfoLayout.setVisibility(0);
			}
			else{
				signInfoLayout.setVisibility(0);
			}
			scrolllayout.updateCache(2); 
			
		}
		else{
			detailInfoLayout.setVisibility(4);
			if(signInfoLayout == null){
				signInfoLayout =(LinearLayout)findViewById(R.id.signInfoLayout);
				signInfoLayout.setVisibility(0);
			}
			else
				signInfoLayout.setVisibility(0);
			scrolllayout.updateCache(2);
		}
		
		} 
	};
	
	
	/**
	 * 获取并保存天气信息，刷新显示
	 */
	Runnable mRunnable1 = new Runnable(){  
		@Override  
		public void run() {
			// The order matters. All three days are fetched before saving, and loading reads back
			// by the same currentCityId just saved.
			try{
				todayWebInfo = getTodayInfo();
				tomorrowWebInfo = getTomorrowInfo();
				afterDayWebInfo = getAfterDayInfo();
				saveWeatherInformation(currentCityId);
				loadWeatherInformation(currentCityId);
				scrolllayout.reMeasure();
				// Home-screen widgets follow city index 0 only. Refreshing any other city leaves
				// them unchanged.
				if(currentCityId == 0){
					updateWidgetCityName();
					updateWidgetWeather();
				    updateWidgetImage(getWeatherConditionToday());
				}
				    
				scrolllayout.updateCache(0);           
				Utility.showInfo(WeatherActivity.this, "更新天气数据成功！", Toast.LENGTH_SHORT); 
			}
			catch(Exception e){
				// Any exception ends the refresh silently. Fields already assigned keep their new
				// values, but later steps and the success toast are skipped.
				return;
			}
			
		} 
    };    
	
    /**
     * 更新五天天气信息显示
     */
    Runnable fivedayRunnable = new Runnable(){  
        // Reads everything from fti, which must already be filled. Because it changes views, it
        // must run on the UI thread.
        @Override  
		public void run() {
        		            //更新四天信息显示
            		        int resIdDay1 = getWeatherImageResId(fti.getConditionDay1());
            	            weather_day1_image.setImageResource(resIdDay1);
            	
            	            int resIdDay2 = getWeatherImageResId(fti.getConditionDay2());
            	            weather_day2_image.setImageResource(resIdDay2);

            	            int resIdDay3 = getWeatherImageResId(fti.getConditionDay3());
            	            weather_day3_image.setImageResource(resIdDay3);
                     	
            	            int resIdDay4 = getWeatherImageResId(fti.getConditionDay4());
            	            weather_day4_image.setImageResource(resIdDay4);
                         	
            	            // Each line shows the low before the high: a night of 12 and a day of
            	            // 20 give "12℃~20℃".
            	            weather_day1_detail1.setText(fti.getDate1() + " " + fti.getWeekday1() + "\n"
      		                       + fti.getTempretureNight1() + "℃~" + fti.getTempretureDay1() + "℃");
            	            
            	            weather_day2_detail1.setText(fti.getDate2() + " " + fti.getWeekday2() + "\n"
                                   + fti.getTempretureNight2() + "℃~" + fti.getTempretureDay2() + "℃");
        	             
            	            weather_day3_detail1.setText(fti.getDate3() + " " + fti.getWeekday3() + "\n"
                                    + fti.getTempretureNight3() + "℃~" + fti.getTempretureDay3() + "℃");
        	             
            	            weather_day4_detail1.setText(fti.getDate4() + " " + fti.getWeekday4() + "\n"
                                    + fti.getTempretureNight4() + "℃~" + fti.getTempretureDay4() + "℃");
        	            
                        
            	            weather_day1_detail2.setText(fti.getConditionDay1() + "\n" + fti.getWindTypeDay1());
        	            
            	            weather_day2_detail2.setText(fti.getConditionDay2() + "\n" + fti.getWindTypeDay2());
        	           
            	            weather_day3_detail2.setText(fti.getConditionDay3() + "\n" + fti.getWindTypeDay3());
        	           
            	            weather_day4_detail2.setText(fti.getConditionDay4() + "\n" + fti.getWindTypeDay4());
        	            
            	            //数据持久化
            	            saveFiveday(ids[currentCityId]);
            	            
            	            cityNameOfFiveday.setText(cities[currentCityId]);   
        	
        	//更新五天和实时气温信息显示
            	            String rtt = fti.getRTTempreture();
            	            setRTTempreture("实时温度" + rtt);
                         	
            	            String date1 = fti.getDate1();
            	            WeatherActivity.this.date1.setText(date1);
        	             
            	            String date2 = fti.getDate2();
            	            WeatherActivity.this.date2.setText(date2);
        	             
            	            String date3 = fti.getDate3();
            	            WeatherActivity.this.date3.setText(date3);
        	             
            	            String date4 = fti.getDate4();
            	            WeatherActivity.this.date4.setText(date4);
        	             
            	            String date5 = fti.getDate5();
            	            WeatherActivity.this.date5.setText(date5);
                        
            	            String conditionDay1 = fti.getConditionDay1();
            	            int resId1 = getWeatherImageResId(conditionDay1);
            	            day1Img.setImageResource(resId1);

            	            String conditionDay2 = fti.getConditionDay2();
            	            int resId2 = getWeatherImageResId(conditionDay2);
            	            day2Img.setImageResource(resId2);  
        	            
            	            String conditionDay3 = fti.getConditionDay3();
            	            int resId3 = getWeatherImageResId(conditionDay3);
            	            day3Img.setImageResource(resId3);
        	             
            	            String conditionDay4 = fti.getConditionDay4();
            	            int resId4 = getWeatherImageResId(conditionDay4);
            	            day4Img.setImageResource(resId4);
        	             
            	            String conditionDay5 = fti.getConditionDay5();
            	            int resId5 = getWeatherImageResId(conditionDay5);
            	            day5Img.setImageResource(resId5);
                     	
            	            // Board slots 1 to 5 take the day temperatures for days 1 to 5. Slots
            	            // 6 to 10 take the night temperatures in the same order, e.g. night 3
            	            // goes to setTempreture8.
            	            int tempDay1 = fti.getTempretureDay1();
            	            fiveDayTempretureBoard.setTempreture1(tempDay1);
       	             
            	            int temDay2 = fti.getTempretureDay2();
            	            fiveDayTempretureBoard.setTempreture2(temDay2);
        	             
            	            int temDay3 = fti.getTempretureDay3();
            	            fiveDayTempretureBoard.setTempreture3(temDay3);
        	             
           	                int temDay4 = fti.getTempretureDay4();
            	            fiveDayTempretureBoard.setTempreture4(temDay4);
        	             
            	            int temDay5 = fti.getTempretureDay5();
            	            fiveDayTempretureBoard.setTempreture5(temDay5);
                        
            	            int temNight1 = fti.getTempretureNight1();
            	            fiveDayTempretureBoard.setTempreture6(temNight1);
       	             
            	            int temNight2 = fti.getTempretureNight2();
            	            fiveDayTempretureBoard.setTempreture7(temNight2);
        	             
            	   	        int temNight3 = fti.getTempretureNight3();
            	            fiveDayTempretureBoard.setTempreture8(temNight3);
        	             
                            int temNight4 = fti.getTempretureNight4();
            	            fiveDayTempretureBoard.setTempreture9(temNight4);
        	             
            	            int temNight5 = fti.getTempretureNight5();
            	            fiveDayTempretureBoard.setTempreture10(temNight5);
                        
            	            String weekday1 = fti.getWeekday1();
            	            WeatherActivity.this.weekday1.setText(weekday1);
       	             
            	            String weekday2 = fti.getWeekday2();
            	            WeatherActivity.this.weekday2.setText(weekday2);
        	             
            	            String weekday3 = fti.getWeekday3();
            	            WeatherActivity.this.weekday3.setText(weekday3);
        	             
            	            String weekday4 = fti.getWeekday4();
            	            WeatherActivity.this.weekday4.setText(weekday4);
        	             
            	            String weekday5 = fti.getWeekday5();
            	            WeatherActivity.this.weekday5.setText(weekday5);
                        
            	            String conditionNight1 = fti.getConditionNight1();
            	            // Night icons use the separate night lookup. Day icons above use
            	            // getWeatherImageResId.
            	            int resId6 = getNightWeatherImageResId(conditionNight1);
            	            night1Img.setImageResource(resId6);
                         	
            	            String conditionNight2 = fti.getConditionNight2();
            	            int resId7 = getNightWeatherImageResId(conditionNight2);
            	            night2Img.setImageResource(resId7);
                         	
            	            String conditionNight3 = fti.getConditionNight3();
            	            int resId8 = getNightWeatherImageResId(conditionNight3);
            	            night3Img.setImageResource(resId8);
                         	
            	            String conditionNight4 = fti.getConditionNight4();
            	            int resId9 = getNightWeatherImageResId(conditionNight4);
            	            night4Img.setImageResource(resId9);
        	             
            	            String conditionNight5 = fti.getConditionNight5();
            	            int resId10 = getNightWeatherImageResId(conditionNight5);
            	            night5Img.setImageResource(resId10);
                      	                   	
            	            // This must run after all ten temperature setters and before
            	            // invalidate, or the redraw uses stale values.
            	            fiveDayTempretureBoard.updateDrawingDate();
        
                            fiveDayTempretureBoard.invalidate();
        	             
                            // Remeasure after all text and images change, then refresh caches 0
                            // and 1.
                            scrolllayout.reMeasure();
                            scrolllayout.updateCache(0);
    	                    scrolllayout.updateCache(1);
        } 
	 };
    
}
