package com.ft.otp.alg.oath;

import com.ft.otp.alg.suite.SuiteInfo;

/**
 * genOCRA function.
 * 
 */
public final class OCRADraft9 extends OCRA {

	/**
	 * this function generates a response based on settings defined in 'suite'.
	 * 
	 * @param key
	 *            the OTP seed
	 * @param suite
	 *            define characteristics of the challenge(question) and response
	 *            of OCRA (OATH Challenge-Response Algorithm).
	 * @param timeStamp time-stamp value
	 * @param counter
	 *            the counter
	 * @param question
	 *            the challenge question
	 * @param password
	 *            the password
	 * @param sessionInfo
	 *            the session information
	 * @return the response
	 */
	public static String genOCRA(byte[] key, String suite, long timeStamp,
			long counter, String question, String password, String sessionInfo) {
		// get suite information object
		SuiteInfo suiteInfo = SuiteInfo.getSuiteInfo(suite);
		if (suiteInfo == null)
			return "";

		// check the question
		byte[] questionBytes = null;
		// A question is only required when the suite declares one. Otherwise the field is absent
		// and null is passed on.
		if (suiteInfo.getQuestionLength() > 0) {
			if (question == null)
				return "";

			// the question bytes are used directly, whatever the question format
			questionBytes = question.getBytes();
		}

		// Any failure in the HMAC step comes back as an empty string, which is returned unchanged.
		byte[] cryptoData = genDataInput(suiteInfo, timeStamp, counter,
				questionBytes, password, sessionInfo);
		return genOTP(key, cryptoData, suiteInfo.getOtplen(),
				suiteInfo.getAlgid());
	}
}
