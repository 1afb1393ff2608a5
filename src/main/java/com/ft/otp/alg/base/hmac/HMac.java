package com.ft.otp.alg.base.hmac;

import com.ft.otp.alg.base.digest.IDigest;

/**
 * HMAC (RFC 2104) over any IDigest: H(K ^ opad || H(K ^ ipad || text)).
 */
public class HMac {

	private final IDigest digest;

	private byte[] outerPad;

	public HMac(IDigest digest) {
		this.digest = digest;
	}

	/**
	 * Starts a new MAC with key; a key longer than the block is hashed first.
	 */
	public void init(byte[] key) {
		int blockSize = digest.getBlockSize();
		if (key.length > blockSize) {
			digest.update(key);
			key = digest.digest();
		}

		byte[] innerPad = new byte[blockSize];
		outerPad = new byte[blockSize];
		for (int i = 0; i < blockSize; i++) {
			byte k = i < key.length ? key[i] : 0;
			innerPad[i] = (byte) (k ^ 0x36);
			outerPad[i] = (byte) (k ^ 0x5c);
		}
		digest.update(innerPad);
	}

	public void update(byte[] in) {
		digest.update(in);
	}

	public byte[] doFinal() {
		byte[] inner = digest.digest();
		digest.update(outerPad);
		digest.update(inner);
		return digest.digest();
	}
}
