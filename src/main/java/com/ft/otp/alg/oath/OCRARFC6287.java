package com.ft.otp.alg.oath;

import com.ft.otp.alg.suite.SuiteInfo;
import com.ft.otp.alg.util.AlgHelper;

import java.math.BigInteger;

/**
 * genOCRA function.
 * 
 */
public class OCRARFC6287 extends OCRA {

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

		// check the question: a suite without question, or a missing question, gives no response
		if (suiteInfo.getQuestionLength() <= 0 || question == null)
			return "";

		// Every question format is first turned into a hex string, then into the bytes that fill
		// the question field.
		String questionHex = null;
		// process the question according to its format
		if (suiteInfo.getQFormat() == 1) {
			// NUMERIC
			questionHex = new BigInteger(question, 10).toString(16);
			questionHex = questionHex.toUpperCase();
			// An odd digit count is padded on the right to whole bytes, so "12" gives "C" and then
			// "C0". Non-digit input makes BigInteger throw.
			if (questionHex.length() % 2 != 0)
				questionHex += "0";
		} else if (suiteInfo.getQFormat() == 0) {
			// ALPHANUMERIC
			questionHex = AlgHelper.bytesToHexs(question.getBytes());
		} else {
			// HEX
			questionHex = question;
		}

		// The decoded question is zero-padded or cut to the suite's question field length inside
		// genDataInput.
		byte[] cryptoData = genDataInput(suiteInfo, timeStamp, counter,
				AlgHelper.hexStringToBytes(questionHex), password,
				sessionInfo);

		return genOTP(key, cryptoData, suiteInfo.getOtplen(),
				suiteInfo.getAlgid());
	}
}
