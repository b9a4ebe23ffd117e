/*
 * Static helpers shared by the weather screens. They cover full-screen windows and screen size,
 * toasts, file listing and image counting, network checks, loading bitmaps from raw resources, a
 * prefilled message intent, the 24-hour clock setting, calendar rollover, zero padding, weekday
 * cycling and a status-bar notification. The three date helpers each compute one part of the
 * following day from the same year, month and day, so callers combine getNextYear, getNextMonth
 * and getNextDay to advance a full date.
 */
package com.weather.forecast;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class Utility {
	public static void hideStatusBar(Activity act)
	{
		// requestWindowFeature only takes effect if called before the activity sets its content
		// view.
		act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window myWindow = act.getWindow();
		myWindow.setFlags(flag, flag);
	}
	
	public static int getScreenWidth(Activity act)
	{
		DisplayMetrics screen = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(screen);
		return screen.widthPixels;
	}
	
	public static int getScreenHeight(Activity act)
	{
		DisplayMetrics screen = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(screen);
		return screen.heightPixels;
	}
	
	public static void showInfo(Activity act, String content, int dur)
	{
		Toast toast = Toast.makeText(act, content, dur);
		// Centers the toast horizontally; dur is passed straight through as the Toast duration.
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setText(content);
		toast.show();
	}
	public static String[] getFilesList(String location)
	{
		File file = new File(location);
		String[] files = null;
		// Returns null when the path does not exist, so callers must check for null.
		if(file.exists())
		{
			files = file.list();
		}
		return files;
	}
	public static boolean fileIsExists(String strFile)
   {
           try
           {
                   File f=new File(strFile);
                   if(!f.exists())
                   {
                           return false;
                   }
           }
           catch (Exception e)
           {
                   // Any exception while checking the path is reported as the file not existing.
                   return false;
           }

           return true;
   }
	public static int getImageNumber(String location)
	{
		int i,counter = 0;
		File file = new File(location);
		String[] files;
		if(file.exists())
		{
			files = file.list();
		}
		else {
			// A missing path counts as zero images.
			return 0;
		}
		for(i=0;i<files.length;i++)
		{
			// Matching is case-insensitive, so "A.PNG" and "b.jpg" both count; every other
			// extension is ignored.
			if(files[i].toLowerCase().endsWith(".jpg")|files[i].toLowerCase().endsWith(".png"))
				counter = counter + 1;
		}
		return counter;
	}
	public static boolean isNetworkAvailable(Activity act)
	{
		boolean available = false;
		ConnectivityManager cm =  (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwi = cm.getActiveNetworkInfo();
		// No active network yields null and therefore false.
		if(nwi != null && nwi.isAvailable())
			available = true;
		return available;
	}
	public static Bitmap loadBitmap(ViewGroup group,int resId)
	{
		Resources res = group.getResources();
		InputStream inputStream = res.openRawResource(resId);
		BitmapDrawable bmpDraw = new BitmapDrawable(inputStream);
		Bitmap bitmap = bmpDraw.getBitmap();
		// The stream is closed once the bitmap is decoded, and failures on close are ignored.
		try {
			inputStream.close();
		} catch (IOException e) {
		}
		return bitmap;
	}
	
	public static BitmapDrawable loadDrawable(Activity act,int resId)
	{
		Resources res = act.getResources();
		InputStream inputStream = res.openRawResource(resId);
		BitmapDrawable draw = new BitmapDrawable(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
		}
		return draw;
	}
	public static void sendMessage(Activity act,String body)
	{
		// Opens the messaging app to a fixed number with body prefilled; the user still has to
		// send it.
		Uri smsUri = Uri.parse("tel:"+"1008611");
		Intent returnIt = new Intent(Intent.ACTION_VIEW, smsUri); 
		returnIt.putExtra("sms_body", body); 
		returnIt.setType("vnd.android-dir/mms-sms"); 
		act.startActivity(returnIt);
	}
	public static boolean isHourFormat_24(Context context, boolean standby)
	{
		boolean flag = true;
		// With no context, the caller's fallback is returned; with a context but no stored
		// setting, 24-hour format is assumed.
		if(context!=null)
		{
			String strTimeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
			if (strTimeFormat != null)
			{
				if (!strTimeFormat.equals("24"))
					flag = false;
			}
		}
		else
			return standby;
		return flag;
	}
	public static int getNextYear(int year,int month,int day)
	{
		int newYear = year;
		// Only December 31 moves into the next year.
		if(month == 12&&day == 31)
			newYear = year + 1;
		else
			newYear = year;
		return newYear;
	}
	public static int getNextMonth(int year,int month,int day)
	{
		int newMonth = month;
		if(day>=28)
			if(month == 2&&day == 28)
			{
				// A February 28 advances to March only when the year is not divisible by 4; any
				// year divisible by 4 is treated as leap.
				if((year % 4 != 0)&&(year % 400 != 0))//不是闰年
					newMonth = month + 1;
			}
			else if(month == 2&&day == 29)
				newMonth = month + 1;
			else if(month == 12&&day == 31)
				newMonth = 1;
			else if(month == 1|month == 3|month == 5|month == 7|month == 8|month == 10|month == 12)
			{
				if(day >= 31)
				{
					if(day >= 31)
						newMonth = month + 1;
				}
			}
			else if(month == 4|month == 6|month == 9|month == 11)
			{
				if(day >= 30)
				{
					if(day >= 30)
						newMonth = month + 1;
					}
			}
		return newMonth;
	}
	public static int getNextDay(int year,int month,int day)
	{
		int newDay = day;
		// Days below 28 simply increase by one in every month, so only the month ends need checks.
		if(day<28)
			newDay = day + 1;
		else if(month == 2)
		{
			if(day<28)
				newDay = day + 1;
			else if(day == 28)
			{
				// For 2024-02-28 this yields 29, and for 2023-02-28 it yields 1, matching
				// getNextMonth moving that date to March.
				if((year % 4 == 0)||(year % 400 == 0))//闰年
					newDay = 29;
				else
					newDay = 1;
			}
			else
				newDay = 1;
		}
		else if(month == 1|month == 3|month == 5|month == 7|month == 8|month == 10|month == 12)
		{
			if(day<31)
				newDay =  day + 1;
			else if(day>=31)
				newDay = 1;
		}
		else if(month == 4|month == 6|month == 9|month == 11)
		{
			if(day<30)
				newDay = day + 1;
			else if(day>=30)
				newDay = 1;
		}
		return newDay;
	}
	public static String normalizeNumber(int n)
	{
		String change = Integer.toString(n);
		// Pads 0 to 9 to two digits, so 7 becomes "07"; negatives and values of 10 or more are
		// returned unpadded.
		if(n == 0)
			change = "00";
		else if(n>=1&&n<=9)
			change = "0"+Integer.toString(n);
		return change;
	}
	public static String getNextWeekday(String weekday)
	{
		String[] weekdays = {"星期一","星期二","星期三","星期四","星期五","星期六","星期天"};
		String newWeekDay = null;
		if(weekday.equals(weekdays[0]))
			newWeekDay = weekdays[1];
		else if(weekday.equals(weekdays[1]))
			newWeekDay = weekdays[2];
		else if(weekday.equals(weekdays[2]))
			newWeekDay = weekdays[3];
		else if(weekday.equals(weekdays[3]))
			newWeekDay = weekdays[4];
		else if(weekday.equals(weekdays[4]))
			newWeekDay = weekdays[5];
		else if(weekday.equals(weekdays[5]))
			newWeekDay = weekdays[6];
		else if(weekday.equals(weekdays[6])||weekday.equals("星期日"))
			newWeekDay = weekdays[0];
		return newWeekDay;
	}
	public static void sendNotification(Context context,String title,String content,Class<?> clazz)
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon,"黄历星座手机天气",System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,clazz), 0);
		notification.setLatestEventInfo(context, title,content, contentIntent);
		// Tapping the notification opens clazz and removes the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = Color.BLUE;
		notification.ledOffMS = 1000;
		notification.ledOnMS = 1000;
		notification.tickerText = "黄历星座手机天气：请点击查看今日天气！";
		// The fixed id 0 makes each new notification replace the previous one.
		nm.notify(0, notification);
	}
}
