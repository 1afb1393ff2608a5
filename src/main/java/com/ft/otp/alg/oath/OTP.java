package com.ft.otp.alg.oath;

import com.ft.otp.alg.base.digest.IDigest;
import com.ft.otp.alg.base.hmac.HMac;
import com.ft.otp.alg.util.OTPHelper;

/**
 * OTP generation functions.
 * 
 */
public abstract class OTP {
	/**
	 * generate an OTP.
	 * 
	 * @param key
	 *            the OTP seed
	 * @param data
	 *            data input
	 * @param otplen
	 *            the length of the OTP to generate
	 * @param algid
	 *            the cryptographic algorithm used by HMAC
	 * @return a one-time password
	 */
	protected static String genOTP(byte[] key, byte[] data, int otplen,
			int algid) {
		// A null key or data, a rejected key length or an algid without a digest all give an empty
		// OTP, never an exception.
		byte[] hash = hmacSHA(key, data, algid);
		if (hash == null)
			return "";

		return OTPHelper.getOATHOTP(hash, otplen);
	}

	/**
	 * generate a HMAC digest.
	 * 
	 * @param key
	 *            the key
	 * @param data
	 *            the original message
	 * @param algid
	 *            the algorithm used by HMAC algorithm
	 * @return the digest
	 */
	private static byte[] hmacSHA(byte key[], byte data[], int algid) {
		byte[] hash = null;

		// input parameter check
		if (key == null || data == null
				|| !OTPHelper.checkKeyLength(key.length, algid)) {
			return hash;
		}

		// get the digest
		IDigest digest = OTPHelper.getDigest(algid);
		// An algid with no digest leaves hash null.
		if (digest != null) {
			HMac hmac = new HMac(digest);
			hmac.init(key);
			hmac.update(data);
			hash = hmac.doFinal();
		}

		return hash;
	}
}
