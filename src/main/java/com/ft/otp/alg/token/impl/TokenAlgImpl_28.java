/*
 * Serves the RFC 6287 OCRA type. Challenges and all three challenge-based codes come from
 * OCRARFC6287, while genOTP hands off to TOTP.genTOTP the same way TokenAlgImpl_2 does.
 */
package com.ft.otp.alg.token.impl;

import com.ft.otp.alg.oath.OCRARFC6287;
import com.ft.otp.alg.oath.TOTP;

public class TokenAlgImpl_28 extends TokenAlgBase {

	@Override
	public String genChallege(String sSuite) {
    	return OCRARFC6287.genChallenge(sSuite);
	}

	public String genCROTP(byte[] key, String sSuite, long dChallenge,
			long counter, String strPin) {
		// The PIN, or strSign in genSIGNOTP, fills the fifth argument and the last two are empty
		// strings. So genCROTP, genCVSOTP and genSIGNOTP give the same code for the same inputs.
		return OCRARFC6287.genOCRA(key, sSuite, dChallenge, counter, strPin, "", "");
	}

	@Override
	public String genCVSOTP(byte[] key, String sSuite, long dChallenge,
			long counter, String strPin) {
		return OCRARFC6287.genOCRA(key, sSuite, dChallenge, counter, strPin, "", "");
	}

	@Override
	public String genSIGNOTP(byte[] key, String sSuite, long dChallenge,
			long counter, String strSign) {
		return OCRARFC6287.genOCRA(key, sSuite, dChallenge, counter, strSign, "", "");
	}

	public String genOTP(int algID, byte[] key, int OTPLen, long dChallenge,
			long counter, int customer, long keyDerivationSeed) {
		return TOTP.genTOTP(key, dChallenge, counter, customer, OTPLen, algID);

	}

}
