package com.ft.otp.api;

import com.ft.otp.service.impl.MobileOTPImpl;

/**
 * 客户单一集成接口
 * */
public class ClientIntegratedApi {
	
	/**
	 * 开启动态口令并生成
	 * @param ac_start		激活码头
	 * @param ac			激活码编码
	 * @param pin			用户PIN
	 * @param timestamp		时间戳
	 * 
	 * */
	public static String genOTP(String ac_start,String ac,long pin,long timestamp){
		
		// authNum is always 0 from this entry point.
		return new MobileOTPImpl().genOTP(ac_start, ac, pin, 0L, timestamp);
	}
	
	/**
	 * 开启挑战应答模式并生成请求挑战
	 * @param ac_start		激活码头
	 * @param ac			激活码编码
	 * @param timestamp		时间戳
	 * @param authNum		OTP事件校验因子
	 * @param operationData操作数据
	 * 
	 * */
	public static String genCRCode(String ac_start,String ac,long timestamp,long authNum,String operationData){
		
		// operationData is passed on as the challenge data of the implementation.
		return new MobileOTPImpl().genCRCode(ac_start, ac, timestamp, authNum,operationData);
	}
	
	/**
	 * 开启动态口令并生成请求口令
	 * @param ac_start		激活码头
	 * @param ac			激活码编码
	 *  @param operationData数字签名数据
	 * @param timestamp		时间戳
	 * @param authNum		OTP事件校验因子
	 * 
	 * */
	public static String genSignOTP(String ac_start,String ac,long timestamp,long authNum,String operationData){
		
		// Returns null when ac_start and ac decode to an empty factor.
		return new MobileOTPImpl().genSign(ac_start, ac, timestamp, authNum,operationData);
	}
}
