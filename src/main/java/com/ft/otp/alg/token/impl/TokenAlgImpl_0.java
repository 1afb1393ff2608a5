package com.ft.otp.alg.token.impl;

import com.ft.otp.alg.oath.HOTP;

public class TokenAlgImpl_0 extends TokenAlgBase {

	/**
	 * Only key, counter, OTPLen and algID reach HOTP. dChallenge, customer and keyDerivationSeed
	 * are ignored.
	 */
	public String genOTP(int algID, byte[] key, int OTPLen, long dChallenge,
			long counter, int customer, long keyDerivationSeed) {
		return HOTP.genHOTP(key, counter, OTPLen, algID);
	}

}
