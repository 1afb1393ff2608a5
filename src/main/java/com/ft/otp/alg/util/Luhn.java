package com.ft.otp.alg.util;

public class Luhn {

	/**
	 * The Luhn check digit to append to digits, e.g. 3 for "7992739871". A non-digit throws
	 * NumberFormatException.
	 */
	public static int getCheckSum(String digits) {
		int sum = 0;
		boolean twice = true;
		for (int i = digits.length() - 1; i >= 0; i--, twice = !twice) {
			int d = digits.charAt(i) - '0';
			if (d < 0 || d > 9)
				throw new NumberFormatException(digits);
			if (twice)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return (10 - sum % 10) % 10;
	}
}
