package com.ft.otp.alg.base.digest;

/**
 * A message digest as the OTP algorithms and HMac use it.
 */
public interface IDigest {

	/**
	 * block length in bytes, for HMAC padding
	 */
	public int getBlockSize();

	public void update(byte[] in);

	/**
	 * Completes the hash and resets the digest for the next message.
	 */
	public byte[] digest();
}
