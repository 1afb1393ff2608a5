/*
 * Supplies a do-nothing default for every ITokenAlg method: each one returns null, and
 * setPhysicalType ignores its argument. Algorithm classes extend this and override only the
 * operations they support. Calling an operation a subclass leaves alone yields null rather than an
 * exception, so callers must read null as "not supported".
 */
package com.ft.otp.alg.token.impl;

import com.ft.otp.alg.token.ITokenAlg;

public class TokenAlgBase implements ITokenAlg {
	
	public String genAC(String key, String strMac, String strType, int padding,
			String strAlgID, String counter, String strIn) {
		return null;
	}

	public String genCVSOTP(byte[] key, String sSuite, long dChallenge,
			long counter, String strPin) {
		return null;
	}

	
	public String genCipherAC(String A1, String A2, String A3, int A4,
			String A5, String A6, String A7, String A8) {
		return null;
	}
	public String genChallege(String sSuite) {
		return null;
	}

	public String genCROTP(byte[] key, String sSuite, long dChallenge,
			long counter, String strPin) {
		return null;
	}

	

	public String genSIGNOTP(byte[] key, String sSuite, long dChallenge,
			long counter, String strSign) {
		return null;
	}

	public String genKeyAC(byte[] bPaddingKey, String sIssuer, String sTokenSerial, int iInitTime, int iTokenExpTime,
			int iVersion) {
		return null;
	}
	public String genOTP(int algID, byte[] key, int OTPLen, long dChallenge, long counter,
			int customer, long keyDerivationSeed) {
		
		return null;
	}
	
	public String genPUK(byte[] key, String iv, long tokenSerial, long time, int OTPLen,
			int challenge, String strPrefix, int resetCount, int disableCount, int event) {
		return null;
	}
	
	/**
	 * No field keeps the value, so setting a physical type here changes no later result unless a
	 * subclass overrides this method.
	 */
	public void setPhysicalType(int physicalType) {
	}
	public byte[] updateKey(byte[] A1, String A2,  String A3, int A4,
			int A5) {
		return null;
	}
	
}
