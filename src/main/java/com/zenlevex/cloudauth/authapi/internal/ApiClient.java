/*
 * Wraps and unwraps server messages with the 16-byte key set by `init`. `buildRequest`
 * AES-encrypts the request JSON, hex-encodes it and adds a SHA-1 tag over key plus ciphertext.
 * `parseResponse` recomputes that tag on the data field and decrypts only on a match. Both need
 * `init` to have run first, since `secretKey` is null until then.
 */
package com.zenlevex.cloudauth.authapi.internal;

import android.text.TextUtils;
import android.util.Log;

import com.ft.otp.alg.util.AlgHelper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class ApiClient {
	private static String TAG = ApiClient.class.getSimpleName();
	/**
	 * 应用的键
	 */
	public static String appKey = null;
	/**
	 * First 16 bytes of the decoded app secret, used both as the AES key and as the prefix hashed
	 * into every tag.
	 */
	private static byte[] secretKey;

	public static JsonData parseResponse(String dataStr) {
		JsonData response = new JsonData();
		JsonData j = JsonData.parse(dataStr);
		String data = j.getString("data", "");
		String mac = j.getString("mac", null);
		try {
			String calcMac = CryptoUtil.sign(data, secretKey);
			// A missing or mismatched mac gives result 1, and any exception from decoding, digest
			// or decryption gives result 2. These match the codes `ErrorMessages` describes as
			// data check failure and decryption failure.
			if (!TextUtils.isEmpty(mac)
					&& mac.equalsIgnoreCase(calcMac)) {
				String str = CryptoUtil.decryptHex(data, secretKey);
				response = JsonData.parse(str);
				// The outer msgid is copied into the decrypted payload so callers get it together
				// with the inner fields.
				if (j.has("msgid")) {
					response.putValue("msgid", j.optString("msgid"));
				}
			} else {
				response.putValue("result", 1);
			}
		} catch (Exception e) {
			response.putValue("result", 2);
		}
		return response;
	}

	public static String buildRequest(JsonData request) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		byte[] encryptedData = CryptoUtil.encryptAes(request.toString().getBytes(), secretKey);
		String mac = AlgHelper.bytesToHexs(CryptoUtil.sha1Digest(encryptedData, secretKey));
		String data = AlgHelper.bytesToHexs(encryptedData);
		JsonData r = new JsonData();
		r.putValue("data", data).putValue("version", "4.2.0").putValue("appkey", appKey)
				.putValue("os", 1).put("mac", mac);
		return r.toString();
	}

	public static void init(String key, String secret) {
		// With an empty key or secret, the previous `appKey` and `secretKey` are kept unchanged.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
			Log.e(TAG,"初始化参数错误，appkey和appSecret");
			return;
		}
		appKey = key;
		secretKey = new byte[16];
		byte[] decodeHex = AlgHelper.hexStringToBytes(secret);
		// The decoded secret must hold at least 16 bytes; a shorter array makes `arraycopy` throw.
		System.arraycopy(decodeHex, 0, secretKey, 0, 16);
	}
}
