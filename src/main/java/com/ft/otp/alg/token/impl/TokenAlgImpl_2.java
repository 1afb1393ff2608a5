/*
 * Serves type 2 in three ways: challenges come from OCRA.genChallenge, challenge-response,
 * signature and verification codes from OCRADraft9.genOCRA, and plain OTPs from TOTP.genTOTP.
 */
package com.ft.otp.alg.token.impl;

import com.ft.otp.alg.oath.OCRA;
import com.ft.otp.alg.oath.OCRADraft9;
import com.ft.otp.alg.oath.TOTP;

public class TokenAlgImpl_2 extends TokenAlgBase {

	public String genChallege(String sSuite) {
		return OCRA.genChallenge(sSuite);
	}
	

	/**
	 * The PIN fills the fifth argument and the last two are empty strings. genSIGNOTP and
	 * genCVSOTP make the same call, with strSign in the PIN's place for genSIGNOTP, so equal
	 * inputs give equal codes.
	 */
	public String genCROTP(byte[] key, String sSuite, long dChallenge,
			long counter, String strPin) {

		return OCRADraft9.genOCRA(key, sSuite, dChallenge, counter, strPin, "", "");

	}
	
	public String genSIGNOTP(byte[] key, String sSuite, long dChallenge,
			long counter, String strSign) {

		return OCRADraft9.genOCRA(key, sSuite, dChallenge, counter, strSign, "", "");

	}
	@Override
	public String genCVSOTP(byte[] key, String sSuite, long dChallenge,
			long counter, String strPin) {
		
		return OCRADraft9.genOCRA(key, sSuite, dChallenge, counter, strPin, "", "");
		
	}
	public String genOTP(int algID, byte[] key, int OTPLen, long dChallenge,
			long counter, int customer, long keyDerivationSeed) {
		
		return TOTP.genTOTP(key, dChallenge, counter, customer, OTPLen, algID);
		
	}
	

}
