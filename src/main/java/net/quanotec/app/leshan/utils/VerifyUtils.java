/*
 * Input checks for the login form: blank detection after trimming, and an eleven-digit mobile
 * pattern.
 */
package net.quanotec.app.leshan.utils;

import java.util.regex.Pattern;

public class VerifyUtils {

	/**
	 * The pattern is anchored, so spaces or a twelfth digit make the match fail.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * null、空串或只有空白都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 11位手机号，1开头，第二位3-9
	 */
	public static boolean isMobileNo(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
