package com.ft.otp.alg.oath;

import com.ft.otp.alg.suite.SuiteInfo;
import com.ft.otp.alg.util.AlgHelper;

/**
 * oath OCRA(OATH Challenge-Response Algorithm) genOCRA functions
 * 
 */
public abstract class OCRA extends OTP {
	/**
	 * generate a challenge according to the challenge format.
	 * 
	 * @param suite
	 *            define the characteristics of the challenge, together with the
	 *            response of OCRA (OATH Challenge-Response Algorithm) Algorithm.
	 * @return
	 */
	public static String genChallenge(String suite) {
		// An unknown or malformed suite gives an empty challenge instead of an exception.
		SuiteInfo suiteInfo = SuiteInfo.getSuiteInfo(suite);
		if (suiteInfo == null)
			return "";

		// generate challenge according challenge format

		return AlgHelper.getRandomString(
				suiteInfo.getQFormat(), suiteInfo.getQLength());
	}

	/**
	 * 
	 * @param suiteInfo
	 * @param timeStampSeconds the seconds value of the time-stamp
	 * @param counter the counter
	 * @param question the challenge question
	 * @param password the password used
	 * @param sessionInfo the session information
	 * @return
	 */
	protected static byte[] genDataInput(SuiteInfo suiteInfo,
			long timeStampSeconds, long counter, byte[] question,
			String password, String sessionInfo) {
		int suiteCounterLength = suiteInfo.getCounterLength();
		int suiteQuestionLength = suiteInfo.getQuestionLength();
		int suitePasswordLength = suiteInfo.getPasswordLength();
		int suiteSessionInformationLength = suiteInfo
				.getSessionInformationLength();
		int suiteTimeStampLength = suiteInfo.getTimeStampLength();

		int suiteLength = suiteInfo.getSuite().length();
		// Layout: the suite bytes, one zero separator byte, then each field the suite enables, at
		// its fixed length and in this order. For example, "OCRA-1:HOTP-SHA1-6:QN08" (23 chars)
		// with a 128-byte question field gives 23 + 1 + 128 = 152 bytes.
		int totalLength = suiteLength + suiteCounterLength
				+ suiteQuestionLength + suitePasswordLength
				+ suiteSessionInformationLength + suiteTimeStampLength + 1;
		byte[] dataInput = new byte[totalLength];

		// add suite string
		byte[] suiteBytes = suiteInfo.getSuite().getBytes();
		// The suite's character count is used as its byte count, so the suite must use single-byte
		// characters only.
		System.arraycopy(suiteBytes, 0, dataInput, 0, suiteBytes.length);

		// add a byte '0'
		int currentPosition = suiteLength;
		dataInput[currentPosition] = 0;
		currentPosition += 1;

		// add the counter: its low bytes at the field length (4 for SM3, 8 otherwise)
		if (suiteCounterLength > 0) {
			byte[] counterBytes = new byte[8];
			AlgHelper.longToBigEndian(counter, counterBytes, 0);
			System.arraycopy(counterBytes, 8 - suiteCounterLength, dataInput, currentPosition, suiteCounterLength);
			currentPosition += suiteCounterLength;
		}

		// add the question
		if (suiteQuestionLength > 0) {
			// A shorter value leaves the rest of its field zero, because new Java arrays are
			// zero-filled. A longer value is cut at the field length.
			int copyLength = question.length < suiteQuestionLength ? question.length
					: suiteQuestionLength;
			System.arraycopy(question, 0, dataInput, currentPosition,
					copyLength);
			currentPosition += suiteQuestionLength;
		}

		// add the password hash
		if (suitePasswordLength > 0) {
			byte[] passwordHash = AlgHelper.hexStringToBytes(password);
			int copyLength = passwordHash.length < suitePasswordLength ? passwordHash.length
					: suitePasswordLength;
			System.arraycopy(passwordHash, 0, dataInput, currentPosition,
					copyLength);
			currentPosition += suitePasswordLength;
		}

		// add the session information
		if (suiteSessionInformationLength > 0) {
			byte[] sessioninformationBytes = sessionInfo.getBytes();
			int copyLength = sessioninformationBytes.length < suiteSessionInformationLength ? sessioninformationBytes.length
					: suiteSessionInformationLength;
			System.arraycopy(sessioninformationBytes, 0, dataInput,
					currentPosition, copyLength);
			currentPosition += suiteSessionInformationLength;
		}

		// add the time stamp
		if (suiteTimeStampLength > 0) {
			// The field holds the number of whole steps, e.g. 150 seconds with a 60-second step
			// gives 2.
			AlgHelper.longToBigEndian(timeStampSeconds/suiteInfo.getTimeStep(),
					dataInput, currentPosition);
		}

		return dataInput;
	}
}
