/*
 * Formats the current time in the JVM's default time zone.
 */
package com.lc.ibps.base.core.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 当前日期格式化
 */
public class DateFormatUtil {

	public static String getNowYMD() {
		return getNow("yyyyMMdd");
	}

	public static String getNowYM() {
		return getNow("yyyyMM");
	}

	public static String getNowY() {
		return getNow("yyyy");
	}

	private static String getNow(String pattern) {
		// A new SimpleDateFormat is made for each call, since that class is not safe to share
		// between threads.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
