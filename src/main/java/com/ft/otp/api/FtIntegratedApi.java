package com.ft.otp.api;

import com.ft.otp.alg.util.AlgHelper;
import com.ft.otp.service.IMobileOTP;
import com.ft.otp.service.entity.TokenInfo;
import com.ft.otp.service.impl.MobileOTPImpl;

/**
 * 飞天凌云一体程序接口集
 * 
 * */
public class FtIntegratedApi {

	/**
	 * 生成OTP接口
	 * 
	 * @param cipher_alg_id
	 *            令牌扩展类型
	 * @param factor
	 *            基础密钥
	 * @param timestamp
	 *            当前时间，不大于0的话使用系统时间
	 * @param authNum
	 *            时间偏移（分钟）
	 * @return OTP值
	 * 
	 * */

	public static String genOTP(int cipher_alg_id, byte[] factor,
			long timestamp, long authNum) {

		// 获取OTP实现类
		return new MobileOTPImpl()
				.genOTP(cipher_alg_id, factor, timestamp, authNum);
	}

	/**
	 * 生成挑战应答模式OTP接口
	 * 
	 * @param cipher_alg_id
	 *            令牌扩展类型
	 * @param factor
	 *            基础密钥
	 * @param timestamp
	 *            当前时间，不大于0的话使用系统时间
	 * @param challenge
	 *            传递的随机数，即挑战值
	 * @param authNum
	 *            时间偏移（分钟）
	 * @return OTP值
	 * 
	 * */
	public static String genCROTP(int cipher_alg_id, byte[] factor,
			long timestamp, String challenge, long authNum) {
		
		// 获取OTP实现类
		return new MobileOTPImpl().genCRCode(cipher_alg_id, factor, timestamp, challenge, authNum);
	}

	/**
	 * 生成数字签名OTP接口
	 * 
	 * @param cipher_alg_id
	 *            算法ID
	 * @param otp_type
	 *            令牌类型
	 * @param otp_key
	 *            基础密钥
	 * @param digits
	 *            OTP的码长
	 * @param time
	 *            当前时间，不大于0的话使用系统时间
	 * @param counter
	 *            基础参数，计时法不用
	 * @param randomnum
	 *            传递的随机数
	 * @param interval
	 *            动态口令的时间间隔
	 * @param authNum
	 *            时间偏移（分钟）
	 * @return OTP值
	 * 
	 * */
	public static String genSignOTP(int cipher_alg_id, int otp_type,
			String otp_key, int digits, long time, long counter,
			String randomnum, int interval, long authNum){
		
		//将HexString转换成byte数组。
		byte[] bkey = AlgHelper.hexStringToBytes(otp_key);
		
		// otp_key must be hex text, unlike the raw byte factor taken by genOTP and genCROTP.
		// otp_type goes straight to the algorithm factory, and counter is passed on as the counter
		// value.
		return new MobileOTPImpl().genSign(cipher_alg_id, otp_type, bkey, digits, time, counter, randomnum, interval, authNum);
	}
	
	/**
	 * 获取UDID
	 * 
	 * @return UDID
	 * */
	public static String genUdid() {

		IMobileOTP imobileOTP = new MobileOTPImpl();
		
		// The UDID is computed from the string genUdidRand returns.
		return imobileOTP.genUdid(imobileOTP.genUdidRand());
	}
	
	/**
	 * 离线激活
	 * @param imei    OC键盘码
	 * @param username    激活码头
	 * @param activecode  离线激活码
	 * @return TokenInfo
	 * 
	 * */
	public static TokenInfo offLineActive(String imei,String username, String activecode){
		
		// Result 1 means the OC key check failed and 2 that the factor did not verify. A malformed
		// code throws instead.
		return new MobileOTPImpl().resolveAC(imei, username, activecode);
	}
	
	/**
	 * 在线激活
	 * @param activecode_obj
	 * @return TokenInfo
	 * 
	 * */
	public static TokenInfo onLineActive(String activecode_obj){
		
		// Returns null only for empty input; other failures return result 2.
		return new MobileOTPImpl().resolveAC(activecode_obj);
	}
	
	/**
	 * 解析激活码
	 * @param oc_start	OC键盘码
	 * @param ac		带OC激活码
	 * 
	 * */
	public static TokenInfo resolveAC(String oc_start,String ac){
		
		// Returns null when the code is shorter than 30 characters or fails any parse or check.
		return new MobileOTPImpl().resolveAC(oc_start, ac);
	}

}
