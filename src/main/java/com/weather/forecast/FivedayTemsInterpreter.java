/*
 * Parses a trimmed text payload of tagged sections into one overall block and five per-day blocks,
 * then answers queries for each day's date, weekday, conditions, wind and temperatures. setContent
 * must be called first: it stores the text and caches each section, and the per-day getters read
 * those cached sections through getTabContent. Dates and weekdays for days two to five are not
 * read from their own sections. They are derived from today's values by stepping forward one day
 * at a time with Utility. Tags are matched by plain substring search, not by XML parsing.
 */
package com.weather.forecast;

import java.util.Calendar;
import java.util.Locale;

public class FivedayTemsInterpreter {
	/**
	 * Trimmed payload; while it is null, every section getter returns null.
	 */
	private String content = null;
	
	/**
	 * Sections cached by setContent; each holds the text between the end of its opening tag and
	 * the start of its closing tag, or null when the opening tag is absent.
	 */
	private String onceWeatherContent = null;
	private String todayContent = null;
	private String tomorrowContent = null;
	private String thirdContent = null;
	private String fourthContent = null;
	private String fifthContent = null;
		
	public FivedayTemsInterpreter() {}
	
	public void setContent(String content) {
		// content must be non-null here because trim is called on it; the sections are cached only
		// after this assignment because each section getter reads this field.
		this.content = content.trim();
		
		//----------- Extract each section --------------
		onceWeatherContent = getOnceWeatherContent();
		todayContent = getTodayContent();
		tomorrowContent = getTomorrowContent();
		thirdContent = getThirdContent(); 
		fourthContent = getFourthContent();
		fifthContent = getFifthContent();
	}
	
	public String getOnceWeatherContent() {
		String result = null;
		
		if (content != null) {
			int id_begin = content.indexOf("<onceWeather");
			if (id_begin != -1) {
				int id_end = content.indexOf("</onceWeather", id_begin);	
				// The offset 13 is the length of "<onceWeather" plus one, so the opening tag and
				// its '>' are skipped and the tag must carry no attributes. The other section
				// getters follow the same rule, for example 7 for "<today". If no closing tag
				// follows, id_end is -1 and substring throws.
				result = content.substring(id_begin + 13, id_end);
			}
		}
		
		return result;
	}
	
	public String getTodayContent() {
		String result = null;
		
		if (content != null) {
			int id_begin = content.indexOf("<today");
			if (id_begin != -1) {
				int id_end = content.indexOf("</today", id_begin);	
				result = content.substring(id_begin + 7, id_end);
			}
		}
		
		return result;
	}
	
	public String getTomorrowContent() {
		String result = null;
		
		if (content != null) {
			int id_begin = content.indexOf("<tomorrow");
			if (id_begin != -1) {
				int id_end = content.indexOf("</tomorrow", id_begin);	
				result = content.substring(id_begin + 10, id_end);
			}
		}
		
		return result;
	}
	
	public String getThirdContent() {
		String result = null;
		
		if (content != null) {
			int id_begin = content.indexOf("<third");
			if (id_begin != -1) {
				int id_end = content.indexOf("</third", id_begin);	
				result = content.substring(id_begin + 7, id_end);
			}
		}
		
		return result;
	}
	
	public String getFourthContent() {
		String result = null;
		
		if (content != null) {
			int id_begin = content.indexOf("<fourth");
			if (id_begin != -1){
				int id_end = content.indexOf("</fourth", id_begin);				
				result = content.substring(id_begin + 8, id_end);
			}
		}
		
		return result;
	}
	
	public String getFifthContent() {
		String result = null;
		
		if (content != null) {
			int id_begin = content.indexOf("<fifth");
			if (id_begin != -1) {
				int id_end = content.indexOf("</fifth", id_begin);
				result = content.substring(id_begin + 7, id_end);
			}
		}
		
		return result;
	}
	
	/**
	 * Generic form of the section getters: the offset 2 + tab.length() covers '<', the tag name
	 * and '>'. For example, "<tempretureDay>25℃</tempretureDay>" with tab "tempretureDay" gives
	 * id_begin 0 and start 15, and returns "25℃". Null content returns null.
	 */
	public String getTabContent(String content, String tab) {
		String result = null;
		
		if (content != null) {
			int id_begin = content.indexOf("<" + tab);
			if (id_begin != -1) {
				int id_end = content.indexOf("</" + tab, id_begin);
				result = content.substring(id_begin + 2 + tab.length(), id_end);
			}
		}
		
		return result;
	}
	
	/**
	 * Reads realTimeTem from the overall block, not from a day block.
	 */
	public String getRTTempreture() {
		return getTabContent(onceWeatherContent, "realTimeTem");
	}
		
	private String simplifyDate(String value) {
		String month = null;
		String day = null;
		
		if (value != null) {
			int id_begin = value.indexOf("年");
			if (id_begin != -1) {
				int id_end = value.indexOf("月");
				month = value.substring(id_begin + 1, id_end);
			}
			id_begin = value.indexOf("月");
			if (id_begin != -1) {
				int id_end = value.indexOf("日");
				day = value.substring(id_begin + 1, id_end);
			}
		}
		
		return month + "/" + day;
	}
	/**
	 * Starts from the device calendar in the China locale and replaces it with the number before 年
	 * in today's date tag when that tag exists; a non-numeric prefix makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private int getCurrentYear() {
		int year;
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		year = calendar.get(Calendar.YEAR);
		
		String date = getTabContent(todayContent, "date");
		if (date != null) {
			String[] strs = date.split("年");
			year = Integer.valueOf(strs[0]);
		}
		
		return year;
	}
	
	private int getCurrentMonth() {
		int month;
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// Calendar counts months from 0, the date tag from 1.
		month = calendar.get(Calendar.MONTH) + 1;
		
		String date = getTabContent(todayContent, "date");
		if (date != null) {
			// The month is the text between 年 and 月, so "…年3月5日" gives 3; without 年 the calendar
			// month stays.
			int id_begin = date.indexOf("年");
			if (id_begin != -1) {
				int id_end = date.indexOf("月");
				month = Integer.valueOf(date.substring(id_begin + 1, id_end));
			}
		}
		
		return month;
	}
	
	private int getCurrentDay() {
		int day;
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
		String date = getTabContent(todayContent, "date");
		if (date != null) {
			// The day is the text between 月 and 日; for "…年3月5日" that yields 5.
			int id_begin = date.indexOf("月");
			if (id_begin != -1) {
				int id_end = date.indexOf("日");
				day = Integer.valueOf(date.substring(id_begin + 1, id_end));
			}
		}
		
		return day;
	}
		
	/**
	 * Today's month and day come from the date tag when it is present, otherwise from the device
	 * calendar.
	 */
	public String getDate1() {
		int month = getCurrentMonth();
		int day = getCurrentDay();
		
		return Utility.normalizeNumber(month) + "/" + Utility.normalizeNumber(day);
	}
	
	/**
	 * Tomorrow's month and day are computed by Utility from today's year, month and day, so the
	 * end of a month or year rolls over.
	 */
	public String getDate2() {
		int year = getCurrentYear();
		int month = getCurrentMonth();
		int day = getCurrentDay();
		
		Utility.getNextYear(year, month, day);
		int nextMonth = Utility.getNextMonth(year, month, day);
		int nextDay = Utility.getNextDay(year, month, day);
		month = nextMonth;
		day = nextDay;
		
		return Utility.normalizeNumber(month) + "/" + Utility.normalizeNumber(day);
	}
	
	public String getDate3() {
		int year = getCurrentYear();
		int month = getCurrentMonth();
		int day = getCurrentDay();
		
		// Steps forward one day twice, updating year, month and day together on each pass so that
		// a step across a month or year end feeds the next step correctly.
		for (int i=1; i <=2; i++) {
			int nextYear = Utility.getNextYear(year, month, day);
			int nextMonth = Utility.getNextMonth(year, month, day);
			int nextDay = Utility.getNextDay(year, month, day);
			year = nextYear;
			month = nextMonth;
			day = nextDay;
		}
		
		return Utility.normalizeNumber(month) + "/" + Utility.normalizeNumber(day);
	}
	
	public String getDate4() {
		int year = getCurrentYear();
		int month = getCurrentMonth();
		int day = getCurrentDay();
		
		// Same stepping as getDate3, three days ahead.
		for (int i=1; i <=3; i++) {
			int nextYear = Utility.getNextYear(year, month, day);
			int nextMonth = Utility.getNextMonth(year, month, day);
			int nextDay = Utility.getNextDay(year, month, day);
			year = nextYear;
			month = nextMonth;
			day = nextDay;
		}
		
		return Utility.normalizeNumber(month) + "/" + Utility.normalizeNumber(day);
	}
	
	public String getDate5() {
		int year = getCurrentYear();
		int month = getCurrentMonth();
		int day = getCurrentDay();
		
		// Same stepping, four days ahead.
		for (int i=1; i <=4; i++) {
			int nextYear = Utility.getNextYear(year, month, day);
			int nextMonth = Utility.getNextMonth(year, month, day);
			int nextDay = Utility.getNextDay(year, month, day);
			year = nextYear;
			month = nextMonth;
			day = nextDay;
		}
		
		return Utility.normalizeNumber(month) + "/" + Utility.normalizeNumber(day);
	}
	
	/**
	 * Days 1 to 5 map to the today, tomorrow, third, fourth and fifth sections; a missing section
	 * or tag gives null.
	 */
	public String getConditionDay1() {
		return getTabContent(todayContent, "conditionDay");
	}
	
	public String getConditionDay2() {
		return getTabContent(tomorrowContent, "conditionDay");
	}
	
	public String getConditionDay3() {
		return getTabContent(thirdContent, "conditionDay");
	}
	
	public String getConditionDay4() {
		return getTabContent(fourthContent, "conditionDay");
	}
	
	public String getConditionDay5() {
		return getTabContent(fifthContent, "conditionDay");
	}
	
	public int getTempretureDay1() {
		// Takes the text before ℃ and parses it, so "25℃" becomes 25. A missing tag makes this
		// line throw NullPointerException; a non-numeric prefix throws NumberFormatException.
		return Integer.valueOf(getTabContent(todayContent, "tempretureDay").split("℃")[0]);
	}
	
	public int getTempretureDay2() {
		return Integer.valueOf(getTabContent(tomorrowContent, "tempretureDay").split("℃")[0]);
	}
	
	public int getTempretureDay3() {
		return Integer.valueOf(getTabContent(thirdContent, "tempretureDay").split("℃")[0]);
	}
	
	public int getTempretureDay4() {
		return Integer.valueOf(getTabContent(fourthContent, "tempretureDay").split("℃")[0]);
	}
	
	public int getTempretureDay5() {
		return Integer.valueOf(getTabContent(fifthContent, "tempretureDay").split("℃")[0]);
	}
	
	/**
	 * Night values use the same parsing as day values.
	 */
	public int getTempretureNight1() {
		return Integer.valueOf(getTabContent(todayContent, "tempretureNight").split("℃")[0]);
	}
	
	public int getTempretureNight2() {
		return Integer.valueOf(getTabContent(tomorrowContent, "tempretureNight").split("℃")[0]);
	}
	
	public int getTempretureNight3() {
		return Integer.valueOf(getTabContent(thirdContent, "tempretureNight").split("℃")[0]);
	}
	
	public int getTempretureNight4() {
		return Integer.valueOf(getTabContent(fourthContent, "tempretureNight").split("℃")[0]);
	}
	
	public int getTempretureNight5() {
		return Integer.valueOf(getTabContent(fifthContent, "tempretureNight").split("℃")[0]);
	}
	
	/**
	 * Only day 1 reads a weekday tag; the later days derive theirs from it.
	 */
	public String getWeekday1() {
		return getTabContent(todayContent, "weekday");
	}
	
	/**
	 * Applies Utility.getNextWeekday once to today's weekday; getWeekday3 to getWeekday5 apply it
	 * two, three and four times.
	 */
	public String getWeekday2() {
		String temp = getTabContent(todayContent, "weekday");
		
		return Utility.getNextWeekday(temp);
	}
	
	public String getWeekday3() {
		String temp = getTabContent(todayContent, "weekday");
		
		for (int i=1; i<=2; i++)
			temp = Utility.getNextWeekday(temp);
		
		return temp;
	}
	
	public String getWeekday4() {
		String temp = getTabContent(todayContent, "weekday");
		
		for (int i=1; i<=3; i++)
			temp = Utility.getNextWeekday(temp);
		
		return temp;
	}
	
	public String getWeekday5() {
		String temp = getTabContent(todayContent, "weekday");
		
		for (int i=1; i<=4; i++)
			temp = Utility.getNextWeekday(temp);
		
		return temp;
	}
	
	/**
	 * The tag name searched is conditonNight, so the payload must use that exact name.
	 */
	public String getConditionNight1() {
		return getTabContent(todayContent, "conditonNight");
	}
	
	public String getConditionNight2() {
		return getTabContent(tomorrowContent, "conditonNight");
	}
	
	public String getConditionNight3() {
		return getTabContent(thirdContent, "conditonNight");
	}
	
	public String getConditionNight4() {
		return getTabContent(fourthContent, "conditonNight");
	}
	
	public String getConditionNight5() {
		return getTabContent(fifthContent, "conditonNight");
	}
	
	/**
	 * Each day's wind type is read from that day's own section.
	 */
	public String getWindTypeDay1() {
		return getTabContent(todayContent, "windTypeDay");
	}
	
	public String getWindTypeDay2() {
		return getTabContent(tomorrowContent, "windTypeDay");
	}
	
	public String getWindTypeDay3() {
		return getTabContent(thirdContent, "windTypeDay");
	}
	
	public String getWindTypeDay4() {
		return getTabContent(fourthContent, "windTypeDay");
	}
	
	public String getWindTypeDay5() {
		return getTabContent(fifthContent, "windTypeDay");
	}
}
