package com.ft.otp.service;

import com.ft.otp.service.entity.TokenInfo;

/**
 * 移动OTP接口定义
 * 
 * */
public interface IMobileOTP {

	/**
	 * 生成OTP码
	 * 
	 * @param tokenExt 令牌扩展类型
	 * @param factor 激活码因子
	 * @param timestamp 时间戳，为0时使用系统时间
	 * @param authNum 时间偏移（分钟）
	 * */
	public String genOTP(int tokenExt,byte[] factor,long timestamp,long authNum);
	
	/**
	 * 生成挑战应答OTP码
	 * 
	 * @param tokenExt 令牌扩展类型
	 * @param factor 激活码因子
	 * @param timestamp 时间戳，为0时使用系统时间
	 * @param random 挑战的随机数
	 * @param authNum 时间偏移（分钟）
	 * */
	public String genCRCode(int tokenExt,byte[] factor,long timestamp,String random,long authNum);
	
	/**
	 * 生成数字签名OTP码
	 * 
	 * @param algid 算法ID
	 * @param tokenExt 令牌类型
	 * @param factor 激活码因子
	 * @param digits 口令长度
	 * @param timestamp 时间戳，为0时使用系统时间
	 * @param authNum 计数值
	 * @param random 挑战的随机数
	 * @param tokenIntervalTime 动态口令时间间隔，默认60
	 * @param offset 时间偏移（分钟）
	 * */
	public String genSign(int algid,int tokenExt,byte[] factor,int digits,long timestamp,long authNum,String random,int tokenIntervalTime,long offset);
	
	/**
	 * 生成UDID
	 * @param message 用于UDID运算的随机字符串
	 * */
	public String genUdid(String message);
	
	/**
	 * 解析激活码
	 * @param factor 起始因子
	 * @param activeCode 激活码
	 * 
	 * */
	public TokenInfo resolveAC(String factor,String activeCode);
	
	/**
	 * 生成激活码随机数
	 * @return 随机数
	 * */
	public String genUdidRand();
	
    /**
     * 离线激活
     * @param oc_key OC键盘码
     * @param ac 激活码头
     * @param activecode 包含信息正文的激活码
     * @return TokenInfo
     * 当包含信息正文的激活码叠加在激活码头后面时自动离线激活
     * */
	public TokenInfo resolveAC(String oc_key, String ac, String activecode);
	
    /**
     * 生成OTP接口
     * @param ac_start 激活码头
     * @param ac 激活码编码
     * @param pin 用户PIN
     * @param authNum 校验因子
     * @param timestamp 时间戳
     * @return 动态口令
     * */
	public String genOTP(String ac_start, String ac, long pin, long authNum, long timestamp);
	
    /**
     * 生成挑战应答码接口
     * @param ac_start 激活码头
     * @param ac 激活码编码
     * @param timestamp 时间戳
     * @param authNum 时间偏移（分钟）
     * @param random 操作数据
     * @return 挑战应答码
     * */
	public String genCRCode(String ac_start, String ac, long timestamp, long authNum, String random);
	
    /**
     * 生成数字签名OTP接口
     * @param ac_start 激活码头
     * @param ac 激活码编码
     * @param timestamp 时间戳
     * @param authNum 时间偏移（分钟）
     * @param otpCode 签名数据
     * @return 动态口令
     * */
	public String genSign(String ac_start, String ac, long timestamp, long authNum, String otpCode);
	
	
    /**
     * 解析激活码
     * @param ac 激活码
     * @return TokenInfo
     * */
	public TokenInfo resolveAC(String ac);
}
