package com.ft.otp.alg.token;

/**
 * Strategy for one token algorithm family, obtained from TokenAlgFactory. Operations a type does
 * not support return null, because they fall through to TokenAlgBase.
 */
public interface ITokenAlg {
	
	public abstract void setPhysicalType(int type);
	
	/**
	 * 随机因子
	 */
	public abstract String genChallege(String strSuite);

	/**
	 * 生成令牌码
	 * 
	 * @param algID	算法ID
	 * @param key 令牌私钥
	 * @param OTPLen OTP长度
	 * @param dChallenge 随机因子
	 * @param counter  计数器
	 * @param keyDerivationSeed 密钥派生种子
	 */
	public abstract String genOTP(int algID, byte[] key, int OTPLen, long dChallenge, long counter, int customer, long keyDerivationSeed);

	public abstract String genCROTP(byte[] key, String sSuite, long dChallenge, long counter, String strPin);

	public abstract String genCVSOTP(byte[] key, String sSuite, long dChallenge, long counter, String strPin);
	
	/**
	 * 生成签名令牌码
	 */
	public abstract String genSIGNOTP(byte[] key, String sSuite, long dChallenge, long counter, String strSign);
	
	public abstract String genAC(String key, String strMac, String strType, int padding, String strAlgID, String counter,
			String strIn);
	
	/**
	 * 生成解锁码
	 * 
	 * @param key  密钥
	 * @param iv   初始向量
	 * @param tokenSerial  令牌序列号
	 * @param time  转换时间
	 * @param OTPLen  解锁码长度
	 * @param challenge 随机因子
	 * @param strPrefix 解锁码前缀
	 * @param resetCount  重置计数器
	 * @param disableCount  禁用计数器
	 */
	public abstract String genPUK(byte[] key, String iv, long tokenSerial, long time, int OTPLen, int challenge,
			String strPrefix, int resetCount, int disableCount, int event);
	
	public abstract String genKeyAC(byte[] bPaddingKey, String sIssuer, String sTokenSerial, int iInitTime,
			int iTokenExpTime, int iVersion);
	public abstract String genCipherAC(String A1, String A2,  String A3, int A4, String A5, String A6, String A7, String A8);
	public abstract byte[] updateKey(byte[] A1, String A2,  String A3, int A4, int A5);
}
