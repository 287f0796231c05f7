/*
 * Formats dates with a new SimpleDateFormat on each call, so no formatter is shared between
 * threads.
 */
package net.quanotec.app.leshan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * 按格式显示日期，空日期得到空字符串
	 */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
