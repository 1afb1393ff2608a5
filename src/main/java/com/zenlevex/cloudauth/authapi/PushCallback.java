package com.zenlevex.cloudauth.authapi;

/**
 * 推送结果回调接口
 * @see CloudAuth#startPush(String, PushCallback)
 */
public interface PushCallback {
	/**
	 * 推送状态接口
	 * 
	 * @param on
	 *            true：服务已打开，false：服务未打开
	 * @param msg
	 *            返回消息
	 */
	void onStatus(boolean on, String msg);

	/**
	 * 推送错误回调
	 * 
	 * @param code
	 *            错误代码
	 * @param reason
	 *            错误描述
	 * @param msgid
	 *            一次推送的唯一id
	 */
	void onError(int code, String reason, String msgid);

	/**
	 * 推送接收回调
	 * 
	 * @param fun
	 *            功能代号
	 * @param batch
	 *            批次号
	 * @param msgid
	 *            一次推送的唯一id
	 */
	void onResult(int fun, String batch, long msgid);
}
