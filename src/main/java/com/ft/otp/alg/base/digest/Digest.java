package com.ft.otp.alg.base.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A java.security digest, e.g. new Digest("SHA-256", 64).
 */
public class Digest implements IDigest {

	private final MessageDigest md;

	private final int blockSize;

	public Digest(String algorithm, int blockSize) {
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(algorithm, e);
		}
		this.blockSize = blockSize;
	}

	public int getDigestSize() {
		return md.getDigestLength();
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void update(byte[] in) {
		md.update(in);
	}

	public void update(byte[] in, int offset, int len) {
		md.update(in, offset, len);
	}

	public byte[] digest() {
		return md.digest();
	}

	/**
	 * Writes the hash into out at offset and returns its length.
	 */
	public int doFinal(byte[] out, int offset) {
		byte[] hash = md.digest();
		System.arraycopy(hash, 0, out, offset, hash.length);
		return hash.length;
	}
}
