/*
 * Public entry point of the SDK. `init` stores the application context and passes the app key and
 * secret to `ApiClient`, then returns the single instance. That instance hands token work to
 * `OtpManager` and push work to `PushService`. `appContext` and `callback` are static so other
 * classes can reach them (`TokenStore` opens its files through `appContext`), so `init` must run
 * before any other call here.
 */
package com.zenlevex.cloudauth.authapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenlevex.cloudauth.authapi.internal.ApiClient;
import com.zenlevex.cloudauth.authapi.internal.Config;
import com.zenlevex.cloudauth.authapi.internal.JsonData;
import com.zenlevex.cloudauth.authapi.otp.OtpManager;
import com.zenlevex.cloudauth.authapi.push.PushService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 认证API中的主要类
 * 
 */
public class CloudAuth {
	/**
	 * Set by every `init` call to the application-wide context, not the caller's own one. It stays
	 * null until `init` runs, and `startPush`, `stopPush` and `TokenStore` all dereference it.
	 */
	public static Context appContext;
	private static CloudAuth instance;
	/**
	 * Replaced by each `startPush` call, so only one listener is kept at a time.
	 */
	public static PushCallback callback;

	/**
	 * 通过{@link CloudAuth#init(Context, String, String)}创建对象
	 */
	private CloudAuth() {
	} // 不能实例化

	/**
	 * 必须先调用这个接口来初始化SDK才能使用
	 * 
	 * @param context
	 *            用户应用的上下文
	 * @param appkey
	 *            应用的键
	 * @param appsecret
	 *            应用的密钥
	 * @return 返回CloudAuth对象
	 */
	synchronized public static CloudAuth init(Context context, String appkey,
			String appsecret) {
		appContext = context.getApplicationContext();
		ApiClient.init(appkey, appsecret);
		// A repeated `init` reinitializes `ApiClient` with the new key and secret but still
		// returns the first instance.
		if (instance == null) {
			instance = new CloudAuth();
		}
		return instance;
	}

	/**
	 * Builds a JSON object with version and os fields and URL-encodes it as UTF-8. The raw JSON
	 * text is returned only if that charset is reported unsupported.
	 */
	public static String getEncodedVersionInfo() {
		JsonData jsonData = new JsonData();
		jsonData.putValue("version", "4.2.0").putValue("os", 1);
		String tmp;
		try {
			tmp = URLEncoder.encode(jsonData.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			tmp = jsonData.toString();
		}
		return tmp;
	}

	/**
	 * 数据激活接口，用于激活令牌功能
	 *
	 * @param encodeData
	 *            用于激活令牌的数据
	 * @return 激活结果
	 * 
	 */
	public String encrypt(String encodeData) {
		return OtpManager.activate(encodeData);
	}




	/**
	 * 设置用于接受推送消息的认证服务器的访问地址
	 *
	 * @param address
	 *            认证服务器地址，可以是IPv4地址或域名
	 * @param port
	 *            端口号，默认为1980
	 */
	public void setServer(String address, int port) {
		// Only the static `Config` fields change and nothing reconnects here, so the new values
		// apply to code that reads `Config` afterwards.
		Config.host = address;
		Config.port = port;
	}



	/**
	 * 启动推送消息
	 *
	 * @param userID
	 *            用户标识号
	 * @param callback
	 *            推送消息结果的回调方法
	 */
	public void startPush(String userID, PushCallback callback) {
        // Stored before the service starts. It is also used just below when `startService` returns
        // null, which happens when the service component cannot be found.
        CloudAuth.callback=callback;
		Intent push = new Intent(appContext, PushService.class);
		push.putExtra("userName", userID);
		if (appContext.startService(push) == null) {
			callback.onStatus(false, "服务启动失败，请检查您的AndroidManifest配置！");
		} else {
			Log.d("yunxinsdk", "push service started .");
		}
	}


	

	/**
	 * 获取加密内容
	 *
	 * @param msgid
	 *            消息id
	 * @return 加密内容
	 * 
	 */
	public String getEncodedInfo(String msgid) {
		return OtpManager.generateOtp();
	}


	/**
	 * 停止推送功能
	 *
	 */
	public void stopPush() {
        Intent push = new Intent(appContext, PushService.class);
        // Stops the service that `startPush` started; the static callback stays set.
        appContext.stopService(push);
	}


	public  void clearToken(){
		OtpManager.deactivate();
	}
}
