package com.ft.otp.alg.ac;

import com.ft.otp.alg.util.AlgHelper;

/**
 * 种子因子
 * 
 * The maker's format is not known; here a factor is the hex text of the seed, so a server sends
 * hex(seed) and the ten digits of an activation code give a 5-byte seed. A seed passes
 * OTPHelper.checkKeyLength when it has 1 to 64 bytes (128 for SHA-512).
 */
public class TokenFactor {

	/**
	 * "0123456789" gives {0x01, 0x23, 0x45, 0x67, (byte) 0x89}; a non-hex factor throws
	 * NumberFormatException.
	 */
	public static byte[] getFactorToSeed(String factor) {
		return AlgHelper.hexStringToBytes(factor);
	}
}
