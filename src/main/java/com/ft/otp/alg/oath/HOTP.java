package com.ft.otp.alg.oath;

import com.ft.otp.alg.util.AlgHelper;

/**
 * OATH(Initiative For Open Authentication) HOTP(HMAC-Based One-Time Passwords) genHOTP
 * function.
 * 
 */
public final class HOTP extends OTP {

	/**
	 * generate an HOTP.
	 * 
	 * @param key
	 *            the OTP seed
	 * @param count
	 *            the counter
	 * @param otplen
	 *            the length of the OTP to generate
	 * @param algid
	 *            the cryptographic algorithm used by HMAC
	 * @return a one-time password
	 */
	public static String genHOTP(byte[] key, long count, int otplen, int algid) {
		//transform count to big endian
		byte[] pucAbyMsg = new byte[8];
		// The counter is written as 8 big-endian bytes, so count 1 becomes the message 00 00 00 00
		// 00 00 00 01.
		AlgHelper.longToBigEndian(count, pucAbyMsg, 0);
		
		return genOTP(key, pucAbyMsg, otplen, algid);
	}
}
