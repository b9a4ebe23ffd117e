package com.weather.forecast;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import java.util.Calendar;
import java.util.Locale;

public class WeatherActivity extends Activity {

	 /**
	  * month is 1-based, as returned by getMonth.
	  */
	 public int  yearNow,month,day;//当前的年月日
	 
    /**
     * Raw calendar response that the key="value" getters below parse. It may be null until
     * something assigns it.
     */
    public String calendarReturnContent;//当日日历返回结果
    
    /**
     * Raw fortune response parsed by getTodaySignContent and getTomorrowSignContent.
     */
    public String signReturnContent;//签文返回结果


	/*五日国内天气*/
	 public ImageView day1Img;
	 public ImageView night1Img;
	 
     public ImageView day2Img;
	 public ImageView night2Img;

	 public ImageView day3Img;
	 public ImageView night3Img;

	 public ImageView day4Img;
	 public ImageView night4Img;

	 public ImageView day5Img;
	 public ImageView night5Img;
      

	/**
	 * Holds five day temperatures and five night temperatures, filled by loadFiveday.
	 */
	public TempretureBoard fiveDayTempretureBoard;
	
	/*五日国内天气*/
	
	
	/*五日国外天气*/
	
	 public ImageView weather_day1_image;
	 
	 public TextView weather_day1_detail1;
	 
	 public TextView weather_day1_detail2;
	 
	 
	 public ImageView weather_day2_image;
	
	 public TextView weather_day2_detail1;
	 
	 public TextView weather_day2_detail2;
	 
	 
	 public ImageView weather_day3_image;
		
	 public TextView weather_day3_detail1;
	 
	 public TextView weather_day3_detail2;
	 
	 
	 public ImageView weather_day4_image;
		
	 public TextView weather_day4_detail1;
	 
	 public TextView weather_day4_detail2;
	
	
	
	 public TextView cityNameOfFiveday;
	
	 public TextView realTimeTempreture;
	
	 public TextView date1,date2,date3,date4,date5;
		
	 public TextView weekday1,weekday2,weekday3,weekday4,weekday5;
	
	/*五日国外天气*/
	
	/*日历开始*/
	
	 public EditText calendarDetailView;
	
	 public TextView dateInfoView,dateInfoView1,forbiddenView,shouldView;
		
	/*日历结束*/

	private Handler mHandler;
	
	
	//五日天气根据保存信息更新
	public void loadFiveday(int cityId) {
		// The file name and every key carry the city id. For cityId 101 the file is "fiveday101"
		// and the day 1 key is "conditionday1101".
		SharedPreferences sp = getSharedPreferences("fiveday"+Integer.toString(cityId), Context.MODE_PRIVATE);
				
		String conditionday1 = sp.getString("conditionday1"+Integer.toString(cityId), "晴"); 
		int resId1 = this.getWeatherImageResId(conditionday1);
		weather_day1_image.setImageResource(resId1);
		// Builds "date weekday\nlow℃~high℃" with the night value first. Night 12 and day 20 give
		// "12℃~20℃". A missing temperature falls back to 20.
		weather_day1_detail1.setText(sp.getString("date1"+Integer.toString(cityId), " ")+" "+sp.getString("weekday1"+Integer.toString(cityId), " ")+"\n"+
					sp.getInt("tempreturenight1"+Integer.toString(cityId), 20)+"℃~"+sp.getInt("tempretureday1"+Integer.toString(cityId), 20)+"℃"); 
		weather_day1_detail2.setText(sp.getString("conditionday1"+Integer.toString(cityId), " ") +"\n"+sp.getString("windtype1"+Integer.toString(cityId), " ")); 
				
		String conditionday2 = sp.getString("conditionday2"+Integer.toString(cityId), "晴"); 
		int resId2 = this.getWeatherImageResId(conditionday2);
		weather_day2_image.setImageResource(resId2);
		weather_day2_detail1.setText(sp.getString("date2"+Integer.toString(cityId), " ")+" "+sp.getString("weekday2"+Integer.toString(cityId), " ")+"\n"+
					sp.getInt("tempreturenight2"+Integer.toString(cityId), 20)+"℃~"+sp.getInt("tempretureday2"+Integer.toString(cityId), 20)+"℃"); 
		weather_day2_detail2.setText(sp.getString("conditionday2"+Integer.toString(cityId), " ") +"\n"+sp.getString("windtype2"+Integer.toString(cityId), " ")); 
				
		String conditionday3 = sp.getString("conditionday3"+Integer.toString(cityId), "晴"); 
		int resId3 = this.getWeatherImageResId(conditionday3);
		weather_day3_image.setImageResource(resId3);
		weather_day3_detail1.setText(sp.getString("date3"+Integer.toString(cityId), " ")+" "+sp.getString("weekday3"+Integer.toString(cityId), " ")+"\n"+
					sp.getInt("tempreturenight3"+Integer.toString(cityId), 20)+"℃~"+sp.getInt("tempretureday3"+Integer.toString(cityId), 20)+"℃"); 
		weather_day3_detail2.setText(sp.getString("conditionday3"+Integer.toString(cityId), " ") +"\n"+sp.getString("windtype3"+Integer.toString(cityId), " ")); 

		
		// The detailed list has only four rows, so day 5 shows only in the date, icon, weekday and
		// temperature-board views below.
		String conditionday4 = sp.getString("conditionday4"+Integer.toString(cityId), "晴"); 
		int resId4 = this.getWeatherImageResId(conditionday4);
		weather_day4_image.setImageResource(resId4);
		weather_day4_detail1.setText(sp.getString("date4"+Integer.toString(cityId), " ")+" "+sp.getString("weekday4"+Integer.toString(cityId), " ")+"\n"+
					sp.getInt("tempreturenight4"+Integer.toString(cityId), 20)+"℃~"+sp.getInt("tempretureday4"+Integer.toString(cityId), 20)+"℃"); 
		weather_day4_detail2.setText(sp.getString("conditionday4"+Integer.toString(cityId), " ") +"\n"+sp.getString("windtype4"+Integer.toString(cityId), " ")); 
				

		// Falls back to 无城市 when nothing has been saved for this city.
		cityNameOfFiveday.setText(sp.getString("cityname"+Integer.toString(cityId), "无城市"));
				
		realTimeTempreture.setText("实时温度"+sp.getString("realtimetemp"+Integer.toString(cityId), "无数据"));		

		date1.setText(sp.getString("date1"+Integer.toString(cityId), "无数据"));
		date2.setText(sp.getString("date2"+Integer.toString(cityId), "无数据"));
		date3.setText(sp.getString("date3"+Integer.toString(cityId), "无数据"));
		date4.setText(sp.getString("date4"+Integer.toString(cityId), "无数据"));
		date5.setText(sp.getString("date5"+Integer.toString(cityId), "无数据"));
		
	
		// Condition strings are read again for the top image row. Days 1 to 5 use the same keys as
		// the list rows above.
		String conditionday1_ = sp.getString("conditionday1"+Integer.toString(cityId), "晴"); 
		int resId1_ = this.getWeatherImageResId(conditionday1_);
		day1Img.setImageResource(resId1_);

		String conditionday2_ = sp.getString("conditionday2"+Integer.toString(cityId), "晴"); 
		int resId2_ = this.getWeatherImageResId(conditionday2_);
		day2Img.setImageResource(resId2_);

		String conditionday3_ = sp.getString("conditionday3"+Integer.toString(cityId), "晴"); 
		int resId3_ = this.getWeatherImageResId(conditionday3_);
		day3Img.setImageResource(resId3_);

		String conditionday4_ = sp.getString("conditionday4"+Integer.toString(cityId), "晴"); 
		int resId4_ = this.getWeatherImageResId(conditionday4_);
		day4Img.setImageResource(resId4_);

		String conditionday5_ = sp.getString("conditionday5"+Integer.toString(cityId), "晴"); 
		int resId5_ = this.getWeatherImageResId(conditionday5_);
		day5Img.setImageResource(resId5_);		
		
	        // Day values go to board slots 1 to 5 and night values to slots 6 to 10. The slot
	        // numbers decide where each value is drawn.
	        int temDay1 = sp.getInt("tempretureday1"+Integer.toString(cityId), 20);
	        fiveDayTempretureBoard.setTempreture1(temDay1);
	        
		int temDay2 = sp.getInt("tempretureday2"+Integer.toString(cityId), 20);
		fiveDayTempretureBoard.setTempreture2(temDay2);
			
		int temDay3 = sp.getInt("tempretureday3"+Integer.toString(cityId), 20);
		fiveDayTempretureBoard.setTempreture3(temDay3);
			
		int temDay4 = sp.getInt("tempretureday4"+Integer.toString(cityId), 20);
		fiveDayTempretureBoard.setTempreture4(temDay4);

		int temDay5 = sp.getInt("tempretureday5"+Integer.toString(cityId), 20);
		fiveDayTempretureBoard.setTempreture5(temDay5);
			

		int temNight1 = sp.getInt("tempreturenight1"+Integer.toString(cityId), 20);
		fiveDayTempretureBoard.setTempreture6(temNight1);
			
		int temNight2 = sp.getInt("tempreturenight2"+Integer.toString(cityId), 20);
		fiveDayTempretureBoard.setTempreture7(temNight2);

		int temNight3 = sp.getInt("tempreturenight3"+Integer.toString(cityId), 20);
		fiveDayTempretureBoard.setTempreture8(temNight3);
			
		int temNight4 = sp.getInt("tempreturenight4"+Integer.toString(cityId), 20);
		fiveDayTempretureBoard.setTempreture9(temNight4);
			

		int temNight5 = sp.getInt("tempreturenight5"+Integer.toString(cityId), 20);
		fiveDayTempretureBoard.setTempreture10(temNight5);
			
		// Called only after all ten setters and before invalidate(), so the redraw sees a complete
		// set of ten values.
		fiveDayTempretureBoard.updateDrawingDate();
		fiveDayTempretureBoard.invalidate();	
				

		weekday1.setText(sp.getString("weekday1"+Integer.toString(cityId), "无数据"));
		weekday2.setText(sp.getString("weekday2"+Integer.toString(cityId), "无数据"));
		weekday3.setText(sp.getString("weekday3"+Integer.toString(cityId), "无数据"));
		weekday4.setText(sp.getString("weekday4"+Integer.toString(cityId), "无数据"));
		weekday5.setText(sp.getString("weekday5"+Integer.toString(cityId), "无数据"));
		

		// Night icons go through getNightWeatherImageResId and day icons through
		// getWeatherImageResId, so one condition string can map to two different images.
		String conditionNight1 = sp.getString("conditionnight1"+Integer.toString(cityId), "晴"); 
		int resId6_ = this.getNightWeatherImageResId(conditionNight1);
		night1Img.setImageResource(resId6_);

		String conditionNight2 = sp.getString("conditionnight2"+Integer.toString(cityId), "晴"); 
		int resId7_ = this.getNightWeatherImageResId(conditionNight2);
		night2Img.setImageResource(resId7_);

		String conditionNight3 = sp.getString("conditionnight3"+Integer.toString(cityId), "晴"); 
		int resId8_ = this.getNightWeatherImageResId(conditionNight3);
		night3Img.setImageResource(resId8_);

		String conditionNight4 = sp.getString("conditionnight4"+Integer.toString(cityId), "晴"); 
		int resId9_ = this.getNightWeatherImageResId(conditionNight4);
		night4Img.setImageResource(resId9_);

		String conditionNight5 = sp.getString("conditionnight5"+Integer.toString(cityId), "晴"); 
		int resId10_ = this.getNightWeatherImageResId(conditionNight5);
		night5Img.setImageResource(resId10_);		

	}

	
	//获取系统当前的年份
	public int getYear() {
		// Calendar.getInstance(Locale) keeps the default time zone. The locale affects only week
		// rules, not the year returned.
		Calendar rightNow = Calendar.getInstance(Locale.CHINA);
		int  year = rightNow.get(Calendar.YEAR);
		
		return year;
	}
	
	//获取系统当前的月份
	public int getMonth() {
		Calendar rightNow = Calendar.getInstance(Locale.CHINA);
		// Calendar.MONTH counts from 0, so +1 gives 1 for January and 12 for December.
		int  month = rightNow.get(Calendar.MONTH) + 1;
		return month;
	}
	
	//获取系统当前的天
	public int getDay() {
		Calendar rightNow = Calendar.getInstance(Locale.CHINA);
		int  day = rightNow.get(Calendar.DAY_OF_MONTH);
				
		return day;
	}
	
	//设置日期页面的农历和星期信息
	public void setCalendarDateView(String dateStr) {
		dateInfoView.setText(dateStr);
	}

	//设置日期页面的天干地支信息
	public void setGanzhiView(String detail) {
		dateInfoView1.setText(detail);
	}	

	
	//设置日期页面的宜
	public void setSuitableView(String content) {
		shouldView.setText(content);
	}	

	//设置日期页面的忌
	public void setAvoidView(String content) {
		forbiddenView.setText(content);
	}	
	
	//设置日期页面的详细信息
	public void setCalendarDetailView(String content) {
		calendarDetailView.setText(content);
	}
	
	/*
	 * 从本地获取日历信息并更新界面
	 */
	public void loadCalendarHistoryInformation() {
		SharedPreferences sp = getSharedPreferences("calendar",Context.MODE_PRIVATE);
		// When nothing has been saved, the fields fall back to today's date from the system clock.
		// month is 1-based either way.
		yearNow = sp.getInt("year", getYear());
		month = sp.getInt("month",getMonth());
		day = sp.getInt("day", getDay());
		
		/*根据获取的日期加载日历内容*/
		setCalendarDateView(sp.getString("chinacalendar","无农历日期")+" "+sp.getString("week","无星期信息"));
		String ganzhi = sp.getString("ganzhi","无干支数据");
		setGanzhiView(ganzhi);
		        
		String suitable = sp.getString("suitable","无适宜事项数据");
		setSuitableView(suitable);
		        
		String avoid = sp.getString("avoid","无忌讳事项数据");
		setAvoidView(avoid);
		        
		String detail = sp.getString("detail","无详细数据");
		setCalendarDetailView(detail);
			
	}	
	
	//获取日历内的日期内容
	public String getCalendarDateToday() {
		String returnValue="";
		if (calendarReturnContent!=null) {
			// Every getter below takes the first occurrence of its key and returns the text
			// between the next two double quotes, so chinacalendar="X" yields X. When content is
			// null or the key is missing, this one and the week getter return an empty string,
			// while the others return 无数据.
			int indexOfChinaCalendarInformation = calendarReturnContent.indexOf("chinacalendar=");//用于获取农历信息
			if (indexOfChinaCalendarInformation!=-1) {
				int returnContentOfChinaCalendar = calendarReturnContent.indexOf("\"",indexOfChinaCalendarInformation)+1;                                                     
				int returnContentOfChinaCalendar1 = calendarReturnContent.indexOf("\"",returnContentOfChinaCalendar);
				returnValue = calendarReturnContent.substring(returnContentOfChinaCalendar,returnContentOfChinaCalendar1);
			}
		}
		return returnValue;
	}
	
	//获取日历内的星期内容
	public String getCalendarWeekOfDayToday() {
		String returnValue="";
		if (calendarReturnContent!=null) {
			int indexOfWeek = calendarReturnContent.indexOf("week=");//用于获取星期信息
			if (indexOfWeek!=-1) {
				int returncontentOfWeek = calendarReturnContent.indexOf("\"",indexOfWeek)+1;                                                     
				int returncontentOfWeek1 = calendarReturnContent.indexOf("\"",returncontentOfWeek);
				returnValue = calendarReturnContent.substring(returncontentOfWeek,returncontentOfWeek1);
			}
		}
		return returnValue;
	}
	
	//获取日历内的干支内容
	public String getCalendarGanzhiToday() {
		String returnValue="无数据";
		if (calendarReturnContent!=null) {
			int indexOfGanzhi = calendarReturnContent.indexOf("ganzhi=");//用于获取干支信息
			if (indexOfGanzhi!=-1) {
				int returnContentOfGanzhi = calendarReturnContent.indexOf("\"",indexOfGanzhi)+1;                                                     
				int returnContentOfGanzhi1 = calendarReturnContent.indexOf("\"",returnContentOfGanzhi);
				returnValue = calendarReturnContent.substring(returnContentOfGanzhi,returnContentOfGanzhi1);
			}
		}
		return returnValue;
	}
	
	//设置日历内的干支内容
	public void setCalendarGanzhiView(String detail) {
		dateInfoView1.setText(detail);
	}
	
	//获取日历内容  宜
	public String getSuitable() {
		String returnValue="无数据";
		if (calendarReturnContent!=null) {
			int indexOfSuitable = calendarReturnContent.indexOf("suitable=");//用于获取宜信息
			if (indexOfSuitable!=-1) {
				int returnContentOfSuitable = calendarReturnContent.indexOf("\"",indexOfSuitable)+1;                                                     
				int returnContentOfSuitable1 = calendarReturnContent.indexOf("\"",returnContentOfSuitable);
				returnValue = calendarReturnContent.substring(returnContentOfSuitable,returnContentOfSuitable1);

			}
		}

		return returnValue;
	}
	
	//获取日历内容  忌
	public String getAvoid() {
		String returnValue="无数据";
		if (calendarReturnContent!=null) {
			int indexOfAvoid = calendarReturnContent.indexOf("avoid=");//用于获取忌信息
			if (indexOfAvoid!=-1) {
				int returnContentOfAvoid = calendarReturnContent.indexOf("\"",indexOfAvoid)+1;                                                     
				int returnContentOfAvoid1 = calendarReturnContent.indexOf("\"",returnContentOfAvoid);
				returnValue = calendarReturnContent.substring(returnContentOfAvoid,returnContentOfAvoid1);
			}
		}
		// A blank or all-space avoid value becomes 无禁忌事宜, so a saved avoid entry is never empty.
		if (returnValue.trim().length()==0) {
			returnValue = "无禁忌事宜";
		}
		return returnValue;
	}
	
	//获取日历内容  auspic
	public String getAuspic() {
		String returnValue="无数据";
		if (calendarReturnContent!=null) {
			int indexOfAuspic = calendarReturnContent.indexOf("auspic=");
			if (indexOfAuspic!=-1) {
				int returnContentOfAuspic = calendarReturnContent.indexOf("\"",indexOfAuspic)+1;                                                     
				int returnContentOfAuspic1 = calendarReturnContent.indexOf("\"",returnContentOfAuspic);
				returnValue = calendarReturnContent.substring(returnContentOfAuspic,returnContentOfAuspic1);
			}
		}
		return returnValue;
	}
	
	//获取日历内容  inauspic
		public String getInauspic() {
			String returnValue="无数据";
			if (calendarReturnContent!=null) {
				int indexOfInauspic = calendarReturnContent.indexOf("inauspic=");
				if (indexOfInauspic!=-1) {
					int returnContentOfInauspic = calendarReturnContent.indexOf("\"",indexOfInauspic)+1;                                                     
					int returnContentOfInauspic1 = calendarReturnContent.indexOf("\"",returnContentOfInauspic);
					returnValue = calendarReturnContent.substring(returnContentOfInauspic,returnContentOfInauspic1);
				}
			}
			return returnValue;
		}
	
	//获取日历内容  胎神占方 
	public String getUrakata() {
		String returnValue="无数据";
		if (calendarReturnContent!=null) {
			int indexOfurakata= calendarReturnContent.indexOf("urakata=");//用于获取胎神信息
			if (indexOfurakata!=-1) {
				int returnContentOfurakata = calendarReturnContent.indexOf("\"",indexOfurakata)+1;                                                     
				int returnContentOfurakata1 = calendarReturnContent.indexOf("\"",returnContentOfurakata);
				returnValue = calendarReturnContent.substring(returnContentOfurakata,returnContentOfurakata1);
			}
		}
		return returnValue;
	}
	
	//获取日历内容  五行
	public String getFive() {
		String returnValue="无数据";
		if (calendarReturnContent!=null) {
			int indexOffive = calendarReturnContent.indexOf("five=");//用于获取五行信息
			if (indexOffive!=-1) {
				int returnContentOffive = calendarReturnContent.indexOf("\"",indexOffive)+1;                                                     
				int returnContentOffive1 = calendarReturnContent.indexOf("\"",returnContentOffive);
				returnValue = calendarReturnContent.substring(returnContentOffive,returnContentOffive1);
			}
		}
		return returnValue;
	}

	//获取日历内容  冲 
	public String getRush() {
		String returnValue="无数据";
		if (calendarReturnContent!=null) {
			int indexOfRush = calendarReturnContent.indexOf("rush=");//用于获取冲信息
			if (indexOfRush!=-1) {
				int returnContentOfRush = calendarReturnContent.indexOf("\"",indexOfRush)+1;                                                     
				int returnContentOfRush1 = calendarReturnContent.indexOf("\"",returnContentOfRush);
				returnValue = calendarReturnContent.substring(returnContentOfRush,returnContentOfRush1);
			}
		}
		return returnValue;
	}
	
	//获取日历内容  彭祖百忌 
	public String getPeng() {
		String returnValue="无数据";
		if (calendarReturnContent!=null) {
			int indexOfPeng = calendarReturnContent.indexOf("peng=");//用于获取彭祖百忌信息
			if (indexOfPeng!=-1) {
				int returnContentOfPeng = calendarReturnContent.indexOf("\"",indexOfPeng)+1;                                                     
				int returnContentOfPeng1 = calendarReturnContent.indexOf("\"",returnContentOfPeng);
				returnValue = calendarReturnContent.substring(returnContentOfPeng,returnContentOfPeng1);
			}
		}
		return returnValue;
	}
	
	//根据信息获取当日日历内容并更新桌面小部件
	public void updateWidgetChinaDate(String content) {
		// A new RemoteViews is built with only dateInfo set. updateAppWidget with a ComponentName
		// applies it to every DeskWidget instance, and the other fields show what desklayout
		// holds.
		RemoteViews rv = new RemoteViews(getPackageName(),R.layout.desklayout);
		rv.setTextViewText(R.id.dateInfo, content);
 
		ComponentName thisWidget = new ComponentName(WeatherActivity.this,DeskWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(WeatherActivity.this);
		manager.updateAppWidget(thisWidget, rv);

	}
	
	
	//根据信息获取当日日历干支内容并更新桌面小部件
	public void updateWidgetGanzhi(String content) {
		// Same as updateWidgetChinaDate but sets only detailInfo. Views not set here are not
		// carried over from the previous update.
		RemoteViews rv = new RemoteViews(getPackageName(),R.layout.desklayout);
		rv.setTextViewText(R.id.detailInfo, content);
 
		ComponentName thisWidget = new ComponentName(WeatherActivity.this,DeskWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(WeatherActivity.this);
		manager.updateAppWidget(thisWidget, rv);
		  
	}	
	
	//根据信息获取当日日历内容并保存到本地中，以便下次读取
	public void saveCurrentCalendarInformation() {
		// Uses the same "calendar" file and keys that loadCalendarHistoryInformation and
		// getMsgCalendarContent read.
		SharedPreferences sp = getSharedPreferences("calendar",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Each commit() writes everything put on this editor so far. "week" has no commit of its
		// own and is stored by the ganzhi commit that follows.
		editor.putInt("year", yearNow).commit();
		editor.putInt("month", month).commit();
		editor.putInt("day",day).commit();
		editor.putString("chinacalendar",getCalendarDateToday()).commit();
		editor.putString("week",getCalendarWeekOfDayToday());
		editor.putString("ganzhi",getCalendarGanzhiToday()).commit();
		editor.putString("suitable", getSuitable()).commit();
		editor.putString("avoid",getAvoid()).commit();
		// The detail value is six labelled lines joined by \n. getMsgCalendarContent and
		// loadCalendarHistoryInformation show it unchanged.
		editor.putString("detail","[吉神宜趋]"+getInauspic()+"\n"+
				                            "[凶神宜忌]"+getAuspic()+"\n"+
				                            "[胎神占方]"+getUrakata()+"\n"+
				                            "[五行]"+getFive()+"\n"+
				                            "[冲]"+getRush()+"\n"+
				                            "[彭祖百忌]"+getPeng()).commit();

		
	}	
	
	// 将1到9的数字转换为2位数，前面补0
	public String toNormalStr(int number) {
		String result = Integer.toString(number);
		// Only 1 to 9 get a leading zero: 7 gives "07", 12 gives "12", and 0 or negative numbers
		// are returned as they are.
		if (number>0&&number<10) result = "0"+Integer.toString(number);
		return result;
	}
	
	/**
	 * Builds the text from the saved "calendar" file, not from calendarReturnContent, so it shows
	 * the state of the last saveCurrentCalendarInformation. Lines are lunar date, ganzhi, [宜],
	 * [忌], then the detail block.
	 */
	public String getMsgCalendarContent() {
		//首先读取保存日历信息的文件，获取日历信息
		SharedPreferences sp = getSharedPreferences("calendar",Context.MODE_PRIVATE);
		String chinadate = sp.getString("chinacalendar", "无农历");
		String ganzhi = sp.getString("ganzhi","无干支数据");
		String suitable = sp.getString("suitable","无适宜事项");
		String avoid = sp.getString("avoid","无禁忌事项");
		String detail = sp.getString("detail","无详细信息");
		return chinadate+"\n"+ganzhi+"\n"+"[宜]"+suitable+"\n"+"[忌]"+avoid+"\n"+detail;
	}
	
	private void getCalendarDataByRunnable() {
		new Thread() {

			@Override
			public void run() {
				// The new thread only posts mRunnable2. The runnable itself runs on the thread of
				// mHandler's Looper, not on this background thread.
				mHandler.post(mRunnable2);
			}
			
		}.start();
	}
	
	//获取今日签文内容
	public String getTodaySignContent() {
		String returnValue = "";
		if (signReturnContent!=null) {
			// fortune= does not match inside fortunesec=, because the = must directly follow
			// "fortune". The value is the text between the next two quotes.
			int indexOfFortune = signReturnContent.trim().indexOf("fortune=");//用于获取签文信息
			if (indexOfFortune!=-1) {
				int returnContentOfFortune = signReturnContent.indexOf("\"",indexOfFortune)+1;                                                     
				int returnContentOfFortune1 = signReturnContent.indexOf("\"",returnContentOfFortune);
				returnValue = signReturnContent.substring(returnContentOfFortune,returnContentOfFortune1);
			}
		}
		return returnValue;
	}
	
	//获取明日签文内容
	public String getTomorrowSignContent() {
		String returnValue = "";
		if (signReturnContent!=null) {
			// Key for tomorrow's fortune. Returns an empty string when signReturnContent is null
			// or the key is absent.
			int indexOfFortune = signReturnContent.trim().indexOf("fortunesec=");//用于获取签文信息
			if (indexOfFortune!=-1) {
				int returnContentOfFortune = signReturnContent.indexOf("\"",indexOfFortune)+1;                                                     
				int returnContentOfFortune1 = signReturnContent.indexOf("\"",returnContentOfFortune);
				returnValue = signReturnContent.substring(returnContentOfFortune,returnContentOfFortune1);
			}
		}

		return returnValue;
	}	

	/**
	 * 获取系统当前的时间
	 */
	public String getCurrentDateAndTime() {
		
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		String year = Integer.toString(calendar.get(Calendar.YEAR));				
		String month = Integer.toString(calendar.get(Calendar.MONTH)+1);
		String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
		String hour = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
		String minute = Integer.toString(calendar.get(Calendar.MINUTE));
		
		// No field is zero-padded. Five past nine on 3 March gives "2024/3/3 9:5".
		return 	year+"/"+month+"/"+day+" "+hour+":"+minute;
	}
	
}
