package com.ft.otp.alg.oath;

import com.ft.otp.alg.util.AlgHelper;

/**
 * OATH(Initiative For Open Authentication) time-based genTOTP function this is
 * HOTP(HMAC-Based One-Time Password Algorithm) realization.
 * 
 */
public final class TOTP extends OTP {
	/**
	 * generate an TOTP.
	 * 
	 * @param key
	 *            the OTP seed
	 * @param currentTime
	 *            the current system time represent by second
	 * @param startTime
	 *            the starting point of the time-window, represent by second
	 * @param timeStep
	 *            the time step represent by second
	 * @param otplen
	 *            the length of the OTP to generate
	 * @param algid
	 *            the cryptographic algorithm used by HMAC
	 * @return a one-time password
	 */
	public static String genTOTP(byte[] key, long currentTime, long startTime,
			int timeStep, int otplen, int algid) {
		// default time step is 30 seconds
		if (timeStep == 0) {
			// Zero is replaced because the step is the divisor below.
			timeStep = 30;
		}

		// the number of time steps between the initial counter time T and the
		// current Unix time.
		long counter = (currentTime - startTime) / timeStep;

		// transform counter to big endian
		byte[] pucAbyMsg = new byte[8];
		// For example, currentTime 95, startTime 5 and step 30 give counter 3, sent as 8
		// big-endian bytes.
		AlgHelper.longToBigEndian(counter, pucAbyMsg, 0);

		return genOTP(key, pucAbyMsg, otplen, algid);
	}
}
