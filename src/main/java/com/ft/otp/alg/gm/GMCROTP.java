package com.ft.otp.alg.gm;

import com.ft.otp.alg.suite.SuiteInfo;
import com.ft.otp.alg.util.AlgHelper;

/**
 * GM/T 0021 challenge-response: the suite (e.g. "OTP-SM3-6:QN06-T1M") chooses which of T, C and
 * Q enter the GMOTP computation, the digest and the length.
 */
public class GMCROTP {

	/**
	 * Same as GMOTP.genGMOTP.
	 */
	public static String genGMOTP(byte[] key, long timeSec, int interval, int counter,
			String question, int digits, int algid) {
		return GMOTP.genGMOTP(key, timeSec, interval, counter, question, digits, algid);
	}

	/**
	 * "" for an unknown suite, or when the suite asks for a question and none is given.
	 */
	public static String genGMCR(byte[] key, String suite, long timeSec, int counter, String question) {
		SuiteInfo si = SuiteInfo.getSuiteInfo(suite);
		if (si == null || (si.needQuestion() && question == null))
			return "";

		return GMOTP.genGMOTP(key, timeSec, si.needTime() ? si.getTimeStep() : 0,
				si.needCounter() ? counter : -1, si.needQuestion() ? question : null,
				si.getOtplen(), si.getAlgid());
	}

	/**
	 * A random question in the suite's format and length, "" for an unknown suite.
	 */
	public static String genChallenge(String suite) {
		SuiteInfo si = SuiteInfo.getSuiteInfo(suite);
		if (si == null)
			return "";

		return AlgHelper.getRandomString(si.getQFormat(), si.getQLength());
	}
}
