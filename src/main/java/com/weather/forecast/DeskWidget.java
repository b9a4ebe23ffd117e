/*
 * Runs a home-screen widget that shows clock digits, the date, a lunar-calendar line, a ganzhi
 * line, today's weather text and a weather icon, and sends taps on those views back to onReceive
 * as broadcasts. onReceive either opens WeatherActivity after storing a start-screen index, or
 * sets static fields on the nested UpdateService, such as updateNow, currentCityId and
 * reload_cities_now. onUpdate starts UpdateService and onDisabled stops it; while it runs, a Timer
 * posts an UPDATE message to its handler every 3 seconds. Downloads from its AsyncTask subclasses
 * land in string fields, which worker threads cut apart by quote marks, tags and '|' separators
 * and save to the "weather", "calendar", "sign" and "fiveday<id>" preference files that the widget
 * reads. The static myContext is set by whichever callback runs first and is the context used for
 * toasts, PendingIntents and the network check.
 */
package com.weather.forecast;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeskWidget extends AppWidgetProvider {
	/**
	 * onReceive matches these action strings with equals. The broadcasts built from them in
	 * updateAppWidget and the update methods name no component, so each one is delivered only if
	 * this receiver is registered for that action.
	 */
	private static final String CLICK_UPDATE_ACTION = "com.weather.forecast.widget.click";
	private static final String CLICK_NEXT_ACTION = "com.weather.forecast.widget.click1";
	private static final String RELOAD_CITIES = "com.weather.forecast.widget.reload_cities";
	private static final String CLICK_CALENDAR_ACTION = "com.weather.forecast.widget.calendar_click";
	private static final String CLICK_DATE_ACTION = "com.weather.forecast.widget.date_click";
	private static final String CLICK_GANZHI_ACTION = "com.weather.forecast.widget.ganzhi_click";
	private static final String CLICK_WEATHER_IMAGE_ACTION = "com.weather.forecast.widget.weather_image_click";
	/**
	 * Context shared by the provider and UpdateService. It is null until onUpdate, onReceive,
	 * updateAppWidget or reGetContext stores one, and several update methods skip their click
	 * wiring while it is null.
	 */
	static Context myContext;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {	
		// onUpdate always overwrites myContext, unlike onReceive and updateAppWidget, which fill
		// it only when it is empty.
		myContext=context;
		final int N = appWidgetIds.length;		
		// Each instance gets fresh RemoteViews that carry click handlers but no text. The text is
		// pushed later by UpdateService, which updates every instance at once through a
		// ComponentName.
		for(int i=0;i<N;i++){
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}			
		// startService runs on every onUpdate. UpdateService.onStart does its one-time setup only
		// while mHandler is null, so a repeated start only replaces the timer task.
		Intent intent = new Intent(context,UpdateService.class);
		context.startService(intent);		
	}
	
	/**
	 * The shared service is stopped once the last instance is removed and is started again by the
	 * next onUpdate.
	 */
	@Override
	public void onDisabled(Context context){
		Intent intent = new Intent(context,UpdateService.class);
		context.stopService(intent);		
	}
	/**
	 * commit() writes synchronously, so the index is stored before the startActivity call that
	 * follows it in onReceive.
	 */
	public void setStartupScreen(Context context, int screen) {
		SharedPreferences sp = context
				.getSharedPreferences("weather", Context.MODE_PRIVATE);
		sp.edit().putInt("defaultscreenindex", screen).commit();
	}
	/**
	 * Needs myContext to be set first, because it reads the system service through that field.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) myContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
	@Override
	public void onReceive(Context context, Intent intent){

		// super.onReceive routes the standard widget broadcasts to onUpdate and onDisabled. The
		// click actions are matched below, which requires a non-null action.
		super.onReceive(context, intent);
		// Keeps the first context it sees; a later broadcast does not replace one that is already
		// set.
		if(myContext==null){
			myContext = context;
		}		
		String actionName= intent.getAction();
		// A tap on the weather icon selects start screen 0, and the date, calendar and ganzhi taps
		// select screen 2. FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no task
		// to start the activity in.
		if(actionName.equals(CLICK_WEATHER_IMAGE_ACTION)){
			setStartupScreen(context, 0);
			Intent weatherIntent = new Intent(context, WeatherActivity.class);
			weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(weatherIntent);			
		}
		else if(actionName.equals(CLICK_DATE_ACTION)){
			setStartupScreen(context, 2);
			Intent weatherIntent = new Intent(context, WeatherActivity.class);
			weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(weatherIntent);
		}
		else if(actionName.equals(CLICK_CALENDAR_ACTION)){
			setStartupScreen(context, 2);
			Intent weatherIntent = new Intent(context, WeatherActivity.class);
			weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(weatherIntent);
		}
		else if(actionName.equals(CLICK_GANZHI_ACTION)){
			setStartupScreen(context, 2);
			Intent weatherIntent = new Intent(context, WeatherActivity.class);
			weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(weatherIntent);
		}
		else if(actionName.equals(CLICK_UPDATE_ACTION)){
			// citiesNo is filled only by loadCities in a running UpdateService, so before the
			// service has loaded any cities the tap shows the no-city toast. This branch only sets
			// a static flag and fetches nothing itself.
			if(UpdateService.citiesNo!=0)
			{
				DeskWidget.showInfo("正在更新天气数据...", Toast.LENGTH_SHORT);
				UpdateService.updateNow = true;
			}
			else DeskWidget.showInfo("你尚未设置城市，请先设置城市以使用天气服务！", Toast.LENGTH_SHORT);
		}
		else if(actionName.equals(CLICK_NEXT_ACTION)){
			if(UpdateService.citiesNo==0)
				DeskWidget.showInfo("你尚未设置城市，请先设置城市以使用天气服务！", Toast.LENGTH_SHORT);
			else if(UpdateService.citiesNo==1)
				DeskWidget.showInfo("你只设置了一个城市！", Toast.LENGTH_SHORT);
			else{
				// The city index wraps around the list. For example, with citiesNo 3 and
				// currentCityId 2, the increment gives 3 and 3 % 3 gives 0, the first city.
				UpdateService.currentCityId++;
				UpdateService.currentCityId= UpdateService.currentCityId%UpdateService.citiesNo;
				DeskWidget.showInfo("正在切换城市并更新天气数据...", Toast.LENGTH_SHORT);	
				UpdateService.updateNow =true;
			}
		}else if(intent.getAction().equals(RELOAD_CITIES)){
			// Handled on the next tick: cities are reloaded and the position stays.
			UpdateService.reload_cities_now = true;
		}
	}
	/**
	 * Does nothing when myContext is null, so a toast requested before any context is stored is
	 * dropped without an error.
	 */
	public static void showInfo(String content, int dur){
		if(myContext != null){
			Toast toast = Toast.makeText(myContext, content, dur);
			toast.show();
		}
	}
	public static void  updateAppWidget(Context context,AppWidgetManager appWidgetManager, 
			int appWidgetId){
		if(myContext == null){
			myContext= context;
		}
		// Each PendingIntent below uses request code 0 and flags 0. They stay distinct because
		// their actions differ, and PendingIntent identity compares the intent's action together
		// with the request code.
		final RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.desklayout);
		Intent intentWeatherImage = new Intent(CLICK_WEATHER_IMAGE_ACTION);
		PendingIntent pendingIntent_weatherImage = PendingIntent.getBroadcast(context,0,
				intentWeatherImage, 0);
		rv.setOnClickPendingIntent(R.id.weatherImgDeskView, pendingIntent_weatherImage);
		Intent intentDate = new Intent(CLICK_DATE_ACTION);
		PendingIntent pendingIntent_date = PendingIntent.getBroadcast(context,0,
				intentDate, 0);
		rv.setOnClickPendingIntent(R.id.timeInfo, pendingIntent_date);
		Intent intentCalendar = new Intent(CLICK_CALENDAR_ACTION);
		PendingIntent pendingIntent_calendar = PendingIntent.getBroadcast(context,0,
				intentCalendar, 0);
		rv.setOnClickPendingIntent(R.id.dateInfo, pendingIntent_calendar);
		Intent intentGanzhi = new Intent(CLICK_GANZHI_ACTION);
		PendingIntent pendingIntent_ganzhi = PendingIntent.getBroadcast(context,0,
				intentGanzhi, 0);
		rv.setOnClickPendingIntent(R.id.detailInfo, pendingIntent_ganzhi);	
		// One activity PendingIntent for the system date settings is shared by all five timeBoard
		// views. timeBoard3 gets this click handler but never gets a digit image from updateTime.
		Intent intentClick5 = new Intent(Settings.ACTION_DATE_SETTINGS);
		PendingIntent pendingIntent5 = PendingIntent.getActivity(context,0,
				intentClick5, 0);
		rv.setOnClickPendingIntent(R.id.timeBoard1, pendingIntent5);
		rv.setOnClickPendingIntent(R.id.timeBoard2, pendingIntent5);
		rv.setOnClickPendingIntent(R.id.timeBoard3, pendingIntent5);
		rv.setOnClickPendingIntent(R.id.timeBoard4, pendingIntent5);
		rv.setOnClickPendingIntent(R.id.timeBoard5, pendingIntent5);		
		Intent intentClick10 = new Intent(CLICK_UPDATE_ACTION);
		PendingIntent pendingIntent10 = PendingIntent.getBroadcast(context,0,
				intentClick10, 0);
		rv.setOnClickPendingIntent(R.id.deskUpdateButton, pendingIntent10);	
		Intent intentClick11 = new Intent(CLICK_NEXT_ACTION);
		PendingIntent pendingIntent11 = PendingIntent.getBroadcast(context,0,
				intentClick11, 0);
		rv.setOnClickPendingIntent(R.id.deskNextButton, pendingIntent11);	
		// Updates only this one instance id. UpdateService instead updates every instance through
		// a ComponentName.
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}
	/**
	 * Non-static inner class whose constructor adds an EditText as a TYPE_PHONE overlay window,
	 * 140 by 40 pixels and not focusable, and then shows a toast. It needs myContext to be set,
	 * and adding a window of that type needs the system overlay permission.
	 */
	class MyFloatWindow{
		MyFloatWindow(){
			EditText editText = new EditText(myContext);		
			editText.setText("测试中而已！");
			WindowManager windowManager = (WindowManager)myContext.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
			wmParams.type= WindowManager.LayoutParams.TYPE_PHONE; 
			wmParams.format=1;
	        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
	                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; 
	        wmParams.width =140;
	        wmParams.height=40;
			windowManager.addView(editText,wmParams);
			showInfo("ssss", Toast.LENGTH_LONG);
		}
	}
	/**
	 * Static nested class, so the system can create it without a DeskWidget instance. Its public
	 * static fields are the state that onReceive and this service share.
	 */
	public static class UpdateService extends Service{
		/**
		 * citiesNo mirrors the "number" value in the "cities" file. currentCityId is a 0-based
		 * index into cities and ids, and it is also the suffix of the per-city keys in the
		 * "weather" file.
		 */
		public static int citiesNo=0;
		public static int currentCityId=0;
		public static boolean reload_cities_now= false;
		public static boolean updateNow=false;
		/**
		 * isAutoUpdate, updateTogether and updateDuration are filled by loadUpdateSetting;
		 * updateDuration is in milliseconds.
		 */
		public static boolean isAutoUpdate = true;
		public static boolean updateTogether = true;
		public static int updateDuration = 0;
		public static int updateDurationIndex = 0;
		/**
		 * Reset to 0 in onDestroy.
		 */
		public static int totalRunningTime=0;
		/**
		 * Indexed by updateDurationIndex, from 30 minutes at index 0 to 24 hours at index 7. For
		 * example, index 2 gives 2*60*60*1000 = 7,200,000 ms. The largest value, 86,400,000, still
		 * fits in an int.
		 */
		public int[] durInMilSec = {30*60*1000,60*60*1000,2*60*60*1000,4*60*60*1000,
				6*60*60*1000,8*60*60*1000,12*60*60*1000,24*60*60*1000};
		/**
		 * Parallel arrays: the name at index i belongs to the id at index i. After loadCities with
		 * a count above 0, both arrays have length citiesNo.
		 */
		public String[] cities;
		public int[] ids;
		Handler mHandler;
		private Timer mTimer;
		private TimerTask mTimerTask;
		public int screenWidth;
		public int screenHeight;
		/**
		 * Raw first lines of the downloads. The AsyncTasks write them, on the main thread for the
		 * main content and from doInBackground for the ad content, and the worker threads started
		 * by updateWeather, updateSign and updateCalendar read them.
		 */
		public String calendarReturnContent;
		public String calendarAdContent;
		public String weatherReturnContent;
		public String todayWebInfo;
		public String tomorrowWebInfo;
		public String afterDayWebInfo;
		public String signReturnContent;
		public String signAdContent;
		public String todaySignContent;
		public String tomorrowSignContent;
		public TextView cityNameView;
		public FivedayTemsInterpreter fti;
		/**
		 * Parallel to weatherImagesResIds: the name at index i uses the icon at index i. Both
		 * arrays hold 23 entries, and several names share one icon. For example, 晴 at index 10
		 * maps to R.drawable.qing.
		 */
		public String[] allWeatherTypes = {"暴雪","大暴雨","暴雨","大雪","大雨","冻雨",
				"多云","浮尘","雷阵雨","强沙尘暴","晴","沙尘暴","特大暴雨","雾",
				 "霾","小雪","小雨","扬沙","阴","阵雪","阵雨","中雪","中雨"};
		public int[] weatherImagesResIds = {
				R.drawable.baoxue,
		        R.drawable.daibaoyu,
		        R.drawable.baoyu,
		       R.drawable.baoxue,
		       R.drawable.daiyu,
		        R.drawable.daibaoyu,
		        R.drawable.duoyun,
		        R.drawable.fuchen,
		        R.drawable.qing_leizhenyu,
		        R.drawable.yangsha,
		        R.drawable.qing,
		        R.drawable.yangsha,
		        R.drawable.tedaibaoyu,
		        R.drawable.wu,
		        R.drawable.mai,
		        R.drawable.baoxue,
		        R.drawable.xiaoyu,
		        R.drawable.yangsha,
		        R.drawable.yin,
		        R.drawable.baoxue,
		        R.drawable.baoyu,
		        R.drawable.baoxue,
		        R.drawable.daiyu};
		/**
		 * Indexed by one decimal digit, so every index passed to updateTime and
		 * updateTimeUnconditional must be between 0 and 9.
		 */
		private int[] imagesId = { R.drawable.zero, R.drawable.one,
				R.drawable.two, R.drawable.three, R.drawable.four,
				R.drawable.five, R.drawable.six, R.drawable.seven,
				R.drawable.eight, R.drawable.nine };				
		/**
		 * What every timer task puts in message.what; handleMessage acts on this value alone.
		 */
		static final int UPDATE = 1;
		/**
		 * Stays -1 until onStart records the icon it drew.
		 */
		public int oldWeatherImageRes =-1;
		public boolean isFormat_24 = true;
		private PowerManager.WakeLock wakelock;
		/**
		 * Each Runnable wraps an update method so it can be posted; each of those methods starts
		 * its own Thread. Note the numbering: runnable1 runs the calendar update, runnable2 the
		 * weather update and runnable3 the sign update.
		 */
		Runnable runnable2 = new Runnable() {
			@Override
			public void run() {
				updateWeather();
			}
		};
		Runnable runnable3 = new Runnable() {
			@Override
			public void run() {
				updateSign();
			}
		};
		Runnable runnable1 = new Runnable() {
			@Override
			public void run() {
				updateCalendar();
			}
		};
		/**
		 * Returns null, so the service can only be started, not bound.
		 */
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		@Override
		public void onCreate() {
			super.onCreate();
		}
		/**
		 * onStart is called by the default onStartCommand. mHandler is assigned first, so the
		 * setup block below runs once per service instance and later starts skip it.
		 */
		@Override
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			if(mHandler==null)
			{
				mHandler = new UpdateHandler(this);
				getScreenInfo();
				loadUpdateSetting();
				loadCities();
				// The first full draw happens only when a context is already stored; otherwise the
				// widget keeps whatever it showed before.
				if(myContext!=null)
				{
					RemoteViews rv1 = new RemoteViews(getPackageName(),R.layout.desklayout);
					if(UpdateService.citiesNo!=0 && cities!=null){
						// The modulo keeps the index within the current list. For example, with
						// citiesNo 2 and a currentCityId of 3 left from a longer list, 3 % 2 gives
						// index 1.
						updateCityName(rv1, cities[UpdateService.currentCityId%UpdateService.citiesNo]);
					}
					// fti is created only here, so GetFivedayTempreturesAsyncTask results can be
					// parsed only after onStart has run with a context stored.
					fti = new FivedayTemsInterpreter();
					Calendar calendar = Calendar.getInstance(Locale.CHINA);
					int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
					int minute1 = calendar.get(Calendar.MINUTE);
					// Splits the time into four digits. At 9:05, hour1 9 gives newHour2 9 and
					// newHour1 (9-9)/10 = 0, and minute 5 gives 0 and 5. At 23:47 the four digits
					// are 2, 3, 4 and 7.
					int newHour2 = hour1%10;
					int newHour1 = (hour1-newHour2)/10;
					int newMinute2 = minute1%10;
					int newMinute1 = (minute1-newMinute2)/10;			
					// All the calls below fill the same rv1, and each one sends the whole object.
					// Since updateAppWidget replaces an instance's views entirely, every push
					// carries everything set so far, which is why the methods reattach their click
					// intents.
					updateTimeUnconditional(rv1, newHour1, newHour2, newMinute1, newMinute2);							
					int year = getYear();
					int month = getMonth();
					int day = getDay();
					updateDate(rv1, year, month, day);
					// Shows the cached text for the current city from the "weather" file; nothing
					// is downloaded here.
					updateWeatherInfo(rv1,
							getWeatherInfo());
					updateChinaDate(rv1);
					updateGanzhi(rv1);
					updateWeatherImageView(rv1, getWeatherImageResId());					
					oldWeatherImageRes = getWeatherImageResId();
				}
			}
			
			// The Timer is reused across starts. purge removes cancelled tasks from its queue.
			if(mTimer==null)
			{
				mTimer = new Timer();
			}
			else{
				mTimer.purge();
			}
			// On a restart the old task is cancelled before a new one is scheduled, so one ticker
			// runs per service. The first tick comes after 10 ms and the next ones every 3000 ms.
			if(mTimerTask==null){
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						// TimerTask.run executes on the Timer's own thread; sending the work as a
						// Message moves it to the thread that owns mHandler.
						Message message = new Message();
						message.what = UPDATE;
						UpdateService.this.mHandler.sendMessage(message);					
					}
				};
				mTimer.schedule(mTimerTask, 10, 3000);
			}
			else
			{
				mTimerTask.cancel();
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = UPDATE;
						UpdateService.this.mHandler.sendMessage(message);					
					}
				};
				mTimer.schedule(mTimerTask, 10, 3000);
			}
		}
		/**
		 * Stored names and ids use 1-based keys (city1, id1, ...) while the arrays are 0-based. A
		 * missing name shows 未知城市 and a missing id reads as 0. With a count of 0 the arrays keep
		 * their previous contents; callers check citiesNo first. currentCityId is left as it is:
		 * the menu's choice of city and a deletion in CityManagement set it before the reload.
		 */
		public void loadCities(){
			SharedPreferences sp = getSharedPreferences("cities", Context.MODE_PRIVATE);
			int number = sp.getInt("number", 0);
			// Example: with a stored number of 2, keys city1 and id1 fill index 0, and keys city2
			// and id2 fill index 1.
			citiesNo=number;
			if(number != 0){
				cities = new String[number];
				ids = new int[number];
				for (int i = 0; i < number; i++) {
					cities[i] = sp.getString("city" + Integer.toString(i + 1),
							"未知城市");
					ids[i] = sp.getInt("id"+Integer.toString(i+1), 0);
				}
			}			
		}
		/**
		 * Reads the same count as loadCities but changes neither citiesNo nor the arrays.
		 */
		public int getCitiesNumber(){
			SharedPreferences sp = getSharedPreferences("cities", Context.MODE_PRIVATE);
			int number = sp.getInt("number", 0);
			return number;
		}
		/**
		 * An out-of-range stored index, such as -1 or 9, falls back to 0, which is 30 minutes. A
		 * stored index of 3 gives 4 hours, or 14,400,000 ms.
		 */
		public void loadUpdateSetting(){
			SharedPreferences sp = getSharedPreferences("updatesetting", Context.MODE_PRIVATE);
			isAutoUpdate = sp.getBoolean("autoupdate", true);
			updateDurationIndex = sp.getInt("durationindex", 0);
			if(updateDurationIndex < 0 || updateDurationIndex >= durInMilSec.length){
				updateDurationIndex = 0;
			}
			updateDuration= durInMilSec[updateDurationIndex];
			updateTogether = sp.getBoolean("updatetogether", true);
		}
		public void getScreenInfo()
		{
			// Width and height are in physical pixels of the current orientation.
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
		}
		/**
		 * Returns the first exact match or -1. For example, "阴" returns 18. A null name throws a
		 * NullPointerException at equals.
		 */
		public int existWeatherType(String weatherName){
			int result=-1;
			for(int i=0;i<allWeatherTypes.length;i++){
				if(weatherName.equals(allWeatherTypes[i])){
					result=i;
					break;
				}
			}
			return result;
		}		
		/**
		 * A ComponentName update reaches every instance of this widget, not one id.
		 */
		public void updateCityName(RemoteViews rv1,String name){
			rv1.setTextViewText(R.id.cityTextView, name);
			ComponentName thisWidget = new ComponentName(this, DeskWidget.class); 
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(thisWidget, rv1);
		}		
		public void updateWeatherInfo( RemoteViews rv1,String content){
			rv1.setTextViewText(R.id.weatherInfo, content);
			ComponentName thisWidget = new ComponentName(this, DeskWidget.class); 
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(thisWidget, rv1);
		}
		/**
		 * Keys use the list position currentCityId, not the city id. When both keys are missing,
		 * the result is "" + " " + "", which is a single space.
		 */
		public String getWeatherInfo(){
			SharedPreferences sp = getSharedPreferences("weather", Context.MODE_PRIVATE);
			return sp.getString("weathertoday"+Integer.toString(currentCityId),"")+" "+
					sp.getString("tempreture"+Integer.toString(currentCityId), "");
		}
		public String getChinaDate(){
			SharedPreferences sp = getSharedPreferences("calendar", Context.MODE_PRIVATE);
			return sp.getString("chinacalendar", "未知农历");
		}
		/**
		 * The calendar click handler is attached again before the push because the push replaces
		 * all of the instance's views.
		 */
		public void updateChinaDate(RemoteViews rv1){
			String dateStr = getChinaDate();
			rv1.setTextViewText(R.id.dateInfo, dateStr);
			ComponentName thisWidget = new ComponentName(this, DeskWidget.class); 
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			if(myContext!=null){
				Intent intentCalendar = new Intent(CLICK_CALENDAR_ACTION);
				PendingIntent pendingIntent_calendar = PendingIntent.getBroadcast(myContext,0,
						intentCalendar, 0);
				rv1.setOnClickPendingIntent(R.id.dateInfo, pendingIntent_calendar);				
			}
			manager.updateAppWidget(thisWidget, rv1);
		}
		public String getGanzhi(){
			SharedPreferences sp = getSharedPreferences("calendar", Context.MODE_PRIVATE);
			return sp.getString("ganzhi", "未知干支");
		}
		public void updateGanzhi(RemoteViews rv1){			
			String ganzhiStr = getGanzhi();
			rv1.setTextViewText(R.id.detailInfo, ganzhiStr);
			ComponentName thisWidget = new ComponentName(this, DeskWidget.class); 
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			if(myContext!=null){
				Intent intentGanzhi = new Intent(CLICK_GANZHI_ACTION);
				PendingIntent pendingIntent_ganzhi = PendingIntent.getBroadcast(myContext,0,
						intentGanzhi, 0);
				rv1.setOnClickPendingIntent(R.id.detailInfo, pendingIntent_ganzhi);			
			}
			manager.updateAppWidget(thisWidget, rv1);
		}
		/**
		 * Sets the digits for timeBoard1, 2, 4 and 5 and reattaches the update, next-city and
		 * date-settings clicks. Unlike updateTimeUnconditional, it reads myContext without a null
		 * check.
		 */
		public void updateTime(RemoteViews rv1, int hour1,int hour2,int minute1, int minute2){
			rv1.setImageViewResource(R.id.timeBoard1, imagesId[hour1]);
			rv1.setImageViewResource(R.id.timeBoard2, imagesId[hour2]);
			rv1.setImageViewResource(R.id.timeBoard4, imagesId[minute1]);
			rv1.setImageViewResource(R.id.timeBoard5, imagesId[minute2]);
			ComponentName thisWidget = new ComponentName(this, DeskWidget.class); 
			AppWidgetManager manager = AppWidgetManager.getInstance(this);	
			Intent intentClick10 = new Intent(CLICK_UPDATE_ACTION);
			PendingIntent pendingIntent10 = PendingIntent.getBroadcast(myContext,0,
					intentClick10, 0);
			rv1.setOnClickPendingIntent(R.id.deskUpdateButton, pendingIntent10);	
			Intent intentClick11 = new Intent(CLICK_NEXT_ACTION);
			PendingIntent pendingIntent11 = PendingIntent.getBroadcast(myContext,0,
					intentClick11, 0);
			rv1.setOnClickPendingIntent(R.id.deskNextButton, pendingIntent11);	
			Intent intentClick = new Intent(Settings.ACTION_DATE_SETTINGS);
			PendingIntent pendingIntent5 = PendingIntent.getActivity(myContext,0,
					intentClick, 0);
			rv1.setOnClickPendingIntent(R.id.timeBoard1, pendingIntent5);
			rv1.setOnClickPendingIntent(R.id.timeBoard2, pendingIntent5);
			rv1.setOnClickPendingIntent(R.id.timeBoard3, pendingIntent5);
			rv1.setOnClickPendingIntent(R.id.timeBoard4, pendingIntent5);
			rv1.setOnClickPendingIntent(R.id.timeBoard5, pendingIntent5);
			manager.updateAppWidget(thisWidget, rv1);
		}
		public void updateTimeUnconditional(RemoteViews rv1, int hour1,int hour2,int minute1, int minute2){
			rv1.setImageViewResource(R.id.timeBoard1, imagesId[hour1]);
			rv1.setImageViewResource(R.id.timeBoard2, imagesId[hour2]);
			rv1.setImageViewResource(R.id.timeBoard4, imagesId[minute1]);
			rv1.setImageViewResource(R.id.timeBoard5, imagesId[minute2]);
			ComponentName thisWidget = new ComponentName(this, DeskWidget.class); 
			AppWidgetManager manager = AppWidgetManager.getInstance(this);	
			// With no context stored, the digits are still pushed but without any click handlers,
			// and saveToLog records the time this happened.
			if(myContext!=null)
			{
				Intent intentClick10 = new Intent(CLICK_UPDATE_ACTION);
				PendingIntent pendingIntent10 = PendingIntent.getBroadcast(myContext,0,
						intentClick10, 0);
				rv1.setOnClickPendingIntent(R.id.deskUpdateButton, pendingIntent10);	
				Intent intentClick11 = new Intent(CLICK_NEXT_ACTION);
				PendingIntent pendingIntent11 = PendingIntent.getBroadcast(myContext,0,
						intentClick11, 0);
				rv1.setOnClickPendingIntent(R.id.deskNextButton, pendingIntent11);	
				Intent intentClick = new Intent(Settings.ACTION_DATE_SETTINGS);
				PendingIntent pendingIntent5 = PendingIntent.getActivity(myContext,0,
						intentClick, 0);
				rv1.setOnClickPendingIntent(R.id.timeBoard1, pendingIntent5);
				rv1.setOnClickPendingIntent(R.id.timeBoard2, pendingIntent5);
				rv1.setOnClickPendingIntent(R.id.timeBoard3, pendingIntent5);
				rv1.setOnClickPendingIntent(R.id.timeBoard4, pendingIntent5);
				rv1.setOnClickPendingIntent(R.id.timeBoard5, pendingIntent5);
			}
			else{
				saveToLog();
			}
			manager.updateAppWidget(thisWidget, rv1);
		}
		/**
		 * Digits are not zero-padded. For example, month 3 and day 7 give "...年3月7日". The month
		 * arrives already 1-based from getMonth.
		 */
		public void updateDate(RemoteViews rv1, int year, int month, int day){
			rv1.setTextViewText(R.id.timeInfo,
					Integer.toString(year) + "年" + Integer.toString(month) + "月"+ Integer.toString(day)+"日");
			ComponentName thisWidget = new ComponentName(this, DeskWidget.class); 
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			if(myContext!=null)
			{
				Intent intentDate = new Intent(CLICK_DATE_ACTION);
				PendingIntent pendingIntent_date = PendingIntent.getBroadcast(myContext,0,
						intentDate, 0);
				rv1.setOnClickPendingIntent(R.id.timeInfo, pendingIntent_date);
			}
			manager.updateAppWidget(thisWidget, rv1);
		}
		public void updateWeatherImageView(RemoteViews rv1, int resId){
			rv1.setImageViewResource(R.id.weatherImgDeskView, resId);
			ComponentName thisWidget = new ComponentName(this, DeskWidget.class); 
			AppWidgetManager manager = AppWidgetManager.getInstance(this);	
			if(myContext!=null)
			{
				Intent intentWeatherImage = new Intent(CLICK_WEATHER_IMAGE_ACTION);
				PendingIntent pendingIntent_weatherImage = PendingIntent.getBroadcast(myContext,0,
						intentWeatherImage, 0);
				rv1.setOnClickPendingIntent(R.id.weatherImgDeskView, pendingIntent_weatherImage);
			}			
			manager.updateAppWidget(thisWidget, rv1);
		}
		/**
		 * Attaches only the next-city and update clicks, and pushes nothing at all when no context
		 * is stored.
		 */
		public void updateButton(RemoteViews rv1){
			if(myContext!=null){
				ComponentName thisWidget = new ComponentName(this, DeskWidget.class); 
				AppWidgetManager manager = AppWidgetManager.getInstance(this);
				Intent intentNextCity = new Intent(CLICK_NEXT_ACTION);
				PendingIntent pendingIntent_NextCity = PendingIntent.getBroadcast(myContext,0,
						intentNextCity, 0);
				rv1.setOnClickPendingIntent(R.id.deskNextButton, pendingIntent_NextCity);	
				Intent intentUpdate = new Intent(CLICK_UPDATE_ACTION);
				PendingIntent pendingIntent_Update = PendingIntent.getBroadcast(myContext,0,
						intentUpdate, 0);
				rv1.setOnClickPendingIntent(R.id.deskUpdateButton, pendingIntent_Update);
				manager.updateAppWidget(thisWidget, rv1);
			}
		}
		public int getYear(){
			return Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);
		}
		public int getMonth(){
			// Calendar.MONTH counts from 0, so the +1 gives 1 to 12.
			return Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH)+1;
		}
		public int getDay(){
			return Calendar.getInstance(Locale.CHINA).get(Calendar.DAY_OF_MONTH);
		}
		/**
		 * Pads only the values 1 to 9. For example, 7 gives "07", while 0 stays "0" and values
		 * from 10 up, or below 0, are returned unchanged.
		 */
		public String toNormalStr(int number){
			String result = Integer.toString(number);
			if(number > 0 && number<10){
				result = "0" + Integer.toString(number);
			}
			return result;
		}
		/**
		 * Both the file name and every key carry the id suffix. The city name comes from
		 * cities[currentCityId], so the id passed in must belong to the current city, as it does
		 * when onPostExecute passes ids[currentCityId]. Each put is committed on its own, so if a
		 * later getter throws, the keys already written stay saved.
		 */
		public void saveFiveday(int id){
			if(DeskWidget.myContext != null){
				SharedPreferences sp = DeskWidget.myContext.getSharedPreferences("fiveday"+Integer.toString(id), Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("cityname" + Integer.toString(id),
						cities[currentCityId]).commit();
				ed.putString("realtimetemp"+ Integer.toString(id),
						fti.getRTTempreture()).commit();
				ed.putString("date1"+ Integer.toString(id), 
						fti.getDate1()).commit();
				ed.putString("date2"+ Integer.toString(id), 
						fti.getDate2()).commit();
				ed.putString("date3"+ Integer.toString(id), 
						fti.getDate3()).commit();
				ed.putString("date4"+ Integer.toString(id), 
						fti.getDate4()).commit();
				ed.putString("date5"+ Integer.toString(id), 
						fti.getDate5()).commit();
				ed.putString("conditionday1"+ Integer.toString(id), 
						fti.getConditionDay1()).commit();
				ed.putString("conditionday2"+ Integer.toString(id), 
						fti.getConditionDay2()).commit();
				ed.putString("conditionday3"+ Integer.toString(id), 
						fti.getConditionDay3()).commit();
				ed.putString("conditionday4"+ Integer.toString(id), 
						fti.getConditionDay4()).commit();
				ed.putString("conditionday5"+ Integer.toString(id), 
						fti.getConditionDay5()).commit();
				ed.putInt("tempretureday1"+ Integer.toString(id), 
						fti.getTempretureDay1()).commit();
				ed.putInt("tempretureday2"+ Integer.toString(id), 
						fti.getTempretureDay2()).commit();
				ed.putInt("tempretureday3"+ Integer.toString(id), 
						fti.getTempretureDay3()).commit();
				ed.putInt("tempretureday4"+ Integer.toString(id), 
						fti.getTempretureDay4()).commit();
				ed.putInt("tempretureday5"+ Integer.toString(id), 
						fti.getTempretureDay5()).commit();
				ed.putInt("tempreturenight1"+ Integer.toString(id), 
						fti.getTempretureNight1()).commit();
				ed.putInt("tempreturenight2"+ Integer.toString(id), 
						fti.getTempretureNight2()).commit();
				ed.putInt("tempreturenight3"+ Integer.toString(id), 
						fti.getTempretureNight3()).commit();
				ed.putInt("tempreturenight4"+ Integer.toString(id), 
						fti.getTempretureNight4()).commit();
				ed.putInt("tempreturenight5"+ Integer.toString(id), 
						fti.getTempretureNight5()).commit();
				ed.putString("weekday1"+ Integer.toString(id), 
						fti.getWeekday1()).commit();
				ed.putString("weekday2"+ Integer.toString(id),
						fti.getWeekday2()).commit();
				ed.putString("weekday3"+ Integer.toString(id),
						fti.getWeekday3()).commit();
				ed.putString("weekday4"+ Integer.toString(id),
						fti.getWeekday4()).commit();
				ed.putString("weekday5"+ Integer.toString(id),
						fti.getWeekday5()).commit();
				ed.putString("conditionnight1"+ Integer.toString(id),
						fti.getConditionNight1()).commit();
				ed.putString("conditionnight2"+ Integer.toString(id),
						fti.getConditionNight2()).commit();
				ed.putString("conditionnight3"+ Integer.toString(id),
						fti.getConditionNight3()).commit();
				ed.putString("conditionnight4"+ Integer.toString(id),
						fti.getConditionNight4()).commit();
				ed.putString("conditionnight5"+ Integer.toString(id),
						fti.getConditionNight5()).commit();	
			}
			
		}
		/**
		 * Let C be today's date, T the stored dateoftomorrow, D the stored dateoftoday and S the
		 * stored SignId. getSignId reads that same key with default 4, so "getSignId()==S" holds
		 * exactly when SignId is stored; the defaults 0 and 10 make it false when the key is
		 * absent. The first branch moves the in-memory tomorrowSignContent into today when C
		 * equals T. The others parse both days from signReturnContent again when the date has
		 * changed or SignId is not stored.
		 */
		public void updateSign(){
			new Thread(){
				@Override
				public void run() {
					// Thread.start lets this thread see fields written before it, such as
					// signReturnContent set in onPostExecute. A parse failure is swallowed here,
					// leaving whatever keys were already committed.
					try {
						if((getCurrentDate().equals(
			    				getSharedPreferences("sign", Context.MODE_PRIVATE).getString("dateoftomorrow", ""))
			    				&&(getSignId()==getSharedPreferences("sign", Context.MODE_PRIVATE).getInt("SignId", 0)))){
			    			todaySignContent = tomorrowSignContent;
			    			tomorrowSignContent = getTomorrowSignContent();
			    			saveCurrentSignInformation();
			    		}
			    		else if(!(getCurrentDate().equals(
			    				getSharedPreferences("sign", Context.MODE_PRIVATE).getString("dateoftoday", "")))){
			    			todaySignContent = getTodaySignContent();
			    			tomorrowSignContent = getTomorrowSignContent();
			    			saveCurrentSignInformation();
			    		}
			    		else if(!(getCurrentDate().equals(
			    				getSharedPreferences("sign", Context.MODE_PRIVATE).getString("dateoftomorrow", "")))){
			    			if(getSignId()!=getSharedPreferences("sign", Context.MODE_PRIVATE).getInt("SignId", 10)){
			    				todaySignContent = getTodaySignContent();
			    				tomorrowSignContent = getTomorrowSignContent();
			    				saveCurrentSignInformation();
			    			}
			    		}
			    		else if(getSignId()!=getSharedPreferences("sign", Context.MODE_PRIVATE).getInt("SignId", 10)
			    				){
			    			todaySignContent = getTodaySignContent();
			    			tomorrowSignContent = getTomorrowSignContent();
			    			saveCurrentSignInformation();
			    		}
					} catch (Exception e) {
					}
					
				};
			}.start();
		}
		/**
		 * Default 4 when nothing is stored. saveCurrentSignInformation writes this value back, so
		 * after the first save the key exists.
		 */
		public int getSignId() {
			SharedPreferences sp = getSharedPreferences("sign",
			Context.MODE_PRIVATE);
			return sp.getInt("SignId", 4);
		}
		/**
		 * When a lunar date is found, every calendar field is saved; otherwise only the three ad
		 * values are refreshed. Any exception starts the service again, and that start only
		 * replaces the timer task because mHandler is already set.
		 */
		public void updateCalendar(){
			new Thread(){
				@Override
				public void run() {
					try {
						String str = getCalendarDateToday();
						if(!(str.equals(""))){
							saveCurrentCalendarInformation();
						}	
						else{
							SharedPreferences sp = getSharedPreferences("calendar", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("adcaption",getCalendarAdCaption()).commit();
							editor.putString("admemo",getCalendarAdMemo()).commit();
							editor.putString("adlink",getCalendarAdLink()).commit();
						}	
					} catch (Exception e) {
						Intent intent = new Intent();
						intent.setClass(UpdateService.this, UpdateService.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startService(intent);
					}
					
				};
			}.start();
		}
		/**
		 * Produces "year/month/day" without padding, for example ".../3/7". updateSign compares it
		 * with strings from getTomorrowDate, so both must keep this same format.
		 */
		public String getCurrentDate(){
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			String year = Integer.toString(calendar.get(Calendar.YEAR));
			String month = Integer.toString(calendar.get(Calendar.MONTH)+1);
			String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
			return year + "/" + month +"/"+ day;
		}
		/**
		 * Works out tomorrow's date by hand instead of with Calendar.add. A day below 28 just gets
		 * +1. On 28 February, a year divisible by 4 moves to the 29th and any other year to 1
		 * March. 31 December moves to January 1 of the next year. Months 1, 3, 5, 7, 8 and 10 roll
		 * over after day 31, and months 4, 6, 9 and 11 after day 30. For example, 4/30 gives 5/1
		 * and 1/31 gives 2/1.
		 */
		public String getTomorrowDate(){
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH)+1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int newYear = year;
			int newMonth = month;
			int newDay = day;
			if(day<28)
			{
				newDay = day+1;
			}
			else if(month==2&&day==28){
				if(year%4 ==0 | year%400==0){
					newDay = 29;
				}
				else{
					newMonth = 3;
					newDay = 1;
				}
			}
			else if(month==2&&day==29){
				newMonth = 3;
				newDay = 1;
			}
			else if(month==12 && day ==31)
			{
				newYear = year + 1;
				newMonth = 1;
				newDay = 1;
			}
			else if(month ==1 | month ==3 | month ==5 | month== 7|month==8|month==10 |month==12)
			{
				if(day<31)
				{
					newDay = day+1;
				}
				else
				{
					newDay = 1;
					newMonth = month+1;
				}
			}
			else if(month ==4| month ==2|month ==9 | month ==6|month ==11 )
			{
				if(day<30)
				{
					newDay = day+1;
				}
				else
				{
					newDay = 1;
					newMonth = month+1;
				}
			}
			return Integer.toString(newYear) + "/" + Integer.toString(newMonth) +"/"+Integer.toString(newDay) ;
		}
		/**
		 * Hours and minutes are not padded either, so 9:05 appears as "9:5".
		 */
		public String getCurrentDateAndTime(){
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			String year = Integer.toString(calendar.get(Calendar.YEAR));
			String month = Integer.toString(calendar.get(Calendar.MONTH)+1);
			String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
			String hour = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
			String minute = Integer.toString(calendar.get(Calendar.MINUTE));
			return year + "/" + month +"/"+ day+" "+hour+":"+minute ;
		}
		/**
		 * Finds the key, then returns the text between the next two double quotes. For example,
		 * chinacalendar="abc" gives abc. CalendarAsyncTask lowercases the content, so keys are
		 * matched in lowercase. If the key is found but a closing quote is not, substring throws,
		 * and the catch in updateCalendar handles it.
		 */
		public String getCalendarDateToday(){
			String result = "";
			if(calendarReturnContent != null){
				int pos = calendarReturnContent.indexOf("chinacalendar=");
				if(pos != -1){
					int start = calendarReturnContent.indexOf("\"",pos) + 1;
					int end = calendarReturnContent.indexOf("\"",start);
					result = calendarReturnContent.substring(start, end);
				}
			}
			return result;
		}
		/**
		 * Defaults to "" when the key is absent, while the getters after it default to 无数据.
		 */
		public String getCalendarWeekOfDayToday(){
			String result = "";
			if(calendarReturnContent != null){
				int pos = calendarReturnContent.indexOf("week=");
				if(pos != -1){
					int start = calendarReturnContent.indexOf("\"",pos) + 1;
					int end = calendarReturnContent.indexOf("\"",start);
					result = calendarReturnContent.substring(start, end);
				}
			}
			return result;
		}
		public String getCalendarGanzhiToday(){
			String result = "无数据";
			if(calendarReturnContent != null){
				int pos = calendarReturnContent.indexOf("ganzhi=");
				if(pos != -1){
					int start = calendarReturnContent.indexOf("\"",pos) + 1;
					int end = calendarReturnContent.indexOf("\"",start);
					result = calendarReturnContent.substring(start, end);
				}
			}
			return result;
		}
		public String getSuitable(){
			String result = "无数据";
			if(calendarReturnContent != null){
				int pos = calendarReturnContent.indexOf("suitable=");
				if(pos != -1){
					int start = calendarReturnContent.indexOf("\"",pos) + 1;
					int end = calendarReturnContent.indexOf("\"",start);
					result = calendarReturnContent.substring(start, end);
				}
			}
			return result;
		}
		public String getAvoid(){
			String result = "无数据";
			if(calendarReturnContent != null){
				int pos = calendarReturnContent.indexOf("avoid=");
				if(pos != -1){
					int start = calendarReturnContent.indexOf("\"",pos) + 1;
					int end = calendarReturnContent.indexOf("\"",start);
					result = calendarReturnContent.substring(start, end);
				}
			}
			// An empty or blank value is shown as 无禁忌事宜 rather than left empty.
			if(result.trim().length() ==0) result = "无禁忌事宜";
			return result;
		}
		public String getAuspic(){
			String result = "无数据";
			if(calendarReturnContent != null){
				// Not the "auspic=" inside "inauspic=", whichever of the two comes first.
				Matcher auspic = Pattern.compile("(?<!in)auspic=").matcher(calendarReturnContent);
				int pos = auspic.find() ? auspic.start() : -1;
				if(pos != -1){
					int start = calendarReturnContent.indexOf("\"",pos) + 1;
					int end = calendarReturnContent.indexOf("\"",start);
					result = calendarReturnContent.substring(start, end);
				}
			}
			return result;
		}
		public String getInauspic(){
			String result = "无数据";
			if(calendarReturnContent != null){
				// Scanning for "inauspic=" never stops at a plain "auspic=", because that key
				// lacks the leading "in".
				int pos = calendarReturnContent.indexOf("inauspic=");
				if(pos != -1){
					int start = calendarReturnContent.indexOf("\"",pos) + 1;
					int end = calendarReturnContent.indexOf("\"",start);
					result = calendarReturnContent.substring(start, end);
				}
			}
			return result;
		}
		public String getUrakata(){
			String result = "无数据";
			if(calendarReturnContent != null){
				int pos = calendarReturnContent.indexOf("urakata=");
				if(pos != -1){
					int start = calendarReturnContent.indexOf("\"",pos) + 1;
					int end = calendarReturnContent.indexOf("\"",start);
					result = calendarReturnContent.substring(start, end);
				}
			}
			return result;
		}
		public String getFive(){
			String result = "无数据";
			if(calendarReturnContent != null){
				int pos = calendarReturnContent.indexOf("five=");
				if(pos != -1){
					int start = calendarReturnContent.indexOf("\"",pos) + 1;
					int end = calendarReturnContent.indexOf("\"",start);
					result = calendarReturnContent.substring(start, end);
				}
			}
			return result;
		}
		public String getRush(){
			String result = "无数据";
			if(calendarReturnContent != null){
				int pos = calendarReturnContent.indexOf("rush=");
				if(pos != -1){
					int start = calendarReturnContent.indexOf("\"",pos) + 1;
					int end = calendarReturnContent.indexOf("\"",start);
					result = calendarReturnContent.substring(start, end);
				}
			}
			return result;
		}
		public String getPeng(){
			String result = "无数据";
			if(calendarReturnContent != null){
				int pos = calendarReturnContent.indexOf("peng=");
				if(pos != -1){
					int start = calendarReturnContent.indexOf("\"",pos) + 1;
					int end = calendarReturnContent.indexOf("\"",start);
					result = calendarReturnContent.substring(start, end);
				}
			}
			return result;
		}
		/**
		 * Searches for the bare word without "=" in content that, unlike the main calendar text,
		 * was not lowercased. The first "caption" anywhere in the line wins.
		 */
		public String getCalendarAdCaption(){
			String result = "";
			if(calendarAdContent != null){
				int pos = calendarAdContent.indexOf("caption");
				if(pos != -1){
					int start = calendarAdContent.indexOf("\"",pos) + 1;
					int end = calendarAdContent.indexOf("\"",start);
					result = calendarAdContent.substring(start, end);
				}
			}
			return result;
		}
		public String getCalendarAdLink(){
			String result = "";
			if(calendarAdContent != null){
				int pos = calendarAdContent.indexOf("link");
				if(pos != -1){
					int start = calendarAdContent.indexOf("\"",pos) + 1;
					int end = calendarAdContent.indexOf("\"",start);
					result = calendarAdContent.substring(start, end);
				}
			}
			return result;
		}
		public String getCalendarAdMemo(){
			String result = "";
			if(calendarAdContent != null){
				int pos = calendarAdContent.indexOf("memo");
				if(pos != -1){
					int start = calendarAdContent.indexOf("\"",pos) + 1;
					int end = calendarAdContent.indexOf("\"",start);
					result = calendarAdContent.substring(start, end);
				}
			}
			return result;
		}		
		/**
		 * The "week" put has no commit of its own; the commit after "ganzhi" writes it, because
		 * puts collect in the same editor. "detail" joins six labelled fields with newlines.
		 */
		public void saveCurrentCalendarInformation(){
			SharedPreferences sp = getSharedPreferences("calendar", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("chinacalendar",getCalendarDateToday()).commit();
			editor.putString("week",getCalendarWeekOfDayToday());
			editor.putString("ganzhi",getCalendarGanzhiToday()).commit();
			editor.putString("suitable",getSuitable()).commit();
			editor.putString("avoid",getAvoid()).commit();
			editor.putString("detail","[吉神宜趋]"+getAuspic()+"\n[凶神宜忌]"+getInauspic()+"\n[胎神占方]"
			+getUrakata()+"\n[五行]"+getFive()+"\n[冲]"+getRush()+"\n[彭祖百忌]"+getPeng()).commit();
			editor.putString("adcaption",getCalendarAdCaption()).commit();
			editor.putString("admemo",getCalendarAdMemo()).commit();
			editor.putString("adlink",getCalendarAdLink()).commit();
		}
		/**
		 * "fortune=" does not match inside "fortunesec=", because the next character there is "s"
		 * and not "=", so today's and tomorrow's blocks are told apart.
		 */
		public String getTodaySignContent(){
			String result = "";
			if(signReturnContent != null){
				int pos = signReturnContent.indexOf("fortune=");
				if(pos != -1){
					int start  = signReturnContent.indexOf("\"",pos)+ 1;
					int end = signReturnContent.indexOf("\"",start);
					result = signReturnContent.substring(start, end);
				}
			}
			return result;	
		}
		public String getTomorrowSignContent(){
			String result = "";
			if(signReturnContent != null){
				int pos = signReturnContent.indexOf("fortunesec=");
				if(pos != -1){
					int start  = signReturnContent.indexOf("\"",pos)+ 1;
					int end = signReturnContent.indexOf("\"",start);
					result = signReturnContent.substring(start, end);
				}
			}
			return result;		
		}
		/**
		 * The sign text is '|'-separated. Fields 0 to 3 are parsed as ints, and fields 4 to 9 are
		 * returned as strings. For example, "3|4|2|5|..." gives total 3 and love 4. The defaults
		 * of 1 and "" apply only to null. An empty string goes on to parseInt and throws
		 * NumberFormatException, and too few fields throw ArrayIndexOutOfBoundsException;
		 * updateSign's catch swallows both.
		 */
		public int getTotalConditionToday(){
			int resultInInt = 1;
			if(todaySignContent !=null){
				String resultInString = todaySignContent.split("\\|")[0];
				resultInInt = Integer.parseInt(resultInString);
			}			
			return resultInInt;
		}
		public int getLoveConditionToday(){
			int resultInInt = 1;
			if(todaySignContent !=null){
				String resultInString = todaySignContent.split("\\|")[1];
				resultInInt = Integer.parseInt(resultInString);
			}
			return resultInInt;
		}
		public int getWorkConditionToday(){
			int resultInInt = 1;
			if(todaySignContent !=null){
				String resultInString = todaySignContent.split("\\|")[2];
				resultInInt = Integer.parseInt(resultInString);
			}
			return resultInInt;
		}
		public int getInvestmentConditionToday(){
			int resultInInt = 1;
			if(todaySignContent !=null){
				String resultInString = todaySignContent.split("\\|")[3];
				resultInInt = Integer.parseInt(resultInString);
			}
			return resultInInt;
		}
		public String getHealthIndexToday(){
			String result = "";
			if(todaySignContent !=null){
				result = todaySignContent.split("\\|")[4];
			}
			return result;
		}
		public String getNegotiationIndexToday(){
			String result = "";
			if(todaySignContent !=null){
				result = todaySignContent.split("\\|")[5];
			}
			return result;
		}
		public String getLuckyColorToday(){
			String result = "";
			if(todaySignContent !=null){
				result = todaySignContent.split("\\|")[6];
			}
			return result;
		}
		public String getLuckyNumberToday(){
			String result = "";
			if(todaySignContent !=null){
				result = todaySignContent.split("\\|")[7];
			}
			return result;
		}
		public String getMatchSignToday(){
			String result = "";
			if(todaySignContent !=null){
				result = todaySignContent.split("\\|")[8];
			}
			return result;
		}
		public String getTodayDetail(){
			String result = "";
			if(todaySignContent !=null){
				result = todaySignContent.split("\\|")[9];
			}
			return result;
		}
		/**
		 * Reads the same layout as the today getters, taken from tomorrowSignContent.
		 */
		public int getTotalConditionTomorrow(){
			int resultInInt = 1;
			if(tomorrowSignContent !=null){
				String resultInString = tomorrowSignContent.split("\\|")[0];
				resultInInt = Integer.parseInt(resultInString);
			}
			return resultInInt;
		}
		public int getLoveConditionTomorrow(){
			int resultInInt = 1;
			if(tomorrowSignContent !=null){
				String resultInString = tomorrowSignContent.split("\\|")[1];
				resultInInt = Integer.parseInt(resultInString);
			}
			return resultInInt;
		}
		public int getWorkConditionTomorrow(){
			int resultInInt = 1;
			if(tomorrowSignContent !=null){
				String resultInString = tomorrowSignContent.split("\\|")[2];
				resultInInt = Integer.parseInt(resultInString);
			}
			return resultInInt;
		}
		public int getInvestmentConditionTomorrow(){
			int resultInInt = 1;
			if(tomorrowSignContent !=null){
				String resultInString = tomorrowSignContent.split("\\|")[3];
				resultInInt = Integer.parseInt(resultInString);
			}
			return resultInInt;
		}
		public String getHealthIndexTomorrow(){
			String result = "";
			if(tomorrowSignContent !=null){
				result = tomorrowSignContent.split("\\|")[4];
			}
			return result;
		}
		public String getNegotiationIndexTomorrow(){
			String result = "";
			if(tomorrowSignContent !=null){
				result = tomorrowSignContent.split("\\|")[5];
			}
			return result;
		}
		public String getLuckyColorTomorrow(){
			String result = "";
			if(tomorrowSignContent !=null){
				result = tomorrowSignContent.split("\\|")[6];
			}
			return result;
		}
		public String getLuckyNumberTomorrow(){
			String result = "";
			if(tomorrowSignContent !=null){
				result = tomorrowSignContent.split("\\|")[7];
			}
			return result;
		}
		public String getMatchSignTomorrow(){
			String result = "";
			if(tomorrowSignContent !=null){
				result = tomorrowSignContent.split("\\|")[8];
			}
			return result;
		}
		public String getTomorrowDetail(){
			String result = "";
			if(tomorrowSignContent !=null){
				result = tomorrowSignContent.split("\\|")[9];
			}
			return result;
		}
		/**
		 * Same bare-word matching on signAdContent as the calendar ad getters, also on text that
		 * was not lowercased.
		 */
		public String getSignAdCaption(){
			String result = "";
			if(signAdContent != null){
				int pos = signAdContent.indexOf("caption");
				if(pos != -1){
					int start = signAdContent.indexOf("\"",pos) + 1;
					int end = signAdContent.indexOf("\"",start);
					result = signAdContent.substring(start, end);
				}
			}
			return result;
		}
		public String getSignAdMemo(){
			String result = "";
			if(signAdContent != null){
				int pos = signAdContent.indexOf("memo");
				if(pos != -1){
					int start = signAdContent.indexOf("\"",pos) + 1;
					int end = signAdContent.indexOf("\"",start);
					result = signAdContent.substring(start, end);
				}
			}
			return result;
		}
		public String getSignAdLink(){
			String result = "";
			if(signAdContent != null){
				int pos = signAdContent.indexOf("link");
				if(pos != -1){
					int start = signAdContent.indexOf("\"",pos) + 1;
					int end = signAdContent.indexOf("\"",start);
					result = signAdContent.substring(start, end);
				}
			}
			return result;
		}
		/**
		 * Writing SignId back makes the key exist from now on, which changes which branch
		 * updateSign takes next time. The date keys written here, dateoftoday and dateoftomorrow,
		 * are what updateSign compares against.
		 */
		public void saveCurrentSignInformation(){
			SharedPreferences sp = getSharedPreferences("sign", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			int signid = getSignId();
			editor.putInt("SignId", signid).commit();
			editor.putString("dateoftoday",getCurrentDate()).commit();
			editor.putString("updatetime","更新时间:"+getCurrentDateAndTime()).commit();
			editor.putString("todaydate","[今日运势 "+getCurrentDate()+"]").commit();
			editor.putInt("zongheyunshi",getTotalConditionToday()).commit();
			editor.putInt("aiqingyunshi",getLoveConditionToday()).commit();
			editor.putInt("gongzuozhuangtai",getWorkConditionToday()).commit();
			editor.putInt("licaitouzi",getInvestmentConditionToday()).commit();
			editor.putString("jiankangzhishu",getHealthIndexToday()).commit();
			editor.putString("shangtanzhishu",getNegotiationIndexToday()).commit();
			editor.putString("xingyunyanse",getLuckyColorToday()).commit();
			editor.putString("xingyunshuzi",getLuckyNumberToday()).commit();
			editor.putString("supeixingzuo",getMatchSignToday()).commit();
			editor.putString("detail",getTodayDetail()).commit();
			editor.putString("dateoftomorrow",getTomorrowDate()).commit();
			editor.putString("tomorrowdate","[明日运势 "+getTomorrowDate()+"]").commit();
			editor.putInt("zongheyunshi1",getTotalConditionTomorrow()).commit();
			editor.putInt("aiqingyunshi1",getLoveConditionTomorrow()).commit();
			editor.putInt("gongzuozhuangtai1",getWorkConditionTomorrow()).commit();
			editor.putInt("licaitouzi1",getInvestmentConditionTomorrow()).commit();
			editor.putString("jiankangzhishu1",getHealthIndexTomorrow()).commit();
			editor.putString("shangtanzhishu1",getNegotiationIndexTomorrow()).commit();
			editor.putString("xingyunyanse1",getLuckyColorTomorrow()).commit();
			editor.putString("xingyunshuzi1",getLuckyNumberTomorrow()).commit();
			editor.putString("supeixingzuo1",getMatchSignTomorrow()).commit();
			editor.putString("detail1",getTomorrowDetail()).commit();
			editor.putString("adcaption",getSignAdCaption()).commit();
			editor.putString("admemo",getSignAdMemo()).commit();
			editor.putString("adlink",getSignAdLink()).commit();
		}		
		/**
		 * getTodayInfo is evaluated twice, once for the test and once for the value. When a
		 * "<today" tag is present, the three day tags are saved under currentCityId, and this
		 * branch redraws nothing. Otherwise the widget is redrawn from fields already in memory,
		 * with the city name and buttons. Any exception, including an index past the end of the
		 * '|' fields, starts the service again.
		 */
		public void updateWeather(){
			new Thread(){
				@Override
				public void run() {
					try {
						if(!getTodayInfo().trim().equals("")){
							todayWebInfo = getTodayInfo();
							tomorrowWebInfo = getTomorrowInfo();
							afterDayWebInfo = getAfterDayInfo();
							saveWeatherInformation(currentCityId);
						}						
						else{
							updateWidgetWeather();
							if(myContext != null){
								RemoteViews rv1 = new RemoteViews(getPackageName(),R.layout.desklayout);
								// No modulo here. An index past cities.length throws, and the
								// catch below handles it.
								updateCityName(rv1, cities[currentCityId]);
								updateButton(rv1);
							}
						}
					} catch (Exception e) {
						Intent intent = new Intent();
						intent.setClass(UpdateService.this, UpdateService.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startService(intent);
					}
					
				};
			}.start();
		}
		/**
		 * Builds its text from todayWebInfo and weatherReturnContent as they are in memory, not
		 * from the saved preferences.
		 */
		public void updateWidgetWeather(){
			RemoteViews rv1 = new RemoteViews(getPackageName(),R.layout.desklayout);		
			updateWeatherInfo(rv1,
					getWeatherConditionToday()+" "+getTempreture());
		}
		public int getWeatherImageResId(){
			int result = R.drawable.qing;
			SharedPreferences sp = getSharedPreferences("weather", Context.MODE_PRIVATE);
			// A missing key defaults to 晴, which is in the table and gives the qing icon.
			String condition1 = sp.getString("weathertoday"+Integer.toString(currentCityId),
					"晴").trim();
			int pos= existWeatherType(condition1);
			if(pos!=-1){
				result = weatherImagesResIds[pos];
				
			}
			else{
				// For names not in the table, the branches test substrings from top to bottom and
				// the first whose substrings all occur wins (the last one needs only 雨 or 雪).
				// Moving a branch changes which icon mixed conditions get.
				if(condition1.indexOf("中雨")!=-1&condition1.indexOf("大雨")!=-1&condition1.indexOf("暴雨")!=-1){
					result = R.drawable.daiyu;
				}
				else if(condition1.indexOf("晴")!=-1&condition1.indexOf("小雨")!=-1&condition1.indexOf("中雨")!=-1){
					result = R.drawable.qing_leizhenyu;
				}
				else if(condition1.indexOf("小雨")!=-1&condition1.indexOf("中雨")!=-1&condition1.indexOf("多云")!=-1){
					result = R.drawable.daiyu;
				}
				else if(condition1.indexOf("中雨")!=-1&condition1.indexOf("大雨")!=-1&condition1.indexOf("暴雨")!=-1){
					result = R.drawable.daibaoyu;
				}
				else if(condition1.indexOf("雷阵雨")!=-1&condition1.indexOf("中雨")!=-1&condition1.indexOf("小雨")!=-1){
					result = R.drawable.leizhenyu;
				}
				else if(condition1.indexOf("中雨")!=-1&condition1.indexOf("大雨")!=-1){
					result = R.drawable.daiyu;
				}
				else if(condition1.indexOf("大暴雨")!=-1&condition1.indexOf("特大暴雨")!=-1){
					result = R.drawable.tedaibaoyu;
				}
				else if(condition1.indexOf("暴雨")!=-1&condition1.indexOf("大暴雨")!=-1){
					result = R.drawable.baoyu;
				}
				else if(condition1.indexOf("大雪")!=-1&condition1.indexOf("暴雪")!=-1){
					result = R.drawable.baoxue;
				}
				else if(condition1.indexOf("大雨")!=-1&condition1.indexOf("暴雨")!=-1){
					result = R.drawable.daibaoyu;
				}
				else if(condition1.indexOf("大雨")!=-1&condition1.indexOf("小雨")!=-1){
					result = R.drawable.daiyu;
				}
				else if(condition1.indexOf("雷阵雨")!=-1&condition1.indexOf("冰雹")!=-1){
					result = R.drawable.leizhenyu;
				}
				else if(condition1.indexOf("雷阵雨")!=-1&condition1.indexOf("阴")!=-1){
					result = R.drawable.qing_leizhenyu;
				}
				else if(condition1.indexOf("晴")!=-1&condition1.indexOf("多云")!=-1){
					result = R.drawable.duoyun_qing;
				}
				else if(condition1.indexOf("晴")!=-1&condition1.indexOf("雷阵雨")!=-1){
					result = R.drawable.qing_leizhenyu;
				}
				else if(condition1.indexOf("晴")!=-1&condition1.indexOf("中雨")!=-1){
					result = R.drawable.xiaoyu;
				}
				else if(condition1.indexOf("晴")!=-1&condition1.indexOf("小雨")!=-1){
					result = R.drawable.xiaoyu;
				}
				else if(condition1.indexOf("小雪")!=-1&condition1.indexOf("中雪")!=-1){
					result = R.drawable.baoxue;
				}
				else if(condition1.indexOf("小雨")!=-1&condition1.indexOf("中雨")!=-1){
					result = R.drawable.xiaoyu;
				}
				else if(condition1.indexOf("雷阵雨")!=-1&condition1.indexOf("中雨")!=-1){
					result = R.drawable.leizhenyu;
				}
				else if(condition1.indexOf("雷阵雨")!=-1&condition1.indexOf("小雨")!=-1){
					result = R.drawable.leizhenyu;
				}
				else if(condition1.indexOf("雷阵雨")!=-1&condition1.indexOf("大雨")!=-1){
					result = R.drawable.leizhenyu;
				}
				else if(condition1.indexOf("小雨")!=-1&condition1.indexOf("多云")!=-1){
					result = R.drawable.xiaoyu;
				}
				else if(condition1.indexOf("阵雨")!=-1&condition1.indexOf("多云")!=-1){
					result = R.drawable.xiaoyu;
				}
				else if(condition1.indexOf("阵雨")!=-1&condition1.indexOf("阴")!=-1){
					result = R.drawable.xiaoyu;
				}
				else if(condition1.indexOf("雷阵雨")!=-1&condition1.indexOf("多云")!=-1){
					result = R.drawable.qing_leizhenyu;
				}
				else if(condition1.indexOf("中雪")!=-1&condition1.indexOf("大雪")!=-1){
					result = R.drawable.baoxue;
				}
				else if(condition1.indexOf("晴")!=-1&condition1.indexOf("阴")!=-1){
					result = R.drawable.qing_yin;
				}
				else if(condition1.indexOf("雨")!=-1| condition1.indexOf("雪")!=-1){
					result = R.drawable.yu_xue;
				}
			}
			return result;
		}
		/**
		 * Returns everything from "<today" up to and including the first "/>" after it; the +2
		 * keeps those two characters. Tomorrow and the third day use the same rule with their own
		 * tags.
		 */
		public String getTodayInfo(){
			String todayInfo = "";
			if(weatherReturnContent != null){
				int pos = weatherReturnContent.indexOf("<today");
				if(pos != -1){
					int end = weatherReturnContent.indexOf("/>", pos);
					todayInfo = weatherReturnContent.substring(pos,end+2);					
				}
			}
			return todayInfo;
		}
		public String getTomorrowInfo(){
			String tomorrowInfo = "";
			if(weatherReturnContent != null){
				int pos = weatherReturnContent.indexOf("<tomorrow");
				if(pos != -1){
					int end = weatherReturnContent.indexOf("/>", pos);
					tomorrowInfo = weatherReturnContent.substring(pos,end+2);					
				}
			}
			return tomorrowInfo;
		}
		public String getAfterDayInfo(){
			String afterDayInfo = "";
			if(weatherReturnContent != null){
				int pos = weatherReturnContent.indexOf("<third");
				if(pos != -1){
					int end = weatherReturnContent.indexOf("/>", pos);
					afterDayInfo = weatherReturnContent.substring(pos,end+2);					
				}
			}
			return afterDayInfo;
		}
		/**
		 * Drops everything up to and including the first 年, so "X年3月7日" becomes "3月7日".
		 * getRidOfYear1 does the same with the first '-', and both return the input unchanged when
		 * the mark is absent.
		 */
		public String getRidOfYear(String date){
			String result= date;
			int pos = date.indexOf("年");
			if(pos!= -1){
				result = date.substring(pos+1);
			}
			return result;
		}
		public String getRidOfYear1(String date){
			String result= date;
			int pos = date.indexOf("-");
			if(pos!= -1){
				result = date.substring(pos+1);
			}
			return result;
		}
		/**
		 * Keys use the list position cityId, which getWeatherInfo and getWeatherImageResId read
		 * back through currentCityId. Composite values join their parts with "\n".
		 */
		public void saveWeatherInformation(int cityId){
			SharedPreferences sp = getSharedPreferences("weather", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed =sp.edit(); // 编辑器
			ed.putString("weathertoday"+Integer.toString(cityId), 
					getWeatherConditionToday()).commit();
			ed.putString("weathertomorrow"+Integer.toString(cityId), 
					getWeatherConditionTomorrow()).commit();
			ed.putString("weatherafterday"+Integer.toString(cityId), 
					getWeatherConditionAfterDay()).commit();
			ed.putString("tempreture"+Integer.toString(cityId), 
					getTempreture()).commit();
			ed.putString("weatherandwindtoday"+Integer.toString(cityId), 
					getWeatherConditionToday()+"\n" +getWindTypeToday()
					+"\n" +getWindPowerToday()).commit();	
			ed.putString("publishtime"+Integer.toString(cityId), 
					getRidOfYear1(getPublishTimeStr())).commit();
			ed.putString("windtype"+Integer.toString(cityId), 
					getWindTypeToday()).commit();
			ed.putString("windpower"+Integer.toString(cityId), 
					getWindPowerToday()).commit();
			ed.putString("today1"+Integer.toString(cityId), 
					getRidOfYear(getDateOfToday())+"\n" +
					getWeekOfDayToday()).commit();
			ed.putString("tomorrow1"+Integer.toString(cityId), 
					getRidOfYear(getDateOfTomorrow())+"\n" +
					getWeekOfDayTomorrow()).commit();
			ed.putString("afterday1"+Integer.toString(cityId), 
					getRidOfYear(getDateOfAfterDay())+"\n" +
					getWeekOfDayAfterDay()).commit();
			ed.putString("today"+Integer.toString(cityId), 
					getTempretureRangeToday()+"\n" +getWeatherConditionToday()
					+"\n" +getWindTypeToday()).commit();
			ed.putString("tomorrow"+Integer.toString(cityId), 
					getTempretureRangeTomorrow()+"\n" +getWeatherConditionTomorrow()
					+"\n" +getWindTypeTomorrow()).commit();
			ed.putString("afterday"+Integer.toString(cityId), 
					getTempretureRangeAfterDay()+"\n" +
					getWeatherConditionAfterDay()
					+"\n" +getWindTypeAfterDay()).commit();
			ed.putString("ultraviolet"+Integer.toString(cityId), 
					getUltravioletPowerToday()).commit();
			ed.putString("pollution"+Integer.toString(cityId), 
					getPollutionIndex()).commit();
			ed.putString("dress"+Integer.toString(cityId),
				getDressIndex()).commit();
			ed.putString("cough"+Integer.toString(cityId), 
					getCoughIndex()).commit();
			ed.putString("comfort"+Integer.toString(cityId), 
					getComfortIndex()).commit();
			ed.putString("umbrella"+Integer.toString(cityId), 
					getUmbrellaIndex()).commit();
			ed.putString("sport"+Integer.toString(cityId),
					getSportIndex()).commit();
			ed.putString("travel"+Integer.toString(cityId), 
					getTravelIndex()).commit();
			ed.putString("makeup"+Integer.toString(cityId), 
					getMakeupIndex()).commit();
			ed.putString("street"+Integer.toString(cityId),
					getStreetIndex()).commit();
			ed.putString("transport"+Integer.toString(cityId), 
					getTransportIndex()).commit();
			ed.putString("traffic"+Integer.toString(cityId), 
					getTrafficIndex()).commit();
			ed.putString("hairdressing"+Integer.toString(cityId), 
					getHairdressingIndex()).commit();
		}
		/**
		 * Field map of each day's '|'-separated text: 0 holds the content="date, 1 the weekday, 4
		 * the condition, 5 the temperature range, 6 the wind type and 8 the wind power. Today's
		 * text also has 9 UV, 10 comfort, 11 pollution, 13 cure, 14 dress, 18 cough, 19 makeup, 20
		 * travel, 23 transport, 24 sport, 26 umbrella, 27 traffic, 29 street and 30 hairdressing.
		 */
		public String getWeatherConditionToday(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[4];
			}
			return result;
		}
		public String getWeatherConditionTomorrow(){
			String result = "";
			if(tomorrowWebInfo != null){
				result = tomorrowWebInfo.split("\\|")[4];
			}
			return result;
		}
		public String getWeatherConditionAfterDay(){
			String result = "";
			if(afterDayWebInfo != null){
				result = afterDayWebInfo.split("\\|")[4];
			}
			return result;
		}
		/**
		 * Takes the text from the "||" after onceweather= up to the first |"> after it. For
		 * example, onceweather="T||25℃|"> gives 25℃. A blank result becomes "----".
		 */
		public String getTempreture(){
			String result = "";
			if(weatherReturnContent != null){
				int pos = weatherReturnContent.indexOf("onceweather=");
				if(pos != -1){
					int start = weatherReturnContent.indexOf("||", pos);
					int end = weatherReturnContent.indexOf("|\">",pos);
					result = weatherReturnContent.substring(start+2, end);
				}
			}
			if(result.trim().length()==0){
				result = "----";
			}
			return result;
		}
		public String getTempretureRangeToday(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[5];
			}
			return result;
		}
		public String getDateOfToday(){
			String result = " ";
			// The +9 skips the 8 characters of content= plus the opening quote that follows it.
			if(todayWebInfo != null){
				String temp = todayWebInfo.split("\\|")[0];
				int pos = temp.indexOf("content=");
				result = temp.substring(pos+9);
			}
			return result;
		}
		public String getDateOfTomorrow(){
			String result = " ";
			if(tomorrowWebInfo != null){
				String temp = tomorrowWebInfo.split("\\|")[0];
				int pos = temp.indexOf("content=");
				result = temp.substring(pos+9);
			}
			return result;
		}
		public String getDateOfAfterDay(){
			String result = " ";
			if(afterDayWebInfo != null){
				String temp = afterDayWebInfo.split("\\|")[0];
				int pos = temp.indexOf("content=");
				result = temp.substring(pos+9);
			}
			return result;
		}
		public String getWeekOfDayToday(){
			String result = "";
			if(todayWebInfo != null){
				result =todayWebInfo.split("\\|")[1];
			}
			return result;
		}
		public String getWeekOfDayTomorrow(){
			String result = "";
			if(tomorrowWebInfo != null){
				result =tomorrowWebInfo.split("\\|")[1];
			}
			return result;
		}
		public String getWeekOfDayAfterDay(){
			String result = "";
			if(afterDayWebInfo != null){
				result =afterDayWebInfo.split("\\|")[1];
			}
			return result;
		}
		/**
		 * The +13 skips onceweather= and its opening quote. The text up to "||" is the publish
		 * time, so onceweather="T||25℃|"> gives T. A blank result becomes "- --:--".
		 */
		public String getPublishTimeStr(){
			String result = "";
			if(weatherReturnContent != null){
				int pos = weatherReturnContent.indexOf("onceweather=");
				if(pos!= -1){
					int end = weatherReturnContent.indexOf("||", pos);
					result = weatherReturnContent.substring(pos+13,end);
				}		
			}
			if(result.trim().length() ==0) result = "- --:--";
			return result;
		}
		public String getTempretureRangeTomorrow(){
			String result = "";
			if(tomorrowWebInfo != null){
				result = tomorrowWebInfo.split("\\|")[5];
			}
			return result;
		}
		public String getTempretureRangeAfterDay(){
			String result = "";
			if(afterDayWebInfo != null){
				result = afterDayWebInfo.split("\\|")[5];
			}
			return result;
		}
		public String getWindTypeToday(){
			String result = "";
			if(todayWebInfo != null){
				result =todayWebInfo.split("\\|")[6];
			}
			return result;
		}
		public String getWindTypeTomorrow(){
			String result = "";
			if(tomorrowWebInfo != null){
				result =tomorrowWebInfo.split("\\|")[6];
			}
			return result;
		}
		public String getWindTypeAfterDay(){
			String result = "";
			if(afterDayWebInfo != null){
				result =afterDayWebInfo.split("\\|")[6];
			}
			return result;
		}
		public String getWindPowerToday(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[8];
			}
			return result;
		}
		public String getUltravioletPowerToday(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[9];
			}
			return result;
		}
		public String getPollutionIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[11];
			}
			return result;
		}
		public String getDressIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[14];
			}
			return result;
		}
		public String getCoughIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[18];
			}
			return result;
		}
		public String getComfortIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[10];
			}
			return result;
		}
		public String getCureIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[13];
			}
			return result;
		}
		public String getSportIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[24];
			}
			return result;
		}
		public String getTravelIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[20];
			}
			return result;
		}
		public String getMakeupIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[19];
			}
			return result;
		}
		public String getStreetIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[29];
			}
			return result;
		}
		public String getTransportIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[23];
			}
			return result;
		}
		public String getTrafficIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[27];
			}
			return result;
		}
		public String getUmbrellaIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[26];
			}
			return result;
		}
		public String getHairdressingIndex(){
			String result = "";
			if(todayWebInfo != null){
				result = todayWebInfo.split("\\|")[30];
			}
			return result;
		}
		/**
		 * The wake lock is held only between these two calls.
		 */
		public void keepServiceAwake(){
			if(myContext!=null){
				PowerManager pManager = (PowerManager)myContext.getSystemService(Context.POWER_SERVICE);
				wakelock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"UpdateService");
				wakelock.acquire();
				wakelock.release();
			}
		}
		/**
		 * Cancels the ticker and drops both timer references, so a later onStart creates a new
		 * Timer and task.
		 */
		@Override
		public void onDestroy() {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			mTimerTask.cancel();
			mTimerTask = null;
			totalRunningTime=0;
			stopSelf();
			super.onDestroy();			
		}
		/**
		 * Only the first line of the response is read, then lowercased. Any failure, including a
		 * null line reaching toLowerCase, leaves content null.
		 */
		class MyAsyncTask extends AsyncTask<String, Integer, String> {
			@Override
			protected String doInBackground(String... params) {
				String content = null;
				try {
					URL url = new URL(params[0]);
					URLConnection conn = url.openConnection();
					InputStreamReader isr = new InputStreamReader(conn.getInputStream());
					try (BufferedReader rd = new BufferedReader(isr)) {
						content = rd.readLine();
					}
					content = content.toLowerCase();
				} catch (Exception e) {
				}
				return content;
			}
			/**
			 * Runs on the main thread. A null result still calls updateWeather; getTodayInfo then
			 * returns "", so the widget is redrawn from cached values.
			 */
			@Override
			protected void onPostExecute(String result) {
				weatherReturnContent = result;
				updateWeather();			
			}			
	    }
		/**
		 * Unlike the other tasks, this text is not lowercased.
		 */
		class GetFivedayTempreturesAsyncTask extends AsyncTask<String, Integer, String> {
			@Override
			protected String doInBackground(String... params) {
				String content = null;
				try {
					URL url = new URL(params[0]);
					URLConnection conn = url.openConnection();
					InputStreamReader isr = new InputStreamReader(
							conn.getInputStream());
					try (BufferedReader rd = new BufferedReader(isr)) {
						content = rd.readLine();
					}
				} catch (Exception e) {
				}
				return content;
			}
			@Override
			protected void onPostExecute(String result) {
				// Only a non-blank result is parsed. ids[currentCityId] is read when the download
				// finishes, so if the city is switched mid-download, the data is filed under the
				// newly selected city.
				if(result != null && result.trim().length()!=0){
					fti.setContent(result);
					saveFiveday(ids[currentCityId]);
				}
			}			
	    }
		class SignAsyncTask extends AsyncTask<String, Integer, String> {
			@Override
			protected String doInBackground(String... params) {
				// The ad request comes first in the same try, so if it fails, the main request is
				// skipped and content stays null.
				String content = null;
				try {
					URL adUrl = new URL("http://client.example/xml/weather/advertise.jsp");
					URLConnection conn1 = adUrl.openConnection();
					InputStreamReader isr1 = new InputStreamReader(conn1.getInputStream());
					try (BufferedReader rd1 = new BufferedReader(isr1)) {
						signAdContent = rd1.readLine();
					}
					URL url = new URL(params[0]);
					URLConnection conn = url.openConnection();
					InputStreamReader isr = new InputStreamReader(
							conn.getInputStream());
					try (BufferedReader rd = new BufferedReader(isr)) {
						content = rd.readLine();
					}
					content = content.toLowerCase();
				} catch (Exception e) {
				}
				return content;
			}
			@Override
			protected void onPostExecute(String result) {
				// Stores the result, even a null one, and then starts the sign thread, which reads
				// it.
				signReturnContent = result;
				updateSign();			
			}			
	    }
		class CalendarAsyncTask extends AsyncTask<String, Integer, String> {
			@Override
			protected String doInBackground(String... params) {
				// Same order as SignAsyncTask: the ad line first, then the calendar line, which is
				// the only one lowercased.
				String content = null;
				try {
					URL adUrl = new URL("http://client.example/xml/weather/advertise.jsp");
					URLConnection conn1 = adUrl.openConnection();
					InputStreamReader isr1 = new InputStreamReader(conn1.getInputStream());
					try (BufferedReader rd1 = new BufferedReader(isr1)) {
						calendarAdContent = rd1.readLine();
					}
					URL url = new URL(params[0]);
					URLConnection conn = url.openConnection();
					InputStreamReader isr = new InputStreamReader(
							conn.getInputStream());
					try (BufferedReader rd = new BufferedReader(isr)) {
						content = rd.readLine();
					}
					content = content.toLowerCase();
				} catch (Exception e) {
				}
				return content;
			}
			@Override
			protected void onPostExecute(String result) {
				calendarReturnContent = result;
				updateCalendar();			
			}			
	    }
		/**
		 * Uses the service's own context, so unlike DeskWidget.isNetworkAvailable it does not
		 * depend on myContext.
		 */
		public boolean isNetworkAvailable() {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isAvailable();
		}
		/**
		 * Fills myContext with the application context only when it is empty.
		 */
		private void reGetContext(){
			if(myContext == null){
				myContext = this.getApplicationContext();
			}
		}	
		/**
		 * A single key that is overwritten each time, so only the latest null-context time is
		 * kept.
		 */
		public void saveToLog(){
			SharedPreferences sp = getSharedPreferences("log", Context.MODE_PRIVATE);
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			String year = Integer.toString(calendar.get(Calendar.YEAR));
			String month = Integer.toString(calendar.get(Calendar.MONTH)+1);
			String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
			String hour = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
			String minute = Integer.toString(calendar.get(Calendar.MINUTE));
			String second = Integer.toString(calendar.get(Calendar.SECOND));
			sp.edit().putString("errorOccuredTime", "Context has become null!The time is>>" +
							year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second).commit();	
		}
	}
}
