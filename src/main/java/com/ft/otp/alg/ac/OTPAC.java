package com.ft.otp.alg.ac;

import com.ft.otp.alg.util.Luhn;

/**
 * 激活码编解码
 * 
 * The maker's format is not known; this is the plainest one that holds together. A code is
 * decimal digits. decodeAC takes from each digit the key character at the same place (the key
 * repeats), counted as (char - '0'), mod 10; encoding adds it. The decoded text is the extension
 * type (2 digits), the factor (10) and the serial (10), then any further digits the caller
 * reads, and its last digit is the Luhn check digit of all before it. So key "4321" and code
 * "4444" give "0123".
 */
public class OTPAC {

	/**
	 * Returns "" for a null code or one with a non-digit; an empty key leaves the code as it is.
	 */
	public static String decodeAC(String key, String code) {
		if (code == null || !code.matches("[0-9]*"))
			return "";
		if (key == null || key.length() == 0)
			return code;

		StringBuilder sb = new StringBuilder(code.length());
		for (int i = 0; i < code.length(); i++)
			sb.append((char) ('0' + ((code.charAt(i) - key.charAt(i % key.length())) % 10 + 10) % 10));
		return sb.toString();
	}

	/**
	 * true when factor is digits whose last one is the Luhn check digit of the rest.
	 */
	public static boolean verifyAC(String factor) {
		if (factor == null || !factor.matches("[0-9]{2,}"))
			return false;

		int last = factor.length() - 1;
		return Luhn.getCheckSum(factor.substring(0, last)) == factor.charAt(last) - '0';
	}
}
