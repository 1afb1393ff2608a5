/*
 * Maps numeric result codes to Chinese message text with one switch. Codes fall into three ranges:
 * 0–24, 1000–1008 and 1101–1107. Codes 1 and 2 are also what `ApiClient.parseResponse` writes into
 * result when the tag check or decryption fails.
 */
package com.zenlevex.cloudauth.authapi.internal;

public class ErrorMessages {

	/**
	 * 返回错误码的字符串
	 *
	 * @param errorCode
	 *            错误码
	 * @return 错误码的描述文字
	 */
	public static String getErrorMessage(final int errorCode) {
		String errmessage;
		// Case order does not affect lookup; 1000 is listed among the low codes but sits in the
		// 1000 range.
		switch (errorCode) {
		case 0:
			errmessage = "成功";
			break;
		case 1000:
			errmessage = "程序发生异常";
			break;
		case 1:
			errmessage = "服务器数据校验失败！";
			break;
		case 2:
			errmessage = "服务器数据解密失败！";
			break;
		case 3:
			errmessage = "数据格式错误，服务器无法解析！";
			break;
		case 4:
			errmessage = "服务器处理失败！";
			break;
		case 5:
			errmessage = "请求已过期！";
			break;
		case 6:
			errmessage = "令牌不存在！";
			break;
		case 7:
			errmessage = "激活数据已失效！";
			break;
		case 8:
			errmessage = "用户不存在！";
			break;
		case 9:
			errmessage = "业务请求参数缺少或参数类型不正确！";
			break;
		case 10:
			errmessage = "所属企业不匹配！";
			break;
		case 11:
			errmessage = "用户账号不匹配！";
			break;
		case 12:
			errmessage = "不支持管理员扫码登录！";
			break;
		case 13:
			errmessage = "服务器已处理！";
			break;
		case 14:
			errmessage = "认证失败！";
			break;
		case 15:
			errmessage = "无效应用标识";
			break;
		case 16:
			errmessage = "用户已存在";
			break;
		case 17:
			errmessage = "无效认证策略";
			break;
		case 18:
			errmessage = "认证策略允许通过";
			break;
		case 19:
			errmessage = "认证策略拒绝通过";
			break;
		case 20:
			errmessage = "用户未启用";
			break;
		case 21:
			errmessage = "用户已锁定";
			break;
		case 22:
			errmessage = "用户没有应用权限";
			break;
		case 23:
			errmessage = "无效认证策略，用户选择使用组策略，但没有选择任何组";
			break;
		case 24:
			errmessage = "用户未注册人脸服务";
			break;

		case 1001:
			errmessage = "没有可用的网络连接，请设置网络";
			break;
		case 1002:
			errmessage = "连接服务器失败，请确认网络正常";
			break;
		case 1003:
			errmessage = "服务器响应超时，请重试！";
			break;
		case 1004:
			errmessage = "参数错误";
			break;
		case 1005:
			errmessage = "本地不存在此令牌";
			break;
		case 1006:
			errmessage = "同步时间错误";
			break;
		case 1007:
			errmessage = "激活数据格式不正确";
			break;
		case 1008:
			errmessage = "激活失败";
			break;
		case 1101:
			errmessage = "用户取消操作";
			break;
		case 1102:
			errmessage = "人脸激活数据格式不正确";
			break;
		case 1103:
			errmessage = "人脸数据处理失败，请重试";
			break;
		case 1104:
			errmessage = "人脸检测超时，未检测到人脸";
			break;
		case 1105:
			errmessage = "无法打开摄像头，请检查应用权限";
			break;
		case 1106:
			errmessage = "人脸识别SDK初始化失败";
			break;
		case 1107:
			errmessage = "连续性动作检测失败";
			break;

		// Any unlisted code, including a negative one, gets a generic text with the number
		// appended; for example, 25 ends in "25". The method never returns null.
		default:
			errmessage = "未知错误原因" + errorCode;
			break;
		}
		return errmessage;
	}
}
