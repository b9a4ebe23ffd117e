package com.weather.forecast;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.TextView;

public class WeatherActivity extends Activity {
	public FivedayTemsInterpreter fti;

	public String[] cities;
	public int currentCityId = 0;
	private Handler mHandler;
	public TextView realTimeTempreture;
	
	/**
	 * Rebuilds the widget from desklayout and sets only the weather image. updateAppWidget
	 * replaces the whole view tree of every DeskWidget instance, so any other view in that layout
	 * shows its layout default until set again.
	 */
	public void updateWidgetImage(final String todayCondition) {
		final RemoteViews rv = new RemoteViews(this.getPackageName(),
				R.layout.desklayout);
		rv.setImageViewResource(R.id.weatherImgDeskView,
				this.getWeatherImageResId(todayCondition));
		final ComponentName thisWidget = new ComponentName(this,
				DeskWidget.class);
		final AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thisWidget, rv);
	}
	
	public String getImei() {
        // "phone" is the value of Context.TELEPHONY_SERVICE. getDeviceId needs the
        // READ_PHONE_STATE permission and may return null, for example on devices without
        // telephony.
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        final String imei = telephonyManager.getDeviceId();
        return imei;
    }
    
    public int getPhoneType() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        final int type = telephonyManager.getPhoneType();
        return type;
    }
    
    public String getSdkVersion() {
        // This is the API level as a string, e.g. "8", not the release name returned by
        // getOSVersion.
        return Build.VERSION.SDK;
    }
    
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
	
	/**
	 * Builds a three-day message from the "weather" file. Keys are a field name plus the city
	 * index, e.g. "weathertoday2" for city 2. A missing key yields the fallback text, never null.
	 * cities must be set and currentCityId must be a valid index into it, or this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getMsgWeatherContent() {
		// Mode 2 is Context.MODE_WORLD_WRITEABLE. The file name and mode must match the ones used
		// by whatever writes these keys.
		final SharedPreferences sp = this.getSharedPreferences("weather", 2);
		final String city = this.cities[this.currentCityId];
		final String publishtime = sp.getString("publishtime"
				+ Integer.toString(this.currentCityId), "\u65e0\u65e5\u671f");
		final String weekday1 = sp.getString("weekdaytoday"
				+ Integer.toString(this.currentCityId), "\u672a\u77e5");
		final String weekday2 = sp.getString("weekdaytomorrow"
				+ Integer.toString(this.currentCityId), "\u672a\u77e5");
		final String weekday3 = sp.getString("weekdayafterday"
				+ Integer.toString(this.currentCityId), "\u672a\u77e5");
		final String weather1 = sp.getString("weathertoday"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String weather2 = sp.getString("weathertomorrow"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String weather3 = sp.getString("weatherafterday"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String tempreturerange1 = sp.getString("tempreturerangetoday"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String tempreturerange2 = sp
				.getString("tempreturerangetomorrow"
						+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String tempreturerange3 = sp
				.getString("tempreturerangeafterday"
						+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String wind1 = sp.getString("windtypetoday"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String wind2 = sp.getString("windtypetomorrow"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String wind3 = sp.getString("windtypeafterday"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		// Fields within a day are joined with no separator, so any spacing must already be in the
		// stored values. If the cities entry is null, String.valueOf gives "null".
		final String content = String.valueOf(city) + publishtime + "\u53d1\u5e03"
				+ "\n" + weekday1 + weather1 + tempreturerange1 + wind1 + "\n"
				+ weekday2 + weather2 + tempreturerange2 + wind2 + "\n"
				+ weekday3 + weather3 + tempreturerange3 + wind3;
		return content;
	}
	
	/**
	 * Same layout as getMsgWeatherContent, limited to today's line.
	 */
	public String getMsgTodayWeather() {
		final SharedPreferences sp = this.getSharedPreferences("weather", 2);
		final String city = this.cities[this.currentCityId];
		final String publishtime = sp.getString("publishtime"
				+ Integer.toString(this.currentCityId), "\u65e0\u65e5\u671f");
		final String weekday1 = sp.getString("weekdaytoday"
				+ Integer.toString(this.currentCityId), "\u672a\u77e5");
		final String weather1 = sp.getString("weathertoday"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String tempreturerange1 = sp.getString("tempreturerangetoday"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String wind1 = sp.getString("windtypetoday"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String content = String.valueOf(city) + publishtime + "\u53d1\u5e03"
				+ "\n" + weekday1 + weather1 + tempreturerange1 + wind1;
		return content;
	}
	
	/**
	 * Fourteen index values, one labelled line each. The last one has no trailing newline. Only
	 * currentCityId is read, so cities may be unset here.
	 */
	public String getMsgIndex() {
		final SharedPreferences sp = this.getSharedPreferences("weather", 2);
		final String ultraviolet = sp.getString("ultraviolet"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String cough = sp.getString("cough"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String dress = sp.getString("dress"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String umbrella = sp.getString("umbrella"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String sport = sp.getString("sport"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String street = sp.getString("street"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String hairdressing = sp.getString("hairdressing"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String pollution = sp.getString("pollution"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String comfort = sp.getString("comfort"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String travel = sp.getString("travel"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String transport = sp.getString("transport"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String makeup = sp.getString("makeup"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String traffic = sp.getString("traffic"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String appointment = sp.getString("appointment"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String content = "\u7d2b\u5916\u6307\u6570\uff1a" + ultraviolet + "\n"
				+ "\u611f\u5192\u6307\u6570\uff1a" + cough + "\n" + "\u7a7f\u8863\u6307\u6570\uff1a"
				+ dress + "\n" + "\u96e8\u4f1e\u6307\u6570\uff1a" + umbrella + "\n"
				+ "\u8fd0\u52a8\u6307\u6570\uff1a" + sport + "\n" + "\u901b\u8857\u6307\u6570\uff1a"
				+ street + "\n" + "\u7f8e\u53d1\u6307\u6570\uff1a" + hairdressing + "\n"
				+ "\u6c61\u67d3\u6307\u6570\uff1a" + pollution + "\n" + "\u8212\u9002\u6307\u6570\uff1a"
				+ comfort + "\n" + "\u65c5\u884c\u6307\u6570\uff1a" + travel + "\n"
				+ "\u4ea4\u901a\u6307\u6570\uff1a" + transport + "\n" + "\u5316\u5986\u6307\u6570\uff1a"
				+ makeup + "\n" + "\u8def\u51b5\u6307\u6570\uff1a" + traffic + "\n"
				+ "\u7ea6\u4f1a\u6307\u6570: " + appointment;
		return content;
	}
	
	/**
	 * Same header as getMsgWeatherContent, followed by the tomorrow and after-tomorrow lines only.
	 */
	public String getMsgNextTwoDaysWeather() {
		final SharedPreferences sp = this.getSharedPreferences("weather", 2);
		final String city = this.cities[this.currentCityId];
		final String publishtime = sp.getString("publishtime"
				+ Integer.toString(this.currentCityId), "\u65e0\u65e5\u671f");
		final String weekday2 = sp.getString("weekdaytomorrow"
				+ Integer.toString(this.currentCityId), "\u672a\u77e5");
		final String weekday3 = sp.getString("weekdayafterday"
				+ Integer.toString(this.currentCityId), "\u672a\u77e5");
		final String weather2 = sp.getString("weathertomorrow"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String weather3 = sp.getString("weatherafterday"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String tempreturerange2 = sp
				.getString("tempreturerangetomorrow"
						+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String tempreturerange3 = sp
				.getString("tempreturerangeafterday"
						+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String wind2 = sp.getString("windtypetomorrow"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String wind3 = sp.getString("windtypeafterday"
				+ Integer.toString(this.currentCityId), "\u65e0\u6570\u636e");
		final String content = String.valueOf(city) + publishtime + "\u53d1\u5e03"
				+ "\n" + weekday2 + weather2 + tempreturerange2 + wind2 + "\n"
				+ weekday3 + weather3 + tempreturerange3 + wind3;
		return content;
	}
	
	/**
	 * realTimeTempreture must be assigned first. Like any TextView call, this must run on the UI
	 * thread.
	 */
	public void setRTTempreture(final String content) {
		this.realTimeTempreture.setText(content);
	}
	
    /**
     * Queues fivedayRunnable on mHandler's thread and returns at once. mHandler must be set first,
     * or this throws NullPointerException.
     */
    public void UpdateFivedayTempretures() {
        mHandler.post(fivedayRunnable);
    }
    
	/**
	 * Saves the five-day forecast data held by the interpreter into the
	 * preferences of the given city.
	 * @param cityId The id of selected city
	 */
	public void saveFiveday(final int cityId) {

		// One preferences file per city, e.g. cityId 12 gives file "fiveday12". Keys still carry
		// the id as well, so day 3's date is stored under "date312".
		final SharedPreferences sp = this.getSharedPreferences("fiveday"
				+ Integer.toString(cityId), 2);
		// One editor for all puts. Each commit() writes synchronously and flushes every change
		// made so far, so the disk is written once per field rather than once per call to this
		// method.
		final SharedPreferences.Editor ed = sp.edit();
		// A null from fti removes the key instead of storing null, so readers get their own
		// defaults for that field.
		ed.putString("windtype1" + Integer.toString(cityId),
				this.fti.getWindTypeDay1()).commit();
		ed.putString("windtype2" + Integer.toString(cityId),
				this.fti.getWindTypeDay2()).commit();
		ed.putString("windtype3" + Integer.toString(cityId),
				this.fti.getWindTypeDay3()).commit();
		ed.putString("windtype4" + Integer.toString(cityId),
				this.fti.getWindTypeDay4()).commit();
		// The name comes from currentCityId, not the cityId parameter.
		ed.putString("cityname" + Integer.toString(cityId),
				this.cities[this.currentCityId]).commit();
		ed.putString("realtimetemp" + Integer.toString(cityId),
				this.fti.getRTTempreture()).commit();
		ed.putString("date1" + Integer.toString(cityId),
				this.fti.getDate1()).commit();
		ed.putString("date2" + Integer.toString(cityId),
				this.fti.getDate2()).commit();
		ed.putString("date3" + Integer.toString(cityId),
				this.fti.getDate3()).commit();
		ed.putString("date4" + Integer.toString(cityId),
				this.fti.getDate4()).commit();
		ed.putString("date5" + Integer.toString(cityId),
				this.fti.getDate5()).commit();

		ed.putString("conditionday1" + Integer.toString(cityId),
				this.fti.getConditionDay1()).commit();
		ed.putString("conditionday2" + Integer.toString(cityId),
				this.fti.getConditionDay2()).commit();
		ed.putString("conditionday3" + Integer.toString(cityId),
				this.fti.getConditionDay3()).commit();
		ed.putString("conditionday4" + Integer.toString(cityId),
				this.fti.getConditionDay4()).commit();
		ed.putString("conditionday5" + Integer.toString(cityId),
				this.fti.getConditionDay5()).commit();

		// Temperatures are stored as ints, unlike the other fields, so they must be read back with
		// getInt under the same key.
		ed.putInt("tempretureday1" + Integer.toString(cityId),
				this.fti.getTempretureDay1()).commit();
		ed.putInt("tempretureday2" + Integer.toString(cityId),
				this.fti.getTempretureDay2()).commit();
		ed.putInt("tempretureday3" + Integer.toString(cityId),
				this.fti.getTempretureDay3()).commit();
		ed.putInt("tempretureday4" + Integer.toString(cityId),
				this.fti.getTempretureDay4()).commit();
		ed.putInt("tempretureday5" + Integer.toString(cityId),
				this.fti.getTempretureDay5()).commit();

		ed.putInt("tempreturenight1" + Integer.toString(cityId),
				this.fti.getTempretureNight1()).commit();
		ed.putInt("tempreturenight2" + Integer.toString(cityId),
				this.fti.getTempretureNight2()).commit();
		ed.putInt("tempreturenight3" + Integer.toString(cityId),
				this.fti.getTempretureNight3()).commit();
		ed.putInt("tempreturenight4" + Integer.toString(cityId),
				this.fti.getTempretureNight4()).commit();
		ed.putInt("tempreturenight5" + Integer.toString(cityId),
				this.fti.getTempretureNight5()).commit();


		ed.putString("weekday1" + Integer.toString(cityId),
				this.fti.getWeekday1()).commit();
		ed.putString("weekday2" + Integer.toString(cityId),
				this.fti.getWeekday2()).commit();
		ed.putString("weekday3" + Integer.toString(cityId),
				this.fti.getWeekday3()).commit();
		ed.putString("weekday4" + Integer.toString(cityId),
				this.fti.getWeekday4()).commit();
		ed.putString("weekday5" + Integer.toString(cityId),
				this.fti.getWeekday5()).commit();

		ed.putString("conditionnight1" + Integer.toString(cityId),
				this.fti.getConditionNight1()).commit();
		ed.putString("conditionnight2" + Integer.toString(cityId),
				this.fti.getConditionNight2()).commit();
		ed.putString("conditionnight3" + Integer.toString(cityId),
				this.fti.getConditionNight3()).commit();
		ed.putString("conditionnight4" + Integer.toString(cityId),
				this.fti.getConditionNight4()).commit();
		ed.putString("conditionnight5" + Integer.toString(cityId),
				this.fti.getConditionNight5()).commit();
	}
	

}
