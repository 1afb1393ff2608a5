package com.ft.otp.alg.base.digest;

public class SHA1Digest extends Digest {

	public SHA1Digest() {
		super("SHA-1", 64);
	}
}
