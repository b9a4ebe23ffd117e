package com.weather.forecast;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.TextView;

public class WeatherActivity extends Activity {

	public int getNightWeatherImageResId(String weatherStr) {
		// Returned unchanged when no keyword matches.
		int result = R.drawable.qing_night;
		weatherStr = weatherStr.trim();

		// A non-negative index from existWeatherType is used directly into
		// nightWeatherImagesResIds, so the two must stay aligned; keyword matching below runs only
		// when the index is -1. weatherStr must not be null, since trim() is called on it first.
		int index = existWeatherType(weatherStr);
		if (index != -1) {

			result = nightWeatherImagesResIds[index];

		} else {

			// Branches are tried top to bottom and the first whose keywords occur wins, so any
			// text containing 中雨, 大雨 or 暴雨 always maps to daiyu here; reordering branches changes
			// which drawable is returned.
			if (weatherStr.indexOf("中雨") != -1
					| weatherStr.indexOf("大雨") != -1
					| weatherStr.indexOf("暴雨") != -1) {
				result = R.drawable.daiyu;
			} else if (weatherStr.indexOf("晴") != -1
					| weatherStr.indexOf("小雨") != -1
					| weatherStr.indexOf("中雨") != -1) {
				result = R.drawable.qing_leizhenyu_night;

			} else if (weatherStr.indexOf("小雨") != -1
					| weatherStr.indexOf("中雨") != -1
					| weatherStr.indexOf("多云") != -1) {
				result = R.drawable.daiyu;
			} else if (weatherStr.indexOf("中雨") != -1
					| weatherStr.indexOf("大雨") != -1
					| weatherStr.indexOf("暴雨") != -1) {
				result = R.drawable.daibaoyu;
			} else if (weatherStr.indexOf("雷阵雨") != -1
					| weatherStr.indexOf("中雨") != -1
					| weatherStr.indexOf("小雨") != -1) {
				result = R.drawable.leizhenyu;
			} else if (weatherStr.indexOf("中雨") != -1
					| weatherStr.indexOf("大雨") != -1) {
				result = R.drawable.daiyu;
			} else if (weatherStr.indexOf("大暴雨") != -1
					| weatherStr.indexOf("特大暴雨") != -1) {
				result = R.drawable.tedaibaoyu;
			} else if (weatherStr.indexOf("暴雨") != -1
					| weatherStr.indexOf("大暴雨") != -1) {
				result = R.drawable.baoyu;
			} else if (weatherStr.indexOf("大雪") != -1
					| weatherStr.indexOf("暴雪") != -1) {
				result = R.drawable.baoxue;
			} else if (weatherStr.indexOf("大雨") != -1
					| weatherStr.indexOf("暴雨") != -1) {
				result = R.drawable.daibaoyu;
			} else if (weatherStr.indexOf("大雨") != -1
					| weatherStr.indexOf("小雨") != -1) {
				result = R.drawable.daiyu;
			} else if (weatherStr.indexOf("雷阵雨") != -1
					| weatherStr.indexOf("冰雹") != -1) {
				result = R.drawable.leizhenyu;
			} else if (weatherStr.indexOf("雷阵雨") != -1
					| weatherStr.indexOf("阴") != -1) {
				result = R.drawable.qing_leizhenyu_night;
			} else if (weatherStr.indexOf("晴") != -1
					| weatherStr.indexOf("多云") != -1) {
				result = R.drawable.duoyun_qing_night;
			}

			else if (weatherStr.indexOf("晴") != -1
					| weatherStr.indexOf("雷阵雨") != -1) {
				result = R.drawable.qing_leizhenyu_night;
			} else if (weatherStr.indexOf("晴") != -1
					| weatherStr.indexOf("中雨") != -1) {
				result = R.drawable.xiaoyu;
			} else if (weatherStr.indexOf("晴") != -1
					| weatherStr.indexOf("小雨") != -1) {
				result = R.drawable.xiaoyu;
			}

			else if (weatherStr.indexOf("小雪") != -1
					| weatherStr.indexOf("中雪") != -1) {
				result = R.drawable.baoxue;
			} else if (weatherStr.indexOf("小雨") != -1
					| weatherStr.indexOf("中雨") != -1) {
				result = R.drawable.xiaoyu;
			} else if (weatherStr.indexOf("雷阵雨") != -1
					| weatherStr.indexOf("中雨") != -1) {
				result = R.drawable.leizhenyu;
			} else if (weatherStr.indexOf("雷阵雨") != -1
					| weatherStr.indexOf("小雨") != -1) {
				result = R.drawable.leizhenyu;
			} else if (weatherStr.indexOf("雷阵雨") != -1
					| weatherStr.indexOf("大雨") != -1) {
				result = R.drawable.leizhenyu;
			} else if (weatherStr.indexOf("小雨") != -1
					| weatherStr.indexOf("多云") != -1) {
				result = R.drawable.xiaoyu;
			} else if (weatherStr.indexOf("阵雨") != -1
					| weatherStr.indexOf("多云") != -1) {
				result = R.drawable.xiaoyu;
			} else if (weatherStr.indexOf("阵雨") != -1
					| weatherStr.indexOf("阴") != -1) {
				result = R.drawable.xiaoyu;
			} else if (weatherStr.indexOf("雷阵雨") != -1
					| weatherStr.indexOf("多云") != -1) {
				result = R.drawable.qing_leizhenyu_night;
			}

			else if (weatherStr.indexOf("中雪") != -1
					| weatherStr.indexOf("大雪") != -1) {
				result = R.drawable.baoxue;
			} else if (weatherStr.indexOf("晴") != -1
					| weatherStr.indexOf("阴") != -1) {
				result = R.drawable.qing_yin_night;
			} else if (weatherStr.indexOf("雨") != -1
					| weatherStr.indexOf("雪") != -1) {
				result = R.drawable.yu_xue;
			}
		}
		return result;
	}

	/** 紫外线 */
	public TextView ultraviolet;
	/** 污染 */
	public TextView pollution;
	/** 感冒 */
	public TextView cough;
	/** 舒适 */
	public TextView comfort;
	/** 穿衣 */
	public TextView dress;
	/** 旅游 */
	public TextView travel;
	/** 雨伞 */
	public TextView umbrella;
	/** 交通 */
	public TextView traffic;
	/** 运动 */
	public TextView sport;
	/** 化妆 */
	public TextView makeup;
	public TextView street;
	public TextView road;
	/** 美发 */
	public TextView hairdressing;
	/** 约会 */
	public TextView appointment;

	/**
	 * These setters dereference the view fields, which must be assigned before any of them is
	 * called.
	 */
	public void setUltraviolet(String mUltraviolet) {
		this.ultraviolet.setText(mUltraviolet);
	}

	public void setPollution(String mPollution) {
		this.pollution.setText(mPollution);
	}

	public void setCough(String mCough) {
		this.cough.setText(mCough);
	}

	public void setComfort(String mComfort) {
		this.comfort.setText(mComfort);
	}

	public void setDress(String mDress) {
		this.dress.setText(mDress);
	}

	public void setTravel(String mTravel) {
		this.travel.setText(mTravel);
	}

	public void setUmbrella(String mUmbrella) {
		this.umbrella.setText(mUmbrella);
	}

	public void setTraffic(String mTraffic) {
		this.traffic.setText(mTraffic);
	}

	public void setSport(String mSport) {
		this.sport.setText(mSport);
	}

	public void setMakeup(String mMakeup) {
		this.makeup.setText(mMakeup);
	}

	public void setStreet(String mStreet) {
		this.street.setText(mStreet);
	}

	public void setRoad(String mRoad) {
		this.road.setText(mRoad);
	}

	public void setHairdressing(String mHairdressing) {
		this.hairdressing.setText(mHairdressing);
	}

	public void setAppointment(String mAppointment) {
		this.appointment.setText(mAppointment);
	}

	private Handler mHandler;

	public String weatherReturnContent;

	public String getTodayInfo() {
		String result = "";
		if (weatherReturnContent != null) {

			int index = weatherReturnContent.trim().indexOf("<today");
			if (index != -1) {
				int indexEnd = weatherReturnContent.indexOf("/>", index);
				// The result spans from the opening tag through the closing "/>" inclusive, hence
				// indexEnd + 2; it is empty when content is null or the tag is absent.
				result = weatherReturnContent.substring(index, indexEnd + 2);

			}
		}
		return result;
	}

	public String getTomorrowInfo() {
		String result = "";
		if (weatherReturnContent != null) {
			int index = weatherReturnContent.trim().indexOf("<tomorrow");
			if (index != -1) {
				int indexEnd = weatherReturnContent.indexOf("/>", index);
				result = weatherReturnContent.substring(index, indexEnd + 2);
			}
		}
		return result;
	}

	public String getAfterDayInfo() {
		String result = "";
		if (weatherReturnContent != null) {
			int index = weatherReturnContent.trim().indexOf("<third");
			if (index != -1) {
				int indexEnd = weatherReturnContent.indexOf("/>", index);
				result = weatherReturnContent.substring(index, indexEnd + 2);
			}
		}
		return result;
	}

	private void updateWeather() {
		new Thread() {
			public void run() {
				// The post hands mRunnable1 to mHandler's thread, so mHandler must be assigned
				// before this is called.
				mHandler.post(mRunnable1);
			}
		}.start();
	}

	public String todayWebInfo;
	public String tomorrowWebInfo;
	public String afterDayWebInfo;

	/**
	 * 返回今日天气概况
	 */
	public String getWeatherConditionToday() {
		String result = "";
		if (todayWebInfo != null) {
			// split takes a regex, so the pipe must be escaped; an unescaped "|" would split
			// between every character. Field 4 holds the condition.
			String[] temp = todayWebInfo.split("\\|");
			result = temp[4];
		}
		// Only today's condition has a fallback; the tomorrow and after-day getters return an
		// empty string when data is missing.
		if (result.trim().length() == 0) {
			result = "未知天气";
		}
		return result;
	}

	/**
	 * 返回明日天气概况
	 */
	public String getWeatherConditionTomorrow() {
		String result = "";
		if (tomorrowWebInfo != null) {
			String[] temp = tomorrowWebInfo.split("\\|");
			result = temp[4];
		}
		return result;
	}

	/**
	 * 后天的天气概况
	 */
	public String getWeatherConditionAfterDay() {
		String result = "";
		if (afterDayWebInfo != null) {
			String[] temp = afterDayWebInfo.split("\\|");
			result = temp[4];
		}
		return result;
	}

	/**
	 * 返回今日气温范围
	 */
	public String getTempretureRangeToday() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			// Field 5 holds the temperature range.
			result = temp[5];
		}
		return result;
	}

	/**
	 * 返回明日气温范围
	 */
	public String getTempretureRangeTomorrow() {
		String result = "";
		if (tomorrowWebInfo != null) {
			String[] temp = tomorrowWebInfo.split("\\|");
			result = temp[5];
		}
		return result;
	}

	/**
	 * 返回后天气温范围
	 */
	public String getTempretureRangeAfterDay() {
		String result = "";
		if (afterDayWebInfo != null) {
			String[] temp = afterDayWebInfo.split("\\|");
			result = temp[5];
		}
		return result;
	}

	/**
	 * 返回今日风向
	 */
	public String getWindTypeToday() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			// Field 6 holds the wind direction; only today's value falls back to "---".
			result = temp[6];
		}
		if (result.trim().length() == 0) {
			result = "---";
		}
		return result;
	}

	/**
	 * 返回明日风向
	 */
	public String getWindTypeTomorrow() {
		String result = "";
		if (tomorrowWebInfo != null) {
			String[] temp = tomorrowWebInfo.split("\\|");
			result = temp[6];
		}
		return result;
	}
	
	/**
	 * 返回后天的风向
	 */
	public String getWindTypeAfterDay() {
		String result = "";
		if (afterDayWebInfo != null) {
			String[] temp = afterDayWebInfo.split("\\|");
			result = temp[6];
		}
		return result;
	}

	/**
	 * 返回今日风力
	 */
	public String getWindPowerToday() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			// Field 8 holds the wind power.
			result = temp[8];
		}
		return result;
	}

	/**
	 * 返回实时气温
	 */
	public String getTempreture() {
		String result = "";
		if (weatherReturnContent != null) {
			int index = weatherReturnContent.indexOf("onceweather=");
			if (index != -1) {
				// The temperature lies between the "||" after onceweather= and the following
				// "|\">" marker.
				int index2 = weatherReturnContent.indexOf("||", index);
				int index3 = weatherReturnContent.indexOf("|\">", index);
				result = weatherReturnContent.substring(index2 + 2, index3);
			}
		}
		if (result.trim().length() == 0) {
			result = "----";
		}

		return result;
	}
	
	
	/**
	 * 返回发布时间
	 */
	public String getPublishTimeStr() {
		String result = "";
		if (weatherReturnContent != null) {
			int index = weatherReturnContent.indexOf("onceweather=");
			if (index != -1) {
				int index2 = weatherReturnContent.indexOf("||", index);
				// "onceweather=" is 12 characters, so index + 13 also skips the one character
				// after '=', such as an opening quote; the time ends where "||" begins.
				result = weatherReturnContent.substring(index + 13, index2);
			}
			
		}
		if (result.trim().length() == 0) {
			result = "-- --:--";
		}
		return result;
	}
	
	public String getRidOfYear(String str){
		String result =str;
		// Keeps only the text after the first 年; input without 年 is returned as is. str must not
		// be null.
		int index = str.indexOf("年");
		if(index!=-1){
			result = str.substring(index+1);
		}
		return result;
	}
	public String getRidOfYear1(String str){
		String result =str;
		// Keeps only the text after the first '-'; input without one is returned as is.
		int index = str.indexOf("-");
		if(index!=-1){
			result = str.substring(index+1);
		}
		return result;
	}

	public String getWeekOfDayToday() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			// Field 1 holds the day of week.
			result = temp[1];
		}
		return result;
	}

	public String getWeekOfDayTomorrow() {
		String result = "";
		if (tomorrowWebInfo != null) {
			String[] temp = tomorrowWebInfo.split("\\|");
			result = temp[1];
		}
		return result;
	}
	
	public String getWeekOfDayAfterDay() {
		String result = "";
		if (afterDayWebInfo != null) {
			String[] temp = afterDayWebInfo.split("\\|");
			result = temp[1];
		}
		return result;
	}

	public String getDateOfToday() {
		String result =" ";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			String str = temp[0];
			int index = str.indexOf("content=");
			// "content=" is 8 characters, so index + 9 also skips the character after '='. The
			// default is a single space, not an empty string.
			result = str.substring(index + 9);

		}
		return result;
	}

	public String getDateOfTomorrow() {
		String result =" ";
		if (tomorrowWebInfo != null) {
			String[] temp = tomorrowWebInfo.split("\\|");
			String str = temp[0];
			int index = str.indexOf("content=");
			result = str.substring(index + 9);
		}
		return result;
	}

	public String getDateOfAfterDay() {
		String result =" ";
		if (afterDayWebInfo != null) {
			String[] temp = afterDayWebInfo.split("\\|");
			String str = temp[0];
			int index = str.indexOf("content=");
			result = str.substring(index + 9);

		}
		return result;
	}
	
	

	public String getUltravioletPowerToday() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			// The index getters below read fixed positions of today's record and must match its
			// field layout; split drops trailing empty fields, so a shorter record throws instead
			// of returning "".
			result = temp[9];
		}
		return result;
	}

	public String getPollutionIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[11];
		}
		return result;
	}

	public String getDressIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[14];
		}
		return result;
	}

	public String getCoughIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[18];
		}
		return result;
	}

	public String getComfortIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[10];
		}
		return result;
	}

	public String getCureIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[13];
		}
		return result;
	}

	public String getSportIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[24];
		}
		return result;
	}

	public String getTravelIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[20];
		}
		return result;
	}

	public String getMakeupIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[19];
		}
		return result;
	}

	public String getStreetIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[29];
		}
		return result;
	}

	public String getTransportIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[23];
		}
		return result;
	}

	public String getTrafficIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[27];
		}
		return result;
	}

	public String getUmbrellaIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[26];
		}
		return result;
	}

	public String getHairdressingIndex() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[30];
		}
		return result;
	}

	public String getAppointment() {
		String result = "";
		if (todayWebInfo != null) {
			String[] temp = todayWebInfo.split("\\|");
			result = temp[25];
		}
		return result;
	}

	public String adContent;

	/**
	 * Returns "" when adContent is null, the ad is missing or it has no title attribute.
	 */
	public String getAdCaption(int index) {
		String result = "";
		if (adContent != null) {
			// Element 0 is the text before the first "<advertise", so ad number index is at index
			// + 1; the length check makes an out-of-range index return "".
			String[] temp = adContent.split("<advertise");
			if (temp.length > index + 1) {
				int index1 = temp[index + 1].indexOf("title");
				if (index1 != -1) {
					// The value is taken between the first two quotes after the attribute name.
					int index2 = temp[index + 1].indexOf("\"", index1) + 1;
					int index3 = temp[index + 1].indexOf("\"", index2);
					result = temp[index + 1].substring(index2, index3);
				}
			}
		}
		return result;
	}

	public String getAdLink(int index) {
		String result = "";
		if (adContent != null) {
			String[] temp = adContent.split("<advertise");
			if (temp.length > index + 1) {
				int index1 = temp[index + 1].indexOf("link");
				if (index1 != -1) {
					int index2 = temp[index + 1].indexOf("\"", index1) + 1;
					int index3 = temp[index + 1].indexOf("\"", index2);
					result = temp[index + 1].substring(index2, index3);
				}
			}
		}
		return result;
	}

	public String getAdMemo(int index) {
		String result = "";
		if (adContent != null) {
			String[] temp = adContent.split("<advertise");
			if (temp.length > index + 1) {
				int index1 = temp[index + 1].indexOf("memo");
				if (index1 != -1) {
					int index2 = temp[index + 1].indexOf("\"", index1) + 1;
					int index3 = temp[index + 1].indexOf("\"", index2);
					result = temp[index + 1].substring(index2, index3);
				}
			}
		}
		return result;
	}

	public String[] cities;

	public int currentCityId = 0;

	public void updateWidgetCityName() {

		// 创建一个RemoteViews对象，包含整个应用程序的布局(layout)
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.desklayout);
		// 修改TextView中的文字
		rv.setTextViewText(R.id.cityTextView, cities[currentCityId]);
		// 再次手动更新widget，使用:
		// AppWidgetManager 获得所有 Widget的 ComponentName。
		// AppWidgetManager 调用 updateAppWidget(相同的ComponentName, rv)。
		// 更新RemoteViews每一个已注册的Widget
		// 用一个ComponentName来代表DeskWidget
		ComponentName thisWidget = new ComponentName(this, DeskWidget.class);
		// 获取AppWidgetManager 实例来和AppWidgets交谈
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// 更新全部widgets
		manager.updateAppWidget(thisWidget, rv);

	}

	public void updateWidgetCityName(String cityName) {

		// 创建一个RemoteViews对象，包含整个应用程序的布局(layout)
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.desklayout);
		// 修改TextView中的文字
		rv.setTextViewText(R.id.cityTextView, cityName);
		// 再次手动更新widget，使用:
		// AppWidgetManager 获得所有 Widget的 ComponentName。
		// AppWidgetManager 调用 updateAppWidget(相同的ComponentName, rv)。
		// 更新RemoteViews每一个已注册的Widget
		// 用一个ComponentName来代表DeskWidget
		ComponentName thisWidget = new ComponentName(this, DeskWidget.class);
		// 获取AppWidgetManager 实例来和AppWidgets交谈
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// 更新全部widgets
		manager.updateAppWidget(thisWidget, rv);

	}

	public void updateWidgetWeather() {
		// 创建一个RemoteViews对象，包含整个应用程序的布局(layout)
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.desklayout);
		// 修改TextView中的文字
		rv.setTextViewText(R.id.weatherInfo, getWeatherConditionToday() + " "
				+ getTempreture());
		// 再次手动更新widget，使用:
		// AppWidgetManager 获得所有 Widget的 ComponentName。
		// AppWidgetManager 调用 updateAppWidget(相同的ComponentName, rv)。
		// 更新RemoteViews每一个已注册的Widget
		// 用一个ComponentName来代表DeskWidget
		ComponentName thisWidget = new ComponentName(this, DeskWidget.class);
		// 获取AppWidgetManager 实例来和AppWidgets交谈
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// 更新全部widgets
		manager.updateAppWidget(thisWidget, rv);

	}

}
