package com.ft.otp.alg.token.impl;

import com.ft.otp.alg.token.ITokenAlg;

/**
 * Default for every type: each generator returns null and setPhysicalType does nothing. Subclasses
 * override only what their type supports.
 */
public class TokenAlgBase implements ITokenAlg {
	
	/**
	 * Parameter names differ from ITokenAlg.genAC, but the types match, so this still overrides
	 * it. Callers bind by position, so follow the interface order.
	 */
	public String genAC(String key, String iv, String strAlgID, int tokenSerial,
			String bAsk, String strB, String strC) {
		return null;
	}

	public String genCVSOTP(byte[] arg0, String arg1, long arg2, long arg3,
			String arg4) {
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
	
	/**
	 * Same as genAC: the names here do not match ITokenAlg.genPUK, and only the interface order is
	 * meaningful.
	 */
	public String genPUK(byte[] key, String strrnd, long lTransTime, long lTimeStep, int block,
			int offsetTime, String strSerial, int len, int ml, int rl) {
		return null;
	}
	
	public void setPhysicalType(int physicalType) {
	}
	public byte[] updateKey(byte[] A1, String A2,  String A3, int A4,
			int A5) {
		return null;
	}
	
}
