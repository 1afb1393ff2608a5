package com.ft.otp.alg.base.util;

import com.ft.otp.alg.util.AlgHelper;

public class OTPRand {

	/**
	 * A random string of len decimal digits.
	 */
	public static String getNumberRand(int len) {
		return AlgHelper.getRandomString(1, len);
	}
}
