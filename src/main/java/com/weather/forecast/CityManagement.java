/*
 * Activity for viewing and deleting saved cities, and for moving on to add cities or to the
 * weather screen. Cities are stored in the "cities" preferences as a count under "number" plus
 * 1-based keys cityN and idN. loadCities reads them into the parallel cities and ids arrays, which
 * back a multiple-choice list. Deleting rewrites those keys from the unchecked rows, resets the
 * current city in the "weather" preferences and updates DeskWidget.UpdateService's static fields.
 * The activity finishes on stop, on its own broadcast action, and after starting another screen.
 */
package com.weather.forecast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

/**
 * 类的作用、功能：管理当前城市列表，设置当前需要查询的城市
 * 类的成员变量作用：
 *                citiesListview：显示当前城市的列表
 *                cities：存放当前城市的名字
 *                deleteButton：删除选中城市按钮
 *                addButton：转到城市选择页面
 *                ids：存放当前城市的id
 */
public class CityManagement extends Activity{
	ArrayAdapter<String> adapter=null;
	public ListView citiesListview;
	public Button deleteButton;
	public Button addButton;
	public String [] cities;
	public int [] ids;
	public boolean isEmpty;
	private final static String CITYMANAGEMENT_SUICIDE_ACTION="com.weather.forecast.citymanagement.suicide";
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void onStop()
	{
		super.onStop();
		// Finishing on every stop keeps this screen out of the back stack once it is hidden.
		finish();
	}
	public void onDestroy()
	{
		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}


	/**
	 * @Override 继承父类 分为五个步骤：1、hideStatusBar()设置无状态栏显示，2、setContentView()设置显示的xml界面
	 *           3、loadCities()加载当前城市列表 4、listView查看城市列表 5、设置按钮
	 *           
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android requires requestWindowFeature to be
		// called before content is added.
		hideStatusBar();
		setContentView(R.layout.citymanager1);

		loadCities();

		// 获得当前城市列表
		citiesListview = (ListView) findViewById(R.id.citiesListview);

		adapter= new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, cities);
	
		adapter.notifyDataSetChanged(); 
		citiesListview.setAdapter(adapter);
		citiesListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		

		//如果城市列表为空，则不显示城市列表，提示用户先添加城市
		if (isEmpty) {
			citiesListview.setVisibility(View.INVISIBLE);
			showInfo("你尚未设置任何城市，请先设置至少一个城市以使用天气服务！");
		}

		// 设置删除城市按钮
		deleteButton = (Button) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(deleteClickListener);

		// 设置添加城市按钮
		addButton = (Button) findViewById(R.id.addButton);
		addButton.setOnClickListener(addClickListener);
		IntentFilter intentFilter=new IntentFilter(CITYMANAGEMENT_SUICIDE_ACTION);
		registerReceiver(mReceiver, intentFilter);
	}
	private final BroadcastReceiver mReceiver=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other broadcasts reaching this receiver are ignored; only the suicide action closes
			// the screen.
			if(intent.getAction().equals(CITYMANAGEMENT_SUICIDE_ACTION))
			{
				CityManagement.this.finish();
			}
		}
	};
	
	/**
	 * @功能 成功读取当前城市列表并更新全局变量cities
	 */
	public void loadCities() {
		SharedPreferences sp = this.getSharedPreferences("cities", Context.MODE_PRIVATE);
		int number = sp.getInt("number", 0);
		// A count of 0 gives empty arrays and sets isEmpty. A negative count matches neither
		// branch and leaves the arrays as they were.
		if (number == 0) {
			//如果城市列表为空
			cities = new String[0];
			ids = new int[0];
			isEmpty = true;
		} else if (number >= 1) {
			//如果城市列表不为空
			cities = new String[number];
			ids = new int[number];
			for (int i = 0; i < number; i++) {
				// The keys are 1-based, so index 0 reads "city1" and "id1". A missing entry falls
				// back to a placeholder name and id 0.
				cities[i] = sp.getString("city" + Integer.toString(i + 1),
						"不存在的城市！");
				ids[i] = sp.getInt("id" + Integer.toString(i + 1), 0);
			}
		}
	}

	/**
	 * @功能 使界面为无状态栏显示模式
	 */
	public void hideStatusBar() {
		// 去除title栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除状态条
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window myWindow = this.getWindow();
		myWindow.setFlags(flag, flag);
	}

	/**
	 * @功能 显示提示信息toast
	 */
	public void showInfo(String content) {
		Toast toast = Toast.makeText(CityManagement.this, content,Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * @删除按钮的函数 success： 记录保留城市的名字和id，先清空所有保存的城市和id列表，然后全局cities数组重
	 *                新加载一次。非空，不为全删除 failure：没有要删除的或者没有选中任何城市或者列表为空
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// These writes happen on every press, even when nothing is checked.
			SharedPreferences sp1=CityManagement.this.getSharedPreferences("weather",Context.MODE_PRIVATE);
			sp1.edit().putBoolean("updatenow",true).commit();
			sp1.edit().putInt("currentcityid",0).commit();
			
			SharedPreferences sp = CityManagement.this.getSharedPreferences("cities", Context.MODE_PRIVATE);
			// Copies keep the old names and ids while cities and ids are replaced with new,
			// smaller arrays.
			String []buf=cities.clone();
			int []idBuf=ids.clone();
			int number=0;

			int no = citiesListview.getCount();
			for (int i = 0; i < no; i++) {
				boolean isChecked=citiesListview.isItemChecked(i);
				if (isChecked) { 
					// A checked row is marked by replacing its name with "mark". The rebuild loop
					// below keeps every entry not equal to "mark".
					buf[i]="mark";
					number++;
				}
			}
			// The stored list is wiped and rebuilt. For example, with three cities and only row 2
			// checked, the new arrays have length 2, city1/id1 hold the old first city, city2/id2
			// hold the old third, and number ends at 2.
			sp.edit().clear().commit();
			sp.edit().putInt("number", 0).commit();
			cities = new String[no-number];
			ids = new int[no-number];
			int pos=0;
			for (int i = 0; i < no; i++) {
				if(!buf[i].equals("mark"))
				{
					cities[pos]=buf[i];
					ids[pos]=idBuf[i];
					pos++;
					// The count is rewritten after each kept entry, so it always equals the number
					// of entries saved so far.
					sp.edit().putInt("number",pos).commit();
					sp.edit().putString("city"+Integer.toString(pos), buf[i]).commit();
					sp.edit().putInt("id"+Integer.toString(pos), idBuf[i]).commit();
					
				}
			}
			if (no != 0) {
				if (number != 0) {
					if(cities.length!=0)
					{
						// The widget restarts from the first city and is told to reload only when
						// cities remain. Otherwise its counters are just zeroed.
						DeskWidget.UpdateService.currentCityId=0;
						DeskWidget.UpdateService.citiesNo=cities.length;
						Intent in=new Intent("com.weather.forecast.widget.reload_cities");
						CityManagement.this.sendBroadcast(in);
					}else{
						DeskWidget.UpdateService.citiesNo=0;
						DeskWidget.UpdateService.currentCityId=0;
					}
					showInfo("删除成功！");
				}else
				{
					showInfo("未选中任何城市！");
				}
			
			}else{
				showInfo("已没有城市可供删除！");
			}
			adapter=null;
			// A new adapter is built because the old one wraps the replaced array.
			adapter= new ArrayAdapter<String>(CityManagement.this,
					android.R.layout.simple_list_item_multiple_choice, cities);
			
			citiesListview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * @添加城市按钮的函数 功能：转到城市选择页面
	 */
	View.OnClickListener addClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(CityManagement.this,
					CityManagerActivity.class);
			startActivityForResult(intent, 11);
			// Build.VERSION.SDK is a string, so it is parsed first. overridePendingTransition
			// needs API level 5.
			if (Integer.valueOf(Build.VERSION.SDK) >= 5)
				CityManagement.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			finish();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回键
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back leads to the weather screen only when at least one city is saved. Otherwise it
			// stays here with a hint, and the event is consumed either way.
			if(cities.length!=0)
			{
				Intent intent = new Intent(CityManagement.this,WeatherActivity.class);
				startActivityForResult(intent, 11);
				if (Integer.valueOf(Build.VERSION.SDK) >= 5)
					CityManagement.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				CityManagement.this.finish();
			}else 
			{
				showInfo("你尚未设置任何城市，请先设置至少一个城市以使用天气服务！");
			}

		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
