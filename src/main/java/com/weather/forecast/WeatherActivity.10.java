package com.weather.forecast;

import android.ad.AppConnect;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class WeatherActivity extends Activity {

	/**
	 * Defaults to true while the firstused key has never been written.
	 */
	private boolean isFirstUsed(){
		SharedPreferences sp = getSharedPreferences("weather", MODE_PRIVATE);
		return sp.getBoolean("firstused", true);
	}
	
	//是否是第一次使用
	private void setFirstUsed(boolean is){
		SharedPreferences sp = getSharedPreferences("weather", MODE_PRIVATE);
		sp.edit().putBoolean("firstused", is).commit();
	}
	
	/**
	 * Stored in the same "weather" preferences file as the first-use flag.
	 */
	public void setStartupScreen(int screen){
		SharedPreferences sp = getSharedPreferences("weather", MODE_PRIVATE);
		sp.edit().putInt("defaultscreenindex", screen).commit();
	}
	
	public int currentCityId = 0;
	public boolean updateNow = false;

    /**
     * A throwaway ImageView is used only to decode the URI into a Drawable.
     */
    public Drawable getLocalDrawable(String picPath){
    	ImageView temp = new ImageView(this);
    	temp.setImageURI(Uri.parse(picPath));
    	return temp.getDrawable();
    }
    
    /**
     * The two keys are written in separate commits, isextra first.
     */
    public void saveBgInfo(boolean isExtra,String bgPath){
		SharedPreferences sp = getSharedPreferences("systemsetting", MODE_PRIVATE);
		sp.edit().putBoolean("isextra", isExtra).commit();
		sp.edit().putString("bgpath", bgPath).commit();
    }
	
	
	public boolean isBgExtra(){
		SharedPreferences sp = getSharedPreferences("systemsetting",MODE_PRIVATE);
		return sp.getBoolean("isextra", false);
	}	
	
	/**
	 * Returns null until a background has been saved.
	 */
	public String getBgPath(){
		SharedPreferences sp = getSharedPreferences("systemsetting",MODE_PRIVATE);
		return sp.getString("bgpath", null);
	}
	
	//******************************************************************
	//************************** 广告的条                  ***************
	private AdView mAdView = null;
	private void initAd(int aX,int aY,int interval){		
		mAdView = new AdView(this, aX, aY, interval);		
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not key repeats, opens the exit dialog. Returning true
		// consumes the key, so the activity does not close unless the positive button's listener
		// does it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("温馨提示！");
			dialog.setMessage("你确定要退出黄历星座手机天气吗？");
			dialog.setIcon(R.drawable.icon);
			dialog.setCancelable(true);
			dialog.setNegativeButton("取消", cancelClickListener);
			dialog.setPositiveButton("确定", sureClickListener);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The dialog dismisses itself on a button click, so cancel needs no body.
	 */
	DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public String[] cities;
	
	public int[] ids;
    
	/**
	 * The menu is rebuilt on every open from the current page, and pages other than 0, 2 and 3 get
	 * an empty menu. Item ids 1 to 3 mean different actions on each page, so onOptionsItemSelected
	 * must branch on the same page index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int pageIndex = scrolllayout.getCurScreen();
		menu.clear();
		if (pageIndex == 0) {

			menu.add(0, 1, 2, "更新天气");
			menu.findItem(1).setIcon(android.R.drawable.ic_menu_rotate);
			menu.add(0, 2, 3, "管理城市");
			menu.findItem(2).setIcon(android.R.drawable.ic_menu_agenda);
			menu.add(0, 3, 4, "更新设置");
			menu.findItem(3).setIcon(android.R.drawable.ic_menu_preferences);
			
			menu.add(0, 8, 6, "停止/开启动画");
			menu.add(0,9, 7, "恢复默认皮肤");
			SubMenu subMenu = menu.addSubMenu(0, 5, 5, "天气转发");
			subMenu.setIcon(android.R.drawable.ic_menu_set_as);
			subMenu.add(0, 51, 51, "今天天气");
			subMenu.add(0, 52, 52, "今天指数");
			subMenu.add(0, 53, 53, "今天天气+今天指数");
			subMenu.add(0, 54, 54, "明天天气+后天天气");
			subMenu.add(0, 55, 55,"全部信息");
			
			SubMenu subMenu2 = menu.addSubMenu(0, 7, 1, "桌面城市显示");
			subMenu2.setIcon(android.R.drawable.ic_menu_edit);
			// City items use id i+20, so the default branch recovers the index by subtracting 20.
			// A list longer than 31 cities would give ids 51 and up, which the forward cases
			// handle instead.
			for(int i=0;i<cities.length;i++)
				subMenu2.add(0,i+20,i+20,cities[i]);
		} else if (pageIndex == 2) {
			menu.add(0,1,0,"更新黄历");
			menu.findItem(1).setIcon(android.R.drawable.ic_menu_rotate);	
			menu.add(0,2,0,"信息转发");
			menu.findItem(2).setIcon(android.R.drawable.ic_menu_set_as);
			menu.add(0,3,0,"查询日期");
			menu.findItem(3).setIcon(android.R.drawable.ic_menu_zoom);
		} else if (pageIndex==3){
			menu.add(0,1,0,"更新星座");
			menu.findItem(1).setIcon(android.R.drawable.ic_menu_rotate);	
			menu.add(0,2,0,"信息转发");
			menu.findItem(2).setIcon(android.R.drawable.ic_menu_set_as);	
			
			SubMenu subMenu = menu.addSubMenu(0, 3, 0, "更换星座");
			subMenu.setIcon(android.R.drawable.ic_menu_slideshow);
			subMenu.setHeaderIcon(android.R.drawable.ic_menu_gallery);
			// Sign items use id i+11. The page 3 switch maps ids 11 to 22 onto signId 1 to 12, so
			// only the first twelve entries of signs have a handler.
			for(int i=0;i<signs.length;i++)
			subMenu.add(0,i+11,i+11,signs[i]);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {

		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int pageIndex = scrolllayout.getCurScreen();
		if (pageIndex == 0){
			switch (item.getItemId()) {
			case 1: {
				// Both weather requests are sent only when the network is available. Both use
				// ids[currentCityId], so ids and cities must stay index-aligned.
				boolean continuable = Utility.isNetworkAvailable(this);
				if (!continuable) {									
					Utility.showInfo(this, "当前网络不可用!",Toast.LENGTH_SHORT);
					break;
				}
				Utility.showInfo(this, "正在更新天气数据...",Toast.LENGTH_SHORT);

				WeatherAsyncTask weatherAsyncTask = new WeatherAsyncTask();
				weatherAsyncTask.execute(new String[] { "http://forecast-feed.example/xml/weather_and.jsp?cid="+Integer.toString(ids[currentCityId]) });

				GetFivedayTempreturesAsyncTask gftat = new GetFivedayTempreturesAsyncTask();
				gftat.execute(new String[]{"http://forecast-feed.example/xml/weather/weather_and.jsp?cid="+Integer.toString(ids[currentCityId])});
				break;
			}
			case 2:{
				Intent intent=new Intent(this,CityManagement.class);
				startActivityForResult(intent,11);		
				// Build.VERSION.SDK is a string and is parsed first. overridePendingTransition
				// exists only from API level 5.
				int version=Integer.valueOf(Build.VERSION.SDK);
		 		if(version>=5)
		 		{
		 			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);  
		 		}
				// This screen is finished right after the next one starts, so the new activity
				// replaces it.
				finish();
				break;	
				}	
			case 3:{	
				Intent intent=new Intent(this,UpdateSettingActivity.class);
				startActivityForResult(intent,11);
				
				
				int version=Integer.valueOf(Build.VERSION.SDK);
		 		
		 		if(version>=5)
		 		{
		 			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);  
		 		}
				finish();
				break;
				}
			case 4:
			case 5:
			case 6:
			case 7:
				break;
			case 51:{
				String msg = getMsgTodayWeather();
				Utility.sendMessage(this, msg);
				break;
				}
			case 52:{
				String msg = getMsgIndex();
				Utility.sendMessage(this, msg);
				break;	
				}
			case 53: {
				String msg = getMsgTodayWeather()+"\n"+getMsgIndex();
				Utility.sendMessage(this, msg);
				break;	
				}	
			case 54:{
				String msg = getMsgNextTwoDaysWeather();
				Utility.sendMessage(this, msg);
				break;
				}
			case 55:{
				String msg = getMsgWeatherContent()+getMsgIndex();
				Utility.sendMessage(this, msg);
				break;
				}
			case 8:{
				// Stopping releases the clouds and then stops the animation. Starting creates the
				// clouds before the animation starts.
				if(scrolllayout.bgAnimationIsAbled){
					scrolllayout.bgAnimationIsVisible = false;
					scrolllayout.recycleClouds();
					scrolllayout.stopBGAnimation();
					scrolllayout.invalidate();
					setBGAnimation(false);
				}
				else{
					scrolllayout.initialClound();
					scrolllayout.bgAnimationIsVisible = true;
					scrolllayout.startBGAnimation();
					scrolllayout.invalidate();
					setBGAnimation(true);					
				}
				break;
				}
			case 9:{
				// The old bitmap is taken before the new drawable is set. It is recycled only if
				// it is non-null and not already recycled.
				Bitmap temp = scrollBg.getBg();
				scrollBg.setBackgroundColor(0xff000000);
				if(temp != null && !temp.isRecycled()){
					temp.recycle();
				}			
				
				BitmapDrawable newtemp = Utility.loadDrawable(this, R.drawable.bg1);
				scrollBg.setBitmapDrawable(newtemp);
				// The built-in background is saved as the literal text "R.drawable.bg1" with
				// isextra false. Readers should check isBgExtra before treating bgpath as a URI.
				saveBgInfo(false,"R.drawable.bg1");
				break;
			}
			case 10:
			{
				AppConnect.getInstance(this).update(this, "http://client.update-host.example/json/usereg.jsp?pos=48",
						 new AppConnect.IUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus) {
					// Only status 0 shows the update dialog. Any other status is ignored.
					switch (updateStatus) {
					case 0:
					{
						AppConnect.getInstance(getParent()).showUpdateDialog(WeatherActivity.this);
					}
							break;
					default:
					}
					}
				});
				break;
			}
			// On page 0, every id not matched above is read as a city index. For example, id 22
			// selects cities[2] and makes it the widget city.
			default: {
					String city = cities[item.getItemId() - 20];
				    // The widget city is set on static fields of DeskWidget.UpdateService. The
				    // reload broadcast is sent before updateNow is raised.
				    DeskWidget.UpdateService.currentCityId = item.getItemId() - 20;

				    Intent in = new Intent("com.weather.forecast.widget.reload_cities");				
					this.sendBroadcast(in);
					
					DeskWidget.UpdateService.updateNow = true;
										
					Utility.showInfo(this, "设置成功！桌面显示城市设置为\"" + city + "\"!",Toast.LENGTH_SHORT);
					break;
				}
			}
		}
		else if (pageIndex == 2){
			switch (item.getItemId()) {
			case 1: {
				boolean continuable = Utility.isNetworkAvailable(this);
				if (!continuable){
					Utility.showInfo(this, "当前网络不可用!", Toast.LENGTH_SHORT);
					break;
				}		
				Utility.showInfo(this, "正在更新黄历数据...",Toast.LENGTH_SHORT);
				
				// The date is reset to the current day before the almanac is requested. The d
				// parameter is the year followed by the month and day strings.
				yearNow = getYear();
				month = getMonth();
				day = getDay();
				CalendarAsyncTask calendarAsyncTask = new CalendarAsyncTask();
				calendarAsyncTask.execute(new String[] { "http://wap.forecast-feed.example/xml/almanac_new.jsp?d="+Integer.toString(yearNow)+toNormalStr(month)+toNormalStr(day) });
				break;
			}
			case 2:{
				String content = getMsgCalendarContent();				
				Utility.sendMessage(this, content);
				break;
			}
			case 3:{
				if(datePicker == null){
					// DatePickerDialog takes a zero-based month while the month field is
					// one-based. For example, month 3 is passed as 2. The dialog is created once
					// and then reused.
					datePicker = new DatePickerDialog(this, dateSetListener, yearNow, month-1, day);
					datePicker.show();
				}
				else if(datePicker != null){
					datePicker.show();
				}
				break;
			}
			}
			
		}
		else if (pageIndex == 3){
			switch (item.getItemId()) {
			case 1: {
				boolean continuable = Utility.isNetworkAvailable(this);
				if (!continuable){
					Utility.showInfo(this, "当前网络不可用!", Toast.LENGTH_SHORT);
					break;
				}
				Utility.showInfo(this, "正在更新星座数据...",Toast.LENGTH_SHORT);
			
				SignAsyncTask sat = new SignAsyncTask();
				sat.execute(new String[]{"http://forecast-feed.example/xml/constell.jsp?cid="+Integer.toString(signId)});
				break;
			}
			case 2:{
				String content = getMsgSignContent();
				Utility.sendMessage(this, content);
				break;
			}
			case 11:{
				// Each sign case calls notifySignIdChanged before assigning signId, then updates
				// the image and name to match.
				notifySignIdChanged(1);
				signId = 1;
				signImageView.setBackgroundResource(R.drawable.baiyangzuo);
				signNameView.setText("白羊座");
				break;
			}
			case 12:{
				notifySignIdChanged(2);
				
				signId = 2;
				signImageView.setBackgroundResource(R.drawable.jinniuzuo);
				signNameView.setText("金牛座");
				break;
			}
			case 13:{
				notifySignIdChanged(3);
				
				signId = 3;
				signImageView.setBackgroundResource(R.drawable.shuangzizuo);
				signNameView.setText("双子座");
				break;
			}
			case 14:{
				notifySignIdChanged(4);
				
				signId = 4;
				signImageView.setBackgroundResource(R.drawable.juxiezuo);
				signNameView.setText("巨蟹座");
				break;
			}
			case 15:{
				notifySignIdChanged(5);
				
				signId = 5;
				signImageView.setBackgroundResource(R.drawable.shizizuo);
				signNameView.setText("狮子座");
				break;
			}
			case 16:{
				notifySignIdChanged(6);
				
				signId = 6;
				signImageView.setBackgroundResource(R.drawable.chunvzuo);
				signNameView.setText("处女座");
				break;
			}
			case 17:{
				notifySignIdChanged(7);
				
				signId = 7;
				signImageView.setBackgroundResource(R.drawable.tianpingzuo);
				signNameView.setText("天秤座");
				break;
			}
			case 18:{
				notifySignIdChanged(8);
				
				signId = 8;
				signImageView.setBackgroundResource(R.drawable.tianxiezuo);
				signNameView.setText("天蝎座");
				break;
			}
			case 19:{
				notifySignIdChanged(9);
				
				signId = 9;
				signImageView.setBackgroundResource(R.drawable.sheshouzuo);
				signNameView.setText("射手座");
				break;
			}
			case 20:{
				notifySignIdChanged(10);
				
				signId = 10;
				signImageView.setBackgroundResource(R.drawable.moxiezuo);
				signNameView.setText("摩羯座");
				break;
			}
			case 21:{
				notifySignIdChanged(11);
				
				signId = 11;
				signImageView.setBackgroundResource(R.drawable.shuipingzuo);
				signNameView.setText("水瓶座");
				break;
			}
			case 22:{
				notifySignIdChanged(12);
				
				signId = 12;
				signImageView.setBackgroundResource(R.drawable.shuangyuzuo);
				signNameView.setText("双鱼座");
				break;
			}
			
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	public DatePickerDialog datePicker;
	
	/**
	 * Only the first line of the response is kept, lowercased. On any exception the result is
	 * whatever was read so far, possibly null, and onPostExecute still passes it to updateWeather
	 * on the UI thread.
	 */
	class WeatherAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			String content = null;

			try {
				URL url = new URL(params[0]);
				URLConnection conn = url.openConnection();
				InputStreamReader isr = new InputStreamReader(conn
						.getInputStream());
				BufferedReader rd = new BufferedReader(isr);
				content = rd.readLine();
                
				content = content.toLowerCase();

			} catch (Exception e) {
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {

			weatherReturnContent = result;
			updateWeather();
		}
	}

	public String weatherReturnContent;
	
	
	class CalendarAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String content = null;

			try {
				URL url = new URL(params[0]);
				URLConnection conn = url.openConnection();
				InputStreamReader isr = new InputStreamReader(conn
						.getInputStream());
				BufferedReader rd = new BufferedReader(isr);
				content = rd.readLine();                
				content = content.toLowerCase();
			} catch (Exception e) {}
			return content;
		}
		
		@Override
		protected void onPostExecute(String result){
			calendarReturnContent = result;
			getCalendarDataByRunnable();
		}
		
	}
	
	
	
	public String calendarReturnContent;
	public int yearNow ;
	public int day;
	public int month ;
	
	public String signReturnContent;
	
	
	
	/**
	 * Unlike the other tasks, this one keeps the line's original case.
	 */
	class GetFivedayTempreturesAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			
			String content = null;
			
			try {
				URL url = new URL(params[0]);
				URLConnection conn = url.openConnection();

				InputStreamReader isr = new InputStreamReader(conn
						.getInputStream());

				BufferedReader rd = new BufferedReader(isr);

				content = rd.readLine();
			} catch (Exception e) {
			}
			return content;
		}
		
		@Override
		protected void onPostExecute(String result){

			// A null or blank response leaves fti and the displayed temperatures as they were.
			if(result == null || result.trim().length() == 0){
				return;
			}
			fti.setContent(result);
			UpdateFivedayTempretures();
		}
		
	}
	
	public FivedayTemsInterpreter fti;
	
	
	class SignAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			
			String content = null;
			
			try {
				URL url = new URL(params[0]);
				URLConnection conn = url.openConnection();
				InputStreamReader isr = new InputStreamReader(conn
						.getInputStream());
				BufferedReader rd = new BufferedReader(isr);

				content = rd.readLine();
				content = content.toLowerCase();
			} catch (Exception e) {
			}
			return content;
		}
		
		@Override
		protected void onPostExecute(String result){

			signReturnContent = result;
			getSignDataByRunnable();
		}
		
	
		
	}
	
	public ImageView signImageView;
	public TextView signNameView;
	
	/**
	 * The default 4 is the id the switch assigns to 巨蟹座.
	 */
	public int signId = 4;
	
	public ScrollBackground scrollBg;
	
	 public ScrollLayout scrolllayout =null;
	
}
