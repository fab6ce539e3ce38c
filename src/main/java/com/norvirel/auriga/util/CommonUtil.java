/*
 * Emptiness checks for strings that accept null; whitespace counts as content.
 */
package com.norvirel.auriga.util;

public class CommonUtil {

	/**
	 * null counts as empty.
	 */
	public static boolean isStringEmpty(String string) {
		return string == null || string.length() == 0;
	}

	public static boolean isStringNotEmpty(String string) {
		return !isStringEmpty(string);
	}
}
