package com.weather.forecast;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one city's weather, indices and star sign. Per-city data lives in the "weather"
 * preferences, keyed by city id, and the city list lives in the "cities" preferences.
 */
public class WeatherActivity extends Activity 
{
	public TextView cityNameTextView;
	/**
	 * cities and ids are parallel arrays of length citiesNumber. They stay null until
	 * loadCitiesAndIds finds a nonzero count.
	 */
	public String[] cities;   
	public int[] ids;
	public int citiesNumber;  
	
	public TextView publishTimeView;
	public ImageView signImageView;
	public TextView signNameView;
	public TextView tempretureRangeView;
	public TextView tempretureView;
	public ImageView weatherImageView;
	public TextView windView;
	
	/**
	 * Index into cities, not a city id; saveWeatherInformation reads cities[currentCityId].
	 */
	public int currentCityId = 0;
	public boolean updateNow = false;   // 设置是否需要立即更新当前城市的天气

	/**
	 * One-based: the sign arrays are read at signId - 1.
	 */
	public int signId = 4;         // 表示用户的星座Id 

	public int totalUseTimes = 0;  // 记录程序的使用次数
			
	public ScrollLayout scrolllayout = null;   // 保存屏幕上的ScrollLayout组件

	// 得到默认的屏幕索引
	public int loadDefaultScreenIndex()
	{
		SharedPreferences sp = getSharedPreferences("weather", 
				MODE_PRIVATE);
		return sp.getInt("defaultscreenindex", 0);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Only screen 0 (weather menu) and screen 3 (sign menu) are handled; on other screens the
		// item only reaches super.
		int screenIndex = scrolllayout.getCurScreen();
		if (screenIndex == 0)   // 此时，要处理天气内容的菜单
		{
			int id = item.getItemId();
			switch(id)
			{
			case 56:   // 今日天气
				Utility.sendMessage(this, getMsgTodayWeather());
				break;
			case 57:   // 天气指数
				Utility.sendMessage(this, getMsgIndex());
				break;
			case 58:   // 今日天气及指数
				// A newline separates the two parts here, but none is added in case 60.
				Utility.sendMessage(this, getMsgTodayWeather() + "\n" + getMsgIndex());
				break;
			case 59:   // 未来两天天气
				Utility.sendMessage(this, getMsgNextTwoDaysWeather());
				break;
			case 60:   // 全部天气内容及指数
				Utility.sendMessage(this, getMsgWeatherContent() + getMsgIndex());
				break;
			default:
				break;
			}
		}
		else if (screenIndex == 3)  // 此时，要处理星座选择的菜单
		{
			// 星座菜单项的Id减去10即为星座Id
			int id = item.getItemId();
			// Menu item id minus 10 gives the sign id, e.g. item 14 gives sign 4, shown from array
			// index 3. Listeners are notified before signId changes, so they can still read the
			// old value.
			notifySignIdChanged(id - 10);
			signId = id - 10;
			signImageView.setBackgroundResource(signImagesResIds[signId - 1]);
			signNameView.setText(signNames[signId - 1]);
		}
		// Always passed on to super, even when handled above.
		return super.onContextItemSelected(item);
	}
	
	public void setCity(String cityName)
	{
		cityNameTextView.setText(cityName);
	}

	public boolean getBGAnimation()
	{
		SharedPreferences sp = getSharedPreferences("weather", 
				MODE_PRIVATE);
		// Background animation stays on until it is explicitly turned off.
		return sp.getBoolean("bganimation", true);
	}
	
	public void setBGAnimation(boolean able)
	{
		SharedPreferences sp = getSharedPreferences("weather", 
				MODE_PRIVATE);
		sp.edit().putBoolean("bganimation", able).commit();
	}

	// 保存该城市的天气信息
	public void saveWeatherInformation(int id)
	{
		// Every key is a field name with the city id appended, e.g. id 3 gives "city3" and
		// "weathertoday3"; loadWeatherInformation must read the same names.
		SharedPreferences sp = getSharedPreferences("weather", 
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// "usetimes" and "updatenow" carry no id, so all cities share them, and saving any city
		// clears updatenow.
		editor.putInt("usetimes", totalUseTimes).commit();
		editor.putBoolean("updatenow", false).commit();

		editor.putString("city" + Integer.toString(id), cities[currentCityId]).commit();
		editor.putString("weathertoday" + Integer.toString(id), getWeatherConditionToday()).commit();
		editor.putString("weathertomorrow" + Integer.toString(id), getWeatherConditionTomorrow()).commit();
		editor.putString("weatherafterday" + Integer.toString(id), getWeatherConditionAfterDay()).commit();
		editor.putString("tempreture" + Integer.toString(id), getTempreture()).commit();
		// All puts go through one editor, so this value is written by the commit on the next line;
		// keep a commit after it.
		editor.putString("tempreturerange" + Integer.toString(id), getTempretureRangeToday());
		editor.putString("windtype" + Integer.toString(id), getWindTypeToday()).commit();
		editor.putString("windpower" + Integer.toString(id), getWindPowerToday()).commit();
		editor.putString("weatherandwindtoday" + Integer.toString(id), getWeatherConditionToday()
			+ "\n" + getWindTypeToday() + "\n" + getWindPowerToday()).commit();
		editor.putString("publishtime" + Integer.toString(id), getRidOfYear1(getPublishTimeStr())).commit();
		editor.putString("weekdaytoday" + Integer.toString(id), getWeekOfDayToday()).commit();
		editor.putString("weekdaytomorrow" + Integer.toString(id), getWeekOfDayTomorrow()).commit();
		editor.putString("weekdayafterday" + Integer.toString(id), getWeekOfDayAfterDay()).commit();
		editor.putString("tempreturerangetoday" + Integer.toString(id), getTempretureRangeToday()).commit();
		editor.putString("tempreturerangetomorrow" + Integer.toString(id), getTempretureRangeTomorrow()).commit();
		editor.putString("tempreturerangeafterday" + Integer.toString(id), getTempretureRangeAfterDay()).commit();
		editor.putString("windtypetoday" + Integer.toString(id), getWindTypeToday()).commit();
		editor.putString("windtypetomorrow" + Integer.toString(id), getWindTypeTomorrow()).commit();
		editor.putString("windtypeafterday" + Integer.toString(id), getWindTypeAfterDay()).commit();
		editor.putString("today1" + Integer.toString(id), getRidOfYear(getDateOfToday()) + "\n" + getWeekOfDayToday()).commit();
		editor.putString("tomorrow1" + Integer.toString(id), getRidOfYear(getDateOfTomorrow()) + "\n" + getWeekOfDayTomorrow()).commit();
		editor.putString("afterday1" + Integer.toString(id), getRidOfYear(getDateOfAfterDay()) + "\n" + getWeekOfDayAfterDay()).commit();
		editor.putString("today" + Integer.toString(id), getTempretureRangeToday() + "\n" + getWeatherConditionToday()
				+ "\n" + getWindTypeToday()).commit();
		editor.putString("tomorrow" + Integer.toString(id), getTempretureRangeTomorrow() + "\n" + getWeatherConditionTomorrow()
				+ "\n" + getWindTypeTomorrow()).commit();
		editor.putString("afterday" + Integer.toString(id), getTempretureRangeAfterDay() + "\n" + getWeatherConditionAfterDay()
				+ "\n" + getWindTypeAfterDay()).commit();
			
		editor.putString("ultraviolet" + Integer.toString(id), getUltravioletPowerToday()).commit();

		editor.putString("pollution" + Integer.toString(id), getPollutionIndex()).commit();

		editor.putString("dress" + Integer.toString(id), getDressIndex()).commit();

		editor.putString("cough" + Integer.toString(id), getCoughIndex()).commit();

		editor.putString("comfort" + Integer.toString(id), getComfortIndex()).commit();

		editor.putString("umbrella" + Integer.toString(id), getUmbrellaIndex()).commit();

		editor.putString("sport" + Integer.toString(id), getSportIndex()).commit();

		editor.putString("travel" + Integer.toString(id), getTravelIndex()).commit();

		editor.putString("makeup" + Integer.toString(id), getMakeupIndex()).commit();

		editor.putString("street" + Integer.toString(id), getStreetIndex()).commit();

		editor.putString("transport" + Integer.toString(id), getTransportIndex()).commit();

		editor.putString("traffic" + Integer.toString(id), getTrafficIndex()).commit();

		editor.putString("hairdressing" + Integer.toString(id), getHairdressingIndex()).commit();

		editor.putString("appointment" + Integer.toString(id), getAppointment()).commit();		
	}
	
	public void setUsedTimes(int times)
	{
		SharedPreferences sp = getSharedPreferences("weather", 
				MODE_PRIVATE);
		// Same key that saveWeatherInformation overwrites from totalUseTimes.
		sp.edit().putInt("usetimes", times).commit();
	}

	// 设置天气图片
	public void setWeatherImage(String weatherType)
	{
		int resId = getWeatherImageResId(weatherType);
		weatherImageView.setImageResource(resId);
	}

	// 加载某个城市的天气情况
	public void loadWeatherInformation(int id)
	{
		SharedPreferences sp = getSharedPreferences("weather", 
				MODE_PRIVATE);
		
		// Replaces the in-memory count with the stored one, or 0 if none was saved.
		totalUseTimes = sp.getInt("usetimes", 0);
		
		updateNow = sp.getBoolean("updatenow", false);
		// With no saved data the image defaults to "晴", resolved through getWeatherImageResId.
		setWeatherImage(sp.getString("weathertoday" + Integer.toString(id), "晴"));
		setTempretureView(sp.getString("tempreture" + Integer.toString(id), "无温度数据"));
		setTempretureRange(sp.getString("tempreturerange" + Integer.toString(id), "无数据"));
		setWindView(sp.getString("weatherandwindtoday" + Integer.toString(id), "无数据"));
		setPublishTime(sp.getString("publishtime" + Integer.toString(id), "无日期") + "发布");		
		setUltraviolet("紫外指数：" + sp.getString("ultraviolet" + Integer.toString(id), "无数据"));
		setCough("感冒指数：" + sp.getString("cough" + Integer.toString(id), "无数据"));
		setDress("穿衣指数：" + sp.getString("dress" + Integer.toString(id), "无数据"));
		setUmbrella("雨伞指数：" + sp.getString("umbrella" + Integer.toString(id), "无数据"));
		setSport("运动指数：" + sp.getString("sport" + Integer.toString(id), "无数据"));
		setStreet("逛街指数：" + sp.getString("street" + Integer.toString(id), "无数据"));		
		setHairdressing("美发指数：" + sp.getString("hairdressing" + Integer.toString(id), "无数据"));
		setPollution("污染指数：" + sp.getString("pollution" + Integer.toString(id), "无数据"));
		setComfort("舒适指数：" + sp.getString("comfort" + Integer.toString(id), "无数据"));
		setTravel("旅行指数：" + sp.getString("travel" + Integer.toString(id), "无数据"));
		// setTraffic shows the "transport" value and setRoad the "traffic" value; keep these pairs
		// if keys are renamed.
		setTraffic("交通指数：" + sp.getString("transport" + Integer.toString(id), "无数据"));
		setMakeup("化妆指数：" + sp.getString("makeup" + Integer.toString(id), "无数据"));
		setRoad("路况指数：" + sp.getString("traffic" + Integer.toString(id), "无数据"));
		setAppointment("约会指数：" + sp.getString("appointment" + Integer.toString(id), "无数据"));			
	}

	// 加载当前所要显示的城市信息
	public void loadCitiesAndIds()
	{
		SharedPreferences sp = getSharedPreferences("cities", MODE_PRIVATE);
		// With a count of 0, cities and ids keep their previous values.
		citiesNumber = sp.getInt("number", 0);
		if (citiesNumber != 0)
		{
			cities = new String[citiesNumber];
			ids = new int[citiesNumber];

			for (int i = 0; i < citiesNumber; i++)
			{		
				// Stored keys are one-based (city1..cityN), and a missing id defaults to the
				// zero-based position. For example, number 2 reads city1/id1 and city2/id2,
				// falling back to ids 0 and 1.
				cities[i] = sp.getString("city" + Integer.toString(i + 1), "未知地域！");
				ids[i] = sp.getInt("id" + Integer.toString(i + 1), i);
			}
		}
	}

	/********************************************
	 * 加载默认的城市Id，即用户关闭程序前所停的城市Id
	 ********************************************/
	private int loadDefaultCityId()
	{
		SharedPreferences sp = getSharedPreferences("weather", 
				MODE_PRIVATE);
		// Returns 0 when no city was saved.
		return sp.getInt("currentcityid", 0);
	}

	// 设置默认的城市Id，即用户关闭界面前所停留的城市Id
	private void setDefaultCityId(int id)
	{
		SharedPreferences sp = getSharedPreferences("weather", MODE_PRIVATE);
		sp.edit().putInt("currentcityid", id).commit();
	}

	// 判断weatherType是否为所包含的天气类型，若为真，返回其Id，否则返回 -1
	public int existWeatherType(String weatherType)
	{
			// Exact, case-sensitive match that returns the first hit. The index is used directly
			// into weatherImagesResIds, so both arrays must stay in the same order. A null
			// weatherType throws.
			int flag = -1;   // -1表示未找到，否则为找到的下标
			for (int i = 0; i < allWeatherTypes.length; i++)
				if (weatherType.equals(allWeatherTypes[i]))
				{
					flag = i;   
					break;
				}
			
			return flag;
	}
	
	public void setTempretureRange(String tempretureRange)
	{
		tempretureRangeView.setText(tempretureRange);
	}
	
	public void setPublishTime(String publishTime)
	{
		publishTimeView.setText(publishTime);
	}

	public void setTempretureView(String tempreture)
	{
		tempretureView.setText(tempreture);
	}

	public void setWindView(String wind )
	{
		windView.setText(wind);
	}

	// 根据天气描述得到对应的天气图片Id
	public int getWeatherImageResId(String weatherType)
	{
		int result = R.drawable.qing;
		// Trimmed so stray whitespace does not defeat the exact match against allWeatherTypes. A
		// null argument throws here.
		weatherType = weatherType.trim();   // 先去掉空格，制表符等空白字符
		
		int pos = existWeatherType(weatherType);
		// Without an exact match, the substring checks below run top to bottom and the first hit
		// decides. Any text containing 中雨, 大雨 or 暴雨 stops at the first check, so a new check must
		// go above it to take effect. Text with 雨 or 雪 that nothing else caught falls to yu_xue,
		// and anything else keeps qing.
		if (pos != -1)
		{
			result = weatherImagesResIds[pos];
		}
		else   // 未在定义的天气信息范围内
		{
			// 下面采取模糊查询的方式确定天气图片
			if ((weatherType.indexOf("中雨") != -1)
					|| (weatherType.indexOf("大雨") != -1)
					|| (weatherType.indexOf("暴雨") != -1))
				result = R.drawable.daiyu;
			else if ((weatherType.indexOf("晴") != -1)
					|| (weatherType.indexOf("小雨") != -1)
					|| (weatherType.indexOf("中雨") != -1))
				result = R.drawable.qing_leizhenyu;
			else if ((weatherType.indexOf("小雨") != -1)
					|| (weatherType.indexOf("中雨") != -1)
					|| (weatherType.indexOf("多云") != -1))
				result = R.drawable.daiyu;
			else if ((weatherType.indexOf("中雨") != -1)
					|| (weatherType.indexOf("大雨") != -1)
					|| (weatherType.indexOf("暴雨") != -1))
				result = R.drawable.daibaoyu;
			else if ((weatherType.indexOf("雷阵雨") != -1)
					|| (weatherType.indexOf("中雨") != -1)
					|| (weatherType.indexOf("小雨") != -1))
				result = R.drawable.leizhenyu;
			else if ((weatherType.indexOf("中雨") != -1)
					|| (weatherType.indexOf("大雨") != -1))
				result = R.drawable.daiyu;
			else if ((weatherType.indexOf("大暴雨") != -1)
					|| (weatherType.indexOf("特大暴雨") != -1))
				result = R.drawable.tedaibaoyu;
			else if ((weatherType.indexOf("暴雨") != -1)
					|| (weatherType.indexOf("大暴雨") != -1))
				result = R.drawable.baoyu;
			else if ((weatherType.indexOf("大雪") != -1)
					|| (weatherType.indexOf("暴雪") != -1))
				result = R.drawable.baoxue;
			else if ((weatherType.indexOf("大雨") != -1)
					|| (weatherType.indexOf("暴雨") != -1))
				result = R.drawable.daibaoyu;
			else if ((weatherType.indexOf("大雨") != -1)
					|| (weatherType.indexOf("小雨") != -1))
				result = R.drawable.daiyu;
			else if ((weatherType.indexOf("雷阵雨") != -1)
					|| (weatherType.indexOf("冰雹") != -1))
				result = R.drawable.leizhenyu;
			else if ((weatherType.indexOf("雷阵雨") != -1)
					|| (weatherType.indexOf("阴") != -1))
				result = R.drawable.qing_leizhenyu;
			else if ((weatherType.indexOf("晴") != -1)
					|| (weatherType.indexOf("多云") != -1))
				result = R.drawable.duoyun_qing;
			else if ((weatherType.indexOf("晴") != -1)
					|| (weatherType.indexOf("雷阵雨") != -1))
				result = R.drawable.qing_leizhenyu;
			else if ((weatherType.indexOf("晴") != -1)
					|| (weatherType.indexOf("中雨") != -1))
				result = R.drawable.xiaoyu;
			else if ((weatherType.indexOf("晴") != -1)
					|| (weatherType.indexOf("小雨") != -1))
				result = R.drawable.xiaoyu;
			else if ((weatherType.indexOf("小雪") != -1)
					|| (weatherType.indexOf("中雪") != -1))
				result = R.drawable.baoxue;
			else if ((weatherType.indexOf("小雨") != -1)
					|| (weatherType.indexOf("中雨") != -1))
				result = R.drawable.xiaoyu;
			else if ((weatherType.indexOf("雷阵雨") != -1)
					|| (weatherType.indexOf("中雨") != -1))
				result = R.drawable.leizhenyu;
			else if ((weatherType.indexOf("雷阵雨") != -1)
					|| (weatherType.indexOf("小雨") != -1))
				result = R.drawable.leizhenyu;
			else if ((weatherType.indexOf("雷阵雨") != -1)
					|| (weatherType.indexOf("大雨") != -1))
				result = R.drawable.leizhenyu;
			else if ((weatherType.indexOf("小雨") != -1)
					|| (weatherType.indexOf("多云") != -1))
				result = R.drawable.xiaoyu;
			else if ((weatherType.indexOf("阵雨") != -1)
					|| (weatherType.indexOf("多云") != -1))
				result = R.drawable.xiaoyu;
			else if ((weatherType.indexOf("阵雨") != -1)
					|| (weatherType.indexOf("阴") != -1))
				result = R.drawable.xiaoyu;
			else if ((weatherType.indexOf("雷阵雨") != -1)
					|| (weatherType.indexOf("多云") != -1))
				result = R.drawable.qing_leizhenyu;
			else if ((weatherType.indexOf("中雪") != -1)
					|| (weatherType.indexOf("大雪") != -1))
				result = R.drawable.baoxue;
			else if ((weatherType.indexOf("晴") != -1)
					|| (weatherType.indexOf("阴") != -1))
				result = R.drawable.qing_yin;
			else if ((weatherType.indexOf("雨") != -1)
					|| (weatherType.indexOf("雪") != -1))
				result = R.drawable.yu_xue;	
		}
		
		return result;
	}
}
