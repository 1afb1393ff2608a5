package com.ft.otp.alg.constant;

public class OTPConstant {

	/**
	 * 有效期起始时间（Unix秒），有效天数从此算起
	 */
	public static final long VALIDBEGINTIME = 0L;
}
