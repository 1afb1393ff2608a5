package com.ft.otp.alg.base.digest;

/**
 * GM/T 0004 SM3, computed by BouncyCastle's SM3Digest.
 */
public class SM3Digest implements IDigest {

	private final org.bouncycastle.crypto.digests.SM3Digest sm3 = new org.bouncycastle.crypto.digests.SM3Digest();

	public int getBlockSize() {
		return sm3.getByteLength();
	}

	public void update(byte[] in) {
		sm3.update(in, 0, in.length);
	}

	public byte[] digest() {
		byte[] hash = new byte[sm3.getDigestSize()];
		sm3.doFinal(hash, 0);
		return hash;
	}
}
