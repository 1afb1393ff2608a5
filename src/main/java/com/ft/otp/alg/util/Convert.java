package com.ft.otp.alg.util;

public class Convert {

	/**
	 * Each hex character becomes one decimal digit, its value mod 10, so 20 hex characters give
	 * 20 digits ("A9" gives "09").
	 */
	public static String transToNum(String hex) {
		StringBuilder sb = new StringBuilder(hex.length());
		for (int i = 0; i < hex.length(); i++)
			sb.append(Character.digit(hex.charAt(i), 16) % 10);
		return sb.toString();
	}
}
