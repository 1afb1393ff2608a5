/*
 * Keeps the token record as an AES-encrypted file in app-private storage and reads it back as
 * `JsonData`. `deviceKey` picks a device identifier: its first 16 bytes form the AES key, and its
 * MD5 hex names the file. A fixed default key and the file "tokeninfo" serve as fallback when that
 * path fails. `syncTime` builds on `loadToken` and `saveToken`, and every method needs
 * `CloudAuth.init` to have set `appContext`.
 */
package com.zenlevex.cloudauth.authapi.internal;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ft.otp.alg.util.AlgHelper;
import com.zenlevex.cloudauth.authapi.CloudAuth;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TokenStore {
	// 默认密钥
	static final String DEFAULTKEY = "YOUR_DEFAULT_KEY";

	public static JsonData loadToken() throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Context context = CloudAuth.appContext;
		FileInputStream in = null;
		String key = deviceKey(context);
		byte[] aesKey = new byte[16];
		String tokenInfo;
		// 使用设备信息加密
		try {
			// Throws if the key has fewer than 16 bytes, which sends the read to the fallback
			// file.
			System.arraycopy(key.getBytes(), 0, aesKey, 0, 16);
			MessageDigest dig = MessageDigest.getInstance("MD5");
			dig.update(key.getBytes());
			in = context.openFileInput(AlgHelper.bytesToHexs(dig.digest()));
			// Takes `available()` as the whole file size and expects a single read to fill the
			// buffer.
			byte[] bs = new byte[in.available()];
			in.read(bs);
			// The bytes are hex-encoded only because `decryptHex` takes a hex string and decodes
			// it again.
			tokenInfo = CryptoUtil.decryptHex(AlgHelper.bytesToHexs(bs), aesKey);
			// 默认加密
		} catch (Exception e1) {
			System.arraycopy(DEFAULTKEY.getBytes(), 0, aesKey, 0, 16);
			in = context.openFileInput("tokeninfo");
			byte[] bs = new byte[in.available()];
			in.read(bs);
			tokenInfo = CryptoUtil.decryptHex(AlgHelper.bytesToHexs(bs), aesKey);
		} finally {
			try {
				// If opening failed, `in` is null and `close` throws; that is swallowed here, and
				// any earlier exception still propagates.
				in.close();
			} catch (Exception e3) {
			}
		}

		return JsonData.parse(tokenInfo);
	}

	public static String deviceKey(Context context) {
		String key = null;
		// Sources are tried in order: telephony device id, `ANDROID_ID`, Wi-Fi MAC address, then
		// Bluetooth address. The first non-null one wins.
		TelephonyManager mgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			key = mgr.getDeviceId();
		} catch (SecurityException e) {
			// Current platforms keep the device id from ordinary apps; the next source is used.
		}

		if (key == null) {
			key = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (key == null) {
			key = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
		}
		if (key == null) {
			key = BluetoothAdapter.getDefaultAdapter().getAddress();
		}
		if (key != null) {
			// Colons become dashes, so "aa:bb" turns into "aa-bb" before use as key material.
			key = key.replace(":", "-");
		}
		// Keys shorter than 16 characters get the default key appended so the 16-byte copies in
		// `loadToken` and `saveToken` have enough input; a 15-character id, for instance, grows
		// well past 16.
		if (key == null || key.length() < 16) {
			key += DEFAULTKEY;
		}
		return key;
	}

	public static void syncTime(long serverTime) {
		if (serverTime == 0)
			return;
		// Offset is in seconds: a server time of 1000 against a local 990 stores `timeoffset` 10.
		// A server time of zero returns earlier without touching the file.
		long localTime = System.currentTimeMillis() / 1000;
		long offset = serverTime - localTime;
		try {
			JsonData data = loadToken();
			// The whole record is read, changed and rewritten; any failure is only logged, never
			// reported to the caller.
			data.putValue("timeoffset", offset);
			saveToken(data.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("debug", "同步时间错误！");
		}
	}

	public static void saveToken(String data) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Context context = CloudAuth.appContext;
		String key = deviceKey(context);
		byte[] aesKey = new byte[16];
		FileOutputStream out = null;

		try {
			// 使用设备信息加密
			try {
				// Same key bytes and MD5 file name as `loadToken`, so a record saved here is found
				// again on the same device.
				System.arraycopy(key.getBytes(), 0, aesKey, 0, 16);
				MessageDigest dig = MessageDigest.getInstance("MD5");
				dig.update(key.getBytes());
				out = context.openFileOutput(
						AlgHelper.bytesToHexs(dig.digest()), 0);
				out.write(CryptoUtil.encryptAes(data.getBytes(), aesKey));
				out.flush();
				// 默认加密
			} catch (Exception e) {
				Log.e("yunxinsdk", "save token error !");
				System.arraycopy(DEFAULTKEY.getBytes(), 0, aesKey, 0, 16);
				out = context.openFileOutput("tokeninfo", 0);
				out.write(CryptoUtil.encryptAes(data.getBytes(),
						DEFAULTKEY.getBytes()));
				out.flush();
			}
		} finally {
			try {
				out.close();
			} catch (Exception e2) {
			}
		}

	}

	public static void deleteToken() {
		Context context = CloudAuth.appContext;
		String key = deviceKey(context);
		try {
			MessageDigest dig = MessageDigest.getInstance("MD5");
			dig.update(key.getBytes());
			// Only the file named from the device key is removed; "tokeninfo" is not touched.
			context.deleteFile(AlgHelper.bytesToHexs(dig.digest()));
		} catch (Exception e) {
			Log.e("debug", "删除令牌异常！");
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself connected; no active
	 * network gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return info.isConnected();
	}


}
