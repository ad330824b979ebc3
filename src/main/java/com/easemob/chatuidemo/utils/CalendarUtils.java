/*
 * Year and month helpers over java.util.Calendar. Each call takes a fresh instance in the default
 * time zone and locale.
 */
package com.easemob.chatuidemo.utils;

import java.util.Calendar;

public class CalendarUtils {

	public static Calendar getInstance() {
		return Calendar.getInstance();
	}

	public static int getCurrentYear() {
		return getInstance().get(Calendar.YEAR);
	}

	public static int getYear(long timeMillis) {
		Calendar calendar = getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * The month from 1 (January) to 12, as the pickers write it.
	 */
	public static int getMonth(long timeMillis) {
		Calendar calendar = getInstance();
		calendar.setTimeInMillis(timeMillis);
		// Calendar.MONTH counts from 0, so January (0) becomes 1 and December (11) becomes 12.
		return calendar.get(Calendar.MONTH) + 1;
	}
}
