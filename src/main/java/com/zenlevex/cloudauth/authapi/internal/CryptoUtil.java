/*
 * Helpers shared by `ApiClient` and `TokenStore`: hex conversion, AES with ECB mode and PKCS5
 * padding, and a SHA-1 digest of key bytes followed by data. `sign` takes hex input and returns
 * lowercase hex, while `sha1Digest` takes and returns raw bytes. Either form therefore produces
 * the same tag for the same ciphertext.
 */
package com.zenlevex.cloudauth.authapi.internal;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	/**
	 * Only uppercase hex digits map to 0–15; any other character yields -1, which is why
	 * `hexToBytes` upper-cases its input first.
	 */
	public static byte hexValue(char hexChar) {
		return (byte) ("0123456789ABCDEF".indexOf(hexChar));
	}

	public static String decryptHex(String data, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] signdata = hexToBytes(data);
		SecretKeySpec aeskey = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, aeskey);
		return new String(cipher.doFinal(signdata));
	}

	public static byte[] hexToBytes(String hexString) {
		byte[] b = null;
		// Upper-casing lets lowercase input work: "a3" becomes 'A' and '3', so 10<<4 | 3 gives
		// 0xA3. With an odd length, the last character is dropped by the integer halving.
		hexString = hexString.toUpperCase();
		if (hexString != null && !hexString.equals("")) {
			int length = hexString.length() / 2;
			char[] hexChars = hexString.toCharArray();
			b = new byte[length];
			for (int i = 0; i < length; i++) {
				int pos = i * 2;
				// Each byte is high nibble shifted left four bits ORed with the low nibble, e.g.
				// "3F" gives 3<<4 | 15 = 0x3F. An empty string skips the loop and returns null.
				b[i] = (byte) (hexValue(hexChars[pos]) << 4 | hexValue(hexChars[pos + 1]));
			}
		}
		return b;
	}

	public static String toHex(byte[] bytes) {
		StringBuilder buffer = new StringBuilder();
		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xFF turns a negative byte such as -1 into 255, printed "ff". A
				// single digit gets a leading zero, so 0x05 becomes "05".
				String hex = Integer.toHexString(0xFF & bytes[i]);
				if (hex.length() < 2)
					buffer.append(0);
				buffer.append(hex);
			}
			return buffer.toString();
		} else {
			// Null or empty input returns null, not an empty string.
			return null;
		}
	}

	public static byte[] encryptAes(byte[] data, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec aeskey = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, aeskey);
		return cipher.doFinal(data);
	}

	public static String sign(String data, byte[] secretkey)
			throws NoSuchAlgorithmException {
		byte[] origindata = hexToBytes(data);
		// "SHA" names SHA-1 in the standard Java providers, so `toHex` produces 40 characters.
		MessageDigest md = MessageDigest.getInstance("SHA");
		// The key is hashed before the data, the same order as `sha1Digest`, so tags built for
		// requests and checked on responses agree.
		md.update(secretkey);
		md.update(origindata);
		return toHex(md.digest());
	}

	public static byte[] sha1Digest(byte[] data, byte[] secretkey)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA");
		md.update(secretkey);
		md.update(data);
		return md.digest();
	}

}
