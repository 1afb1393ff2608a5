/*
 * Generates time-based OTPs by passing every genOTP argument except keyDerivationSeed straight to
 * TOTP.genTOTP.
 */
package com.ft.otp.alg.token.impl;

import com.ft.otp.alg.oath.TOTP;

public class TokenAlgImpl_1 extends TokenAlgBase {

	public String genOTP(int algID, byte[] key, int OTPLen, long dChallenge,
			long counter, int customer, long keyDerivationSeed) {
		return TOTP.genTOTP(key, dChallenge, counter, customer, OTPLen, algID);

	}

}
