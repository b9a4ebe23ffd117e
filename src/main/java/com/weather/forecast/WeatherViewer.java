/*
 * A small activity that shows the saved weather for the current city. City names come from the
 * "cities" preferences, and the weather fields from the "weather" preferences under keys suffixed
 * with the city index. onCreate must load the city list before reading the current city, because
 * the range check and the displayed name both depend on it. The share button passes the shown text
 * to Utility.sendMessage, and the other button closes the screen.
 */
package com.weather.forecast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class WeatherViewer extends Activity{
	public TextView detailTextView;
	public int citiesNumber = 0;
	public String[] cities;
	public int[] ids;
	public int defaultCityId = 0;
	public Button sure;
	public Button share;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.Transparent);
		this.setContentView(R.layout.weatherviewerlayout);
		loadCitiesAndIds();
		detailTextView = (TextView) this.findViewById(R.id.weather_broadcast_textview);
		defaultCityId = loadDefaultCityId();
		detailTextView.setText(getContent(defaultCityId));
		sure = (Button) this.findViewById(R.id.weather_viewer_sure);
		sure.setOnClickListener(sureClickListener);
		share = (Button) this.findViewById(R.id.weather_viewer_share);
		share.setOnClickListener(shareClickListener);
	}
	OnClickListener sureClickListener = new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			WeatherViewer.this.finish();
		}
		
	};
	OnClickListener shareClickListener = new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			Utility.sendMessage(WeatherViewer.this, detailTextView.getText().toString());
		}
	};
	public void loadCitiesAndIds()
	{
		SharedPreferences sp = this.getSharedPreferences("cities", Context.MODE_PRIVATE);
		citiesNumber = sp.getInt("number", 0);
		if(citiesNumber > 0)
		{
			cities = new String[citiesNumber];
			ids = new int[citiesNumber];
			for(int i=0;i < citiesNumber;i++)
			{
				// Keys are 1-based while the arrays are 0-based; with number 2, "city1" and
				// "city2" fill cities[0] and cities[1].
				cities[i] = sp.getString("city"+Integer.toString(i + 1), "未知地域！");
				// A missing id falls back to the array position.
				ids[i] = sp.getInt("id"+Integer.toString(i + 1), i);
			}
		}
		else
			return;
	}
	private int loadDefaultCityId()
	{
		SharedPreferences sp = getSharedPreferences("weather", Context.MODE_PRIVATE);
		int id = sp.getInt("currentcityid", 0);
		// The stored index is only range-checked when cities were loaded, and with no cities it is
		// returned unchanged.
		if(cities != null && (id < 0 || id >= cities.length))
			id = 0;
		return id;
	}
	public String getContent(int id)
	{
		String result = "";
		SharedPreferences sp = this.getSharedPreferences("weather", Context.MODE_PRIVATE);
		// The city name is indexed by defaultCityId, while the weather keys use the id argument.
		// onCreate passes the same value for both. With no city saved, cities stays null.
		result += "城市："+(cities != null ? cities[defaultCityId] : "无数据")+"\n";
		// Each field's key is the field name plus the index, such as "publishtime0", and a missing
		// value shows a placeholder.
		result += "发布时间"+sp.getString("publishtime"+Integer.toString(id), "无数据")+"\n";
		result += "天气状况:"+sp.getString("weathertoday"+Integer.toString(id), "无数据")+"\n";
		result += "温度:"+sp.getString("tempreture"+Integer.toString(id), "无数据")+"\n";
		result += "温度范围:"+sp.getString("tempreturerange"+Integer.toString(id), "无数据")+"\n";
		result += "风力状况:"+sp.getString("windtype"+Integer.toString(id), "无数据")+"\n";
		result += "风力大小:"+sp.getString("windpower"+Integer.toString(id), "无数据")+"\n";
		return result;
	}
}
