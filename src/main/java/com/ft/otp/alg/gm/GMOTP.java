package com.ft.otp.alg.gm;

import com.ft.otp.alg.base.digest.IDigest;
import com.ft.otp.alg.util.AlgHelper;
import com.ft.otp.alg.util.OTPHelper;

/**
 * GM/T 0021 动态口令: S = SM3(K || ID) with ID = T || C || Q, the eight 32-bit words of S added
 * mod 2^32, then mod 10^digits.
 */
public class GMOTP {

	/**
	 * @param key the seed K
	 * @param timeSec Unix seconds; T = timeSec / interval as 8 big-endian bytes, left out when
	 *            interval is not above 0
	 * @param interval the time step in seconds
	 * @param counter C as 4 big-endian bytes, left out when negative
	 * @param question Q as its bytes, left out when null
	 * @param digits the length of the OTP
	 * @param algid the digest (66 SM3)
	 * @return the OTP, or "" for a null or rejected key or an algid without a digest
	 */
	public static String genGMOTP(byte[] key, long timeSec, int interval, int counter,
			String question, int digits, int algid) {
		if (key == null || !OTPHelper.checkKeyLength(key.length, algid))
			return "";

		IDigest digest = OTPHelper.getDigest(algid);
		if (digest == null)
			return "";

		digest.update(key);
		if (interval > 0) {
			byte[] t = new byte[8];
			AlgHelper.longToBigEndian(timeSec / interval, t, 0);
			digest.update(t);
		}
		if (counter >= 0)
			digest.update(new byte[] { (byte) (counter >>> 24), (byte) (counter >>> 16),
					(byte) (counter >>> 8), (byte) counter });
		if (question != null)
			digest.update(question.getBytes());
		byte[] s = digest.digest();

		long od = 0;
		for (int i = 0; i + 4 <= s.length; i += 4)
			od += ((s[i] & 0xffL) << 24) | ((s[i + 1] & 0xff) << 16) | ((s[i + 2] & 0xff) << 8)
					| (s[i + 3] & 0xff);

		return OTPHelper.toDigits(od & 0xffffffffL, digits);
	}
}
