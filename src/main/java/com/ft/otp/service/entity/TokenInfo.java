/*
 * Holds the token settings that activation produces: type, algorithm ID, seed bytes, code length,
 * time window, validity time, check value, suites, identifiers and a result code. It is a mutable
 * bean with plain getters and setters and no checks. MobileOTPImpl creates one for each call,
 * fills it from an extension-type table and from activation-code fields, and then reads it back to
 * generate codes. The result field starts at 0, and only MobileOTPImpl moves it to 1 or 2 when
 * activation fails.
 */
package com.ft.otp.service.entity;

/***
 * 激活后令牌信息
 * 
 * */
public class TokenInfo {

	/**
	 * 令牌类型
	 * */
	private int type;

	/**
	 * 算法ID
	 * */
	private int algid;

	/**
	 * 种子因子
	 * */
	private byte[] pubkey;

	/**
	 * 口令长度
	 * */
	private int otplen;

	/**
	 * 动态时间窗口
	 * */
	private int interval;

	/**
	 * 有效时间
	 * */
	private long validatetime;

	/**
	 * 校验值
	 * */
	private long authNum;

	/**
	 * 动态令牌口令
	 * */
	private String password;

	/**
	 * 激活码版本
	 * */
	private int version;

	/**
	 * 后台系统标示
	 * */
	private String compName;

	/**
	 * 用户id
	 * */
	private String userId;

	/**
	 * 设备id
	 * */
	private String udid;

	/**
	 * 令牌序列号
	 * */
	private String tokenSN;

	/**
	 * 签名算法标识符
	 * */
	private String signSuite;

	/**
	 * 挑战应答算法标识符
	 * */
	private String crSuite;

	/**
	 * 激活过程返回结果 0:激活成功，1：OC检验不成功 2:其他错误
	 * */
	private int result = 0;

	/**
	 * After getTokenInfo runs, this holds the extension code read from the activation code, such
	 * as 7, and not the 66 or 0 from the type table. The string-based generators pass it back in
	 * as the extension type.
	 */
	public int getAlgid() {
		return algid;
	}

	public long getAuthNum() {
		return authNum;
	}

	public String getCompName() {
		return compName;
	}

	/**
	 * This stays null for extension codes 2, 3, 5 and 6, because those table cases set no suites.
	 */
	public String getCrSuite() {
		return crSuite;
	}

	public int getInterval() {
		return interval;
	}

	public int getOtplen() {
		return otplen;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Returns the stored array itself, so any change a caller makes to it also changes the seed
	 * held here.
	 */
	public byte[] getPubkey() {
		return pubkey;
	}

	/**
	 * Reads 0 unless it was set. MobileOTPImpl sets 1 for a failed OC check, and 2 for an unknown
	 * extension code, a failed factor check or bad JSON.
	 */
	public int getResult() {
		return result;
	}

	public String getSignSuite() {
		return signSuite;
	}

	public String getTokenSN() {
		return tokenSN;
	}

	/**
	 * The extension table maps codes 0 and 7 to 24, 5 and 6 to 25, 1 and 4 to 2, and 2 and 3 to 1.
	 * The generators hand this value to TokenAlgFactory.getInstance.
	 */
	public int getType() {
		return type;
	}

	public String getUdid() {
		return udid;
	}

	public String getUserId() {
		return userId;
	}

	public long getValidatetime() {
		return validatetime;
	}

	public int getVersion() {
		return version;
	}

	public void setAlgid(int algid) {
		this.algid = algid;
	}

	public void setAuthNum(long authNum) {
		this.authNum = authNum;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public void setCrSuite(String crSuite) {
		this.crSuite = crSuite;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setOtplen(int otplen) {
		this.otplen = otplen;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Keeps the caller's array by reference, so later writes to that array change this token's
	 * seed.
	 */
	public void setPubkey(byte[] pubkey) {
		this.pubkey = pubkey;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSignSuite(String signSuite) {
		this.signSuite = signSuite;
	}

	public void setTokenSN(String tokenSN) {
		this.tokenSN = tokenSN;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setValidatetime(long validatetime) {
		this.validatetime = validatetime;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
