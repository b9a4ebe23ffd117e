/*
 * Shows the cities listed in res/raw/ids and narrows the list as the user types. The chosen city
 * is stored as the next numbered entry in the "cities" preferences and becomes the main screen's
 * current city. onCreate loads every name and id once, then showCities rebuilds the visible list
 * on each text change. A click saves the city through addCity, then gotoWeather opens the main
 * screen and closes this one.
 */
package com.weather.forecast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 城市选择页面：从res/raw/ids读出天气服务所知的城市及其id，输入文字可缩小列表，选中的城市追加到
 * "cities"中（number，city1…N，id1…N），并请主页面立即更新该城市的天气。
 */
public class CityManagerActivity extends Activity {
	public EditText searchCityTextView;
	public ListView citiesListview;
	/**
	 * allCities and allIds are parallel lists: the same index holds one city's name and its id.
	 */
	public ArrayList<String> allCities = new ArrayList<String>();
	public ArrayList<Integer> allIds = new ArrayList<Integer>();
	// 当前列表中显示的城市的id，与adapter中的城市名一一对应
	public ArrayList<Integer> shownIds = new ArrayList<Integer>();
	public ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.hideStatusBar(this);
		setContentView(R.layout.citymanager);
		// Both lists must be filled before showCities runs at the end of onCreate, or the first
		// list would be empty.
		loadAllCities();

		citiesListview = (ListView) findViewById(R.id.citiesListview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		citiesListview.setAdapter(adapter);
		citiesListview.setOnItemClickListener(cityClickListener);
		searchCityTextView = (EditText) findViewById(R.id.serachCityTextView);
		searchCityTextView.addTextChangedListener(searchWatcher);
		// Every string contains "", so an empty filter lists every city.
		showCities("");
	}

	/**
	 * Each line of res/raw/ids is "id,城市名".
	 */
	public void loadAllCities() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.ids), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(",");
				// Only lines that split into exactly two parts are kept; an empty line or one with
				// an extra comma adds nothing.
				if (parts.length == 2) {
					allIds.add(Integer.valueOf(parts[0].trim()));
					allCities.add(parts[1].trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			Utility.showInfo(this, "城市列表读取失败！", Toast.LENGTH_SHORT);
		}
	}

	// 只显示名字中含有输入文字的城市
	public void showCities(String text) {
		// Notification is switched off so the adds don't each refresh the list; the single
		// notifyDataSetChanged at the end redraws it once.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		// shownIds is rebuilt in the same loop as the adapter, so a list position maps straight to
		// a city id.
		shownIds.clear();
		for (int i = 0; i < allCities.size(); i++) {
			if (allCities.get(i).contains(text)) {
				adapter.add(allCities.get(i));
				shownIds.add(allIds.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}

	TextWatcher searchWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			showCities(s.toString().trim());
		}
	};

	AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position indexes both the adapter and shownIds, which were filled
			// together.
			addCity(adapter.getItem(position), shownIds.get(position));
			gotoWeather();
		}
	};

	/**
	 * Appends the city after the saved ones and makes it the current city of the main screen,
	 * which then fetches its weather at once.
	 */
	public void addCity(String city, int id) {
		SharedPreferences sp = getSharedPreferences("cities", MODE_PRIVATE);
		// Keys are numbered from 1, while "currentcityid" is a 0-based index. With two cities
		// saved, number becomes 3, the new city goes under city3/id3, and currentcityid is set to
		// 2.
		int number = sp.getInt("number", 0) + 1;
		sp.edit().putInt("number", number).putString("city" + Integer.toString(number), city)
				.putInt("id" + Integer.toString(number), id).commit();
		getSharedPreferences("weather", MODE_PRIVATE).edit().putBoolean("updatenow", true)
				.putInt("currentcityid", number - 1).commit();
		sendBroadcast(new Intent("com.weather.forecast.widget.reload_cities"));
	}

	public void gotoWeather() {
		Intent intent = new Intent(CityManagerActivity.this, WeatherActivity.class);
		startActivity(intent);
		if (Integer.valueOf(Build.VERSION.SDK) >= 5)
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		// Finishing keeps the chooser out of the back stack once the main screen is open.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 没有任何城市时不离开本页面
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getSharedPreferences("cities", MODE_PRIVATE).getInt("number", 0) != 0)
				gotoWeather();
			else
				Utility.showInfo(this, "你尚未设置任何城市，请先设置至少一个城市以使用天气服务！",
						Toast.LENGTH_LONG);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
