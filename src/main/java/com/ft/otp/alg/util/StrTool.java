package com.ft.otp.alg.util;

public class StrTool {

	/**
	 * 打印调试信息
	 */
	public static void print(String msg) {
		System.out.println(msg);
	}

	/**
	 * true when text is neither null nor empty.
	 */
	public static boolean strNotNull(String text) {
		return text != null && text.length() > 0;
	}
}
