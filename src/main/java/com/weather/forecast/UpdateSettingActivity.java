/*
 * A settings screen for automatic weather updates. onCreate binds the widgets and then calls
 * loadSetting, which copies the flags and the interval index from the "updatesetting" preferences
 * into them. A tap on the extend button opens a context menu of intervals, and the chosen index is
 * kept in currentDurIndex until the save button writes everything back. The screen closes itself
 * in onStop and when it receives the private suicide broadcast, which is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.weather.forecast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

public class UpdateSettingActivity extends Activity {
	/**
	 * Any broadcast carrying this action makes mReceiver finish the screen, so other components
	 * can close it without holding a reference to it.
	 */
	private static final String UPDATESETTING_SUICIDE_ACTION = "com.weather.forecast.updatesetting.suicide";
	public CheckBox autoCheckNewVersionCheckbox;
	public CheckBox autoUpdateCheckbox;
	public TextView updateDurTextView;
	public ImageButton extendButton;
	public Button saveButton;
	public Button backButton;
	public CheckBox isUpdateAll;
	
	/**
	 * Labels shown in the interval menu; each position must line up with the same position in
	 * durInMilSec.
	 */
	public String[] durations = {"30分钟（默认）","1小时","2小时","4小时","6小时","8小时","12小时","24小时"};
	/**
	 * Interval lengths in milliseconds, parallel to durations: index 2 is "2小时" and 2 × 3600 ×
	 * 1000 = 7200000.
	 */
	public int[] durInMilSec = {1800000,3600000,7200000,14400000,21600000,28800000,43200000,86400000};
	/**
	 * Index into both arrays, set from the context menu or from the saved preference, and
	 * persisted by saveSetting.
	 */
	public int currentDurIndex = 0;
	public ArrayAdapter<String> adapter;
	
	@Override
	public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Finishing on stop means the screen never stays in the back stack once it is hidden.
		this.finish();
	}
	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call at the end of onCreate; the receiver must be
		// unregistered before the activity is destroyed.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		autoCheckNewVersionCheckbox = (CheckBox) findViewById(R.id.autoCheckNewVersionCheckbox);
		autoUpdateCheckbox = (CheckBox) findViewById(R.id.autoUpdateCheckbox);
		autoUpdateCheckbox.setOnClickListener(autoUpdateClickListener);
		
		updateDurTextView = (TextView) findViewById(R.id.updateDurTextView);
		extendButton = (ImageButton) this.findViewById(R.id.extendButton);
		extendButton.setOnClickListener(extendClickListener);
	    extendButton.setOnCreateContextMenuListener(createContextMenuListener);
		
		saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(saveClickListener);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(backClickListener);
		isUpdateAll = (CheckBox) this.findViewById(R.id.updateAllCheckbox);
		// Must run after every findViewById above, because it writes into the checkboxes, the text
		// view and the extend button.
		loadSetting();
		
		IntentFilter intentFilter = new IntentFilter(UPDATESETTING_SUICIDE_ACTION);
        registerReceiver(mReceiver, intentFilter);
	}
	
	public void showDialog(String content)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("test");
		dialog.setMessage(content);
	}
	public void hideStatusBar()
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window myWindow = this.getWindow();
		myWindow.setFlags(flag, flag);
	}
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate only matches this action, and the check guards
            // against any other intent reaching the receiver.
            if (intent.getAction().equals(UPDATESETTING_SUICIDE_ACTION)) {
                finish();
            }
        }
    };
    OnClickListener saveClickListener = new OnClickListener(){
    	@Override
    	public void onClick(View arg0) {
    		// Resets a counter held on the update service before the new settings are stored.
    		DeskWidget.UpdateService.totalRunningTime = 0;
    		saveSetting();
    		// Reloading right after saving brings the widgets back in line with what was actually
    		// written, including the clamped interval index.
    		loadSetting();
    	}
    };
    OnClickListener backClickListener = new OnClickListener(){
    	@Override
    	public void onClick(View arg0) {
    		Intent intent = new Intent(UpdateSettingActivity.this,WeatherActivity.class);
			startActivity(intent);
    		finish();
    	}
    };
    OnClickListener autoUpdateClickListener = new OnClickListener(){
    	@Override
    	public void onClick(View v) {
    		// Interval selection and the update-all option only matter when auto-update is on, so
    		// both follow this checkbox's state.
    		boolean is = autoUpdateCheckbox.isChecked();
    		if(is)
    		{
    			extendButton.setEnabled(true);
    			isUpdateAll.setEnabled(true);
    		}
    		else
    		{
    			extendButton.setEnabled(false);
    			isUpdateAll.setEnabled(false);
    			}
    	}
     };
     OnCreateContextMenuListener createContextMenuListener = new OnCreateContextMenuListener(){
    	 @Override
 		public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
 			menu.setHeaderTitle("更新频率");menu.setHeaderIcon(R.drawable.extend);
 			// Each item's id and order equal its index in durations, which onContextItemSelected
 			// uses directly as an array index.
 			for(int i=0;i<durations.length;i++)
 				menu.add(0,i,i,durations[i]);
 		}
     };
     
     OnItemSelectedListener durationClickListener = new OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			updateDurTextView.setText("更新频率-"+durations[arg2]);
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
     OnClickListener extendClickListener = new OnClickListener(){
     @Override
 	public void onClick(View v){
    	 // A plain tap is turned into a long click so that the context menu registered on this
    	 // button opens without a long press.
    	 extendButton.performLongClick();//创建ContextMenu
     }};
     public boolean onContextItemSelected(MenuItem item)
     {
    	 // The item id is the array index; choosing "4小时" gives id 3, so a later save stores
    	 // durInMilSec[3] = 14400000.
    	 updateDurTextView.setText("更新频率-"+durations[item.getItemId()]);
    	 currentDurIndex = item.getItemId();
    	 return super.onContextItemSelected(item);
    	 }
     
     public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first press of Back is handled here, and held-key repeats fall through to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0){
			Intent intent = new Intent(UpdateSettingActivity.this,WeatherActivity.class);
			startActivityForResult(intent , 11);
    	    // Build.VERSION.SDK is the API level as a string; the transition override is only
    	    // called on level 5 and above.
    	    int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
            if (sdkVersion >= 5)
    	    	overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			finish();
			return true;
		}else 
			flag = super.onKeyDown(keyCode, event);
	return flag;
	}
     
     public void saveSetting()
     {
    	 // Stores both the index, for restoring the menu choice, and the millisecond value derived
    	 // from it under separate keys.
    	 SharedPreferences sp = getSharedPreferences("updatesetting",Context.MODE_PRIVATE);
    	 SharedPreferences.Editor ed = sp.edit();
    	 ed.putBoolean("autocheckversion", autoCheckNewVersionCheckbox.isChecked());
    	 ed.putBoolean("autoupdate", autoUpdateCheckbox.isChecked()).commit();
    	 ed.putInt("durationindex", currentDurIndex).commit();
    	 ed.putInt("duration", durInMilSec[currentDurIndex]).commit();
    	 ed.putBoolean("updatetogether", isUpdateAll.isChecked()).commit();
     }
    //读取设置文件
     public void loadSetting()
     {
    	 SharedPreferences sp = this.getSharedPreferences("updatesetting", Context.MODE_PRIVATE);
    	 // All three boolean settings default to true when nothing has been saved yet.
    	 boolean autoCheckVersion = sp.getBoolean("autocheckversion", true);
    	 if(autoCheckVersion)
    		 autoCheckNewVersionCheckbox.setChecked(true);
    	 else
    		 autoCheckNewVersionCheckbox.setChecked(false);
    	 // When auto-update is off, the stored interval and update-all flag are not read, so
    	 // currentDurIndex keeps its current value.
    	 boolean is = sp.getBoolean("autoupdate", true);
    	 autoUpdateCheckbox.setChecked(is);
    	 if(is)
    	 {
    		 int index = sp.getInt("durationindex", 0);
    		 // Clamps a stored index that is out of range for either array; a stored 9 falls back
    		 // to 0, the 30-minute default.
    		 if(index < 0 || index >= durations.length || index >= durInMilSec.length)
    			 index = 0;
    		 currentDurIndex = index;
    		 updateDurTextView.setText("更新频率-"+durations[index]);
    		 isUpdateAll.setChecked(sp.getBoolean("updatetogether", true));
    	 }
    	 else if(is == false)
    	 {
    		 // Mirrors autoUpdateClickListener so that the screen opens with the dependent
    		 // controls disabled when auto-update was saved as off.
    		 extendButton.setEnabled(false);
    		 isUpdateAll.setEnabled(false);
    	 }
    	}
}
