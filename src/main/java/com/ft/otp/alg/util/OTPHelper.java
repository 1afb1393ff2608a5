package com.ft.otp.alg.util;

import com.ft.otp.alg.base.digest.Digest;
import com.ft.otp.alg.base.digest.IDigest;
import com.ft.otp.alg.base.digest.SHA1Digest;
import com.ft.otp.alg.base.digest.SM3Digest;

/**
 * Digest choice, key check and RFC 4226 truncation for the OTP algorithms.
 */
public class OTPHelper {

	/**
	 * A new digest on each call: 0 SHA-1, 1 SHA-256, 2 SHA-512, 66 SM3; null for any other algid.
	 */
	public static IDigest getDigest(int algid) {
		switch (algid) {
		case 0:
			return new SHA1Digest();
		case 1:
			return new Digest("SHA-256", 64);
		case 2:
			return new Digest("SHA-512", 128);
		case 66:
			return new SM3Digest();
		default:
			return null;
		}
	}

	/**
	 * A key is accepted when it is not empty and fits in one block of the digest (128 bytes for
	 * SHA-512, 64 for the others), so HMAC never has to hash it first.
	 */
	public static boolean checkKeyLength(int keyLen, int algid) {
		return keyLen > 0 && keyLen <= (algid == 2 ? 128 : 64);
	}

	/**
	 * RFC 4226 dynamic truncation: 31 bits at the offset given by the low nibble of the last
	 * byte, mod 10^digits, zero-padded to digits.
	 */
	public static String getOATHOTP(byte[] hmac, int digits) {
		int offset = hmac[hmac.length - 1] & 0xf;
		long binary = ((hmac[offset] & 0x7f) << 24) | ((hmac[offset + 1] & 0xff) << 16)
				| ((hmac[offset + 2] & 0xff) << 8) | (hmac[offset + 3] & 0xff);

		return toDigits(binary, digits);
	}

	/**
	 * value mod 10^digits as text, zero-padded to digits.
	 */
	public static String toDigits(long value, int digits) {
		long mod = 1;
		for (int i = 0; i < digits; i++)
			mod *= 10;

		StringBuilder otp = new StringBuilder(Long.toString(value % mod));
		while (otp.length() < digits)
			otp.insert(0, '0');
		return otp.toString();
	}
}
