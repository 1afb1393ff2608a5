/*
 * Maps numeric extension types to token settings, turns activation codes into TokenInfo, and
 * produces time-based, challenge-response and signature codes through an ITokenAlg from
 * TokenAlgFactory. The string-based generators decode the activation code with OTPAC.decodeAC,
 * build a TokenInfo with getTokenInfo, and pass its algid (the extension code) and seed to the
 * numeric overloads. Every generator shifts the timestamp by 60 seconds per offset unit before it
 * calls the algorithm. The class has no fields, so calls share no state.
 */
package com.ft.otp.service.impl;

import com.ft.otp.alg.ac.OTPAC;
import com.ft.otp.alg.ac.TokenFactor;
import com.ft.otp.alg.constant.OTPConstant;
import com.ft.otp.alg.token.ITokenAlg;
import com.ft.otp.alg.token.TokenAlgFactory;
import com.ft.otp.alg.udid.OTPUDID;
import com.ft.otp.alg.util.AlgHelper;
import com.ft.otp.alg.util.Luhn;
import com.ft.otp.alg.util.StrTool;
import com.ft.otp.service.IMobileOTP;
import com.ft.otp.service.entity.TokenInfo;

import org.json.JSONObject;

public class MobileOTPImpl implements IMobileOTP {

	/**
	 * 构建激活用户信息
	 * 
	 * 
	 * */
	private TokenInfo getTokenInfo(String bactivecode) {

		TokenInfo ti = new TokenInfo();

		// The first two characters pick the extension type, for example "07" gives 7. A non-digit
		// prefix throws NumberFormatException, and a string under 22 characters makes the
		// substrings below throw.
		int tokenExt = Integer.parseInt(bactivecode.substring(0, 2));

		int result = getTokenInfoFromExtType(tokenExt, ti);

		if (result == 0) {

			// This overwrites the algid from the table with the extension code itself. The
			// string-based genOTP, genCRCode and genSign need this, because they pass getAlgid()
			// back as the extension type.
			ti.setAlgid(tokenExt);

			// 种子因子
			ti.setPubkey(TokenFactor.getFactorToSeed(bactivecode.substring(2,
					12)));

			// 因子序列号
			ti.setTokenSN(bactivecode.substring(12, 22));
		} else {
			// For an unknown extension code, the TokenInfo returns with result 2 and no seed or
			// serial.
			ti.setResult(2);
		}

		return ti;
	}

	/**
	 * 获取有效时间
	 * 
	 * 
	 * */
	private long getValidTime(int days) {

		// Adds the day count in seconds to OTPConstant.VALIDBEGINTIME; for example, 30 days adds
		// 2,592,000.
		return OTPConstant.VALIDBEGINTIME + days * 24 * 3600;
	}

	/**
	 * 根据ExtType获取TokenInfo信息
	 * 
	 * */
	private static int getTokenInfoFromExtType(int extType, TokenInfo ti) {

		int result = 0;

		// Codes 0 to 7 fill the type, algid, interval and length and return 0. Codes 0, 1, 4 and 7
		// also set both suites. Any other code returns -1 and leaves ti unchanged.
		switch (extType) {
		case 0x0:
			// SM3 6位OTP
			ti.setType(24);
			ti.setAlgid(66);
			ti.setInterval(60);
			ti.setOtplen(6);

			ti.setCrSuite("OTP-SM3-6:QN06-T1M");
			ti.setSignSuite("OTP-SM3-6:QN64-T1M");
			break;
		case 0x01:
			// OCRA-HOTP-SHA1-Q6-6位OTP
			ti.setType(2);
			ti.setAlgid(0);
			ti.setInterval(60);
			ti.setOtplen(6);

			ti.setCrSuite("OCRA-1:HOTP-SHA1-6:QN06-T1M");
			ti.setSignSuite("OCRA-1:HOTP-SHA1-6:QN64-T1M");
			break;
		case 0x02:
			// HOTP 6位OTP
			ti.setType(1);
			ti.setAlgid(0);
			ti.setInterval(60);
			ti.setOtplen(6);
			break;
		case 0x03:
			// HOTP 8位OTP
			ti.setType(1);
			ti.setAlgid(0);
			ti.setInterval(60);
			ti.setOtplen(8);
			break;
		case 0x04:
			// OCRA-HOTP-SHA1-Q8-8位OTP
			ti.setType(2);
			ti.setAlgid(0);
			ti.setInterval(60);
			ti.setOtplen(8);

			ti.setCrSuite("OCRA-1:HOTP-SHA1-8:QN08-T1M");
			ti.setSignSuite("OCRA-1:HOTP-SHA1-8:QN64-T1M");
			break;
		case 0x05:
			// SM3 6位OTP
			ti.setType(25);
			ti.setAlgid(66);
			ti.setInterval(60);
			ti.setOtplen(6);
			break;
		case 0x06:
			// SM3 8位OTP
			ti.setType(25);
			ti.setAlgid(66);
			ti.setInterval(60);
			ti.setOtplen(8);
			break;
		case 0x07:
			// 国密8位OTP
			ti.setType(24);
			ti.setAlgid(66);
			ti.setInterval(60);
			ti.setOtplen(8);
			
			ti.setCrSuite("OTP-SM3-8:QN08-T1M");
			ti.setSignSuite("OTP-SM3-8:QN64-T1M");
			break;
		default:
			result = -1;
			break;
		}

		return result;
	}

	/**
	 * 获取令牌认证号
	 * 
	 * */
	private long getAuthNum(int valiDays) {
		// For example, 30 days gives 300; the 10L makes the product a long.
		return valiDays * 10L;
	}

	@Override
	public String genOTP(int mobileOtpCode, byte[] factor, long timestamp,
			long authNum) {

		String result = "";
		TokenInfo ti = new TokenInfo();

		// A negative result means the code is unknown, and the method then returns an empty string
		// rather than null.
		int bresult = getTokenInfoFromExtType(mobileOtpCode, ti);

		if (bresult < 0) {
			return result;
		} else {

			ITokenAlg ita = TokenAlgFactory.getInstance(ti.getType());

			if (ita == null) {
				StrTool.print("empty tokenAlg in authEventOTP");
				return result;
			}

			// A timestamp of zero or less uses the current time. In both branches authNum counts
			// minutes, so -2 moves the time back 120 seconds.
			if (timestamp <= 0) {

				// 补偿因子
				timestamp = AlgHelper.time() + 60 * authNum;
			} else {
				timestamp = timestamp + 60 * authNum;
			}

			// The counter is 0, and the check value from this fresh TokenInfo is 0. Code 3, for
			// example, runs type 1 with 8 digits and a 60-second interval.
			result = ita.genOTP(ti.getAlgid(), factor, ti.getOtplen(),
					timestamp, 0, ti.getInterval(), ti.getAuthNum());
		}

		return result;
	}

	@Override
	public String genCRCode(int mobileOtpCode, byte[] factor, long timestamp,
			String random, long authNum) {

		String result="";
		TokenInfo ti = new TokenInfo();

		int bresult = getTokenInfoFromExtType(mobileOtpCode, ti);

		if (bresult < 0) {
			return result;
		} else {

			ITokenAlg ita = TokenAlgFactory.getInstance(ti.getType());
			
			if (ita == null) {
				StrTool.print("empty tokenAlg in authEventOTP");
				return result;
			}

			if (timestamp <= 0) {
				// 补偿因子
				timestamp = AlgHelper.time() + 60 * authNum;
			} else {
				timestamp = timestamp + 60 * authNum;
			}

			// The suite comes from the extension table, and codes 2, 3, 5 and 6 leave it null.
			result=ita.genCROTP(factor, ti.getCrSuite(),
					timestamp, ti.getAuthNum(),random);
		}

		return result;
	}

	@Override
	public String genSign(int algid, int tokenExt, byte[] factor, int digits,
			long timestamp, long authNum, String random, int tokenIntervalTime,long offset) {

		String result="";
		
		// Here tokenExt is a token type, as the string-based genSign passes ti.getType(). The
		// extension code arrives as algid and only picks the sign suite.
		ITokenAlg ita = TokenAlgFactory.getInstance(tokenExt);
		
		if (ita == null) {
			StrTool.print("empty tokenAlg in authEventOTP");
			return result;
		}
		
		if (timestamp <= 0) {

			// 补偿因子
			timestamp = AlgHelper.time() + 60 * offset;
		} else {
			timestamp = timestamp + 60 * offset;
		}

		// The sign suite of the extension type algid, as genSign(String..) passes it; authNum is
		// passed as the counter.
		TokenInfo ti = new TokenInfo();
		getTokenInfoFromExtType(algid, ti);
		return ita.genSIGNOTP(factor, ti.getSignSuite(), timestamp, authNum, random);
	}

	@Override
	public String genUdid(String message) {
		return OTPUDID.otpPhoneMakeUDID(message);
	}

	@Override
	public String genUdidRand() {
		return OTPUDID.otpPhoneMakeUDIDRand();
	}

	@Override
	public TokenInfo resolveAC(String factor,String activeCode) {
		
		TokenInfo ti=null;
		
		// Requires at least 30 characters: 2 version digits, 1 mode digit, 25 encoded factor
		// characters, a data section and a final Luhn digit. Input that StrTool.strNotNull rejects
		// returns null.
		if(StrTool.strNotNull(activeCode)&&activeCode.length()>=30)
		{
			int new_version = 0;// 新增版本号编号
			
			try {
				new_version=Integer.parseInt(activeCode.substring(0, 2));
				
				//激活模式。
				int new_mode=Integer.parseInt(activeCode.substring(2, 3));
				
				//编码
				String new_factor=OTPAC.decodeAC(factor, activeCode.substring(3,28));
				String new_tokenSN="";
				String new_udid="";
				int real_checkCode=0;
				
				// The data section runs from position 28 up to, but not including, the check
				// digit; a 40-character code gives 11 characters.
				String binData=activeCode.substring(28, activeCode.length()-1);
				
				//校验码
				real_checkCode=Integer.parseInt(activeCode.substring(activeCode.length()-1, activeCode.length()));
				// A Luhn mismatch leaves ti null without throwing.
				if(real_checkCode==Luhn.getCheckSum(binData)){
				
					//因子编号
					int pos=Integer.parseInt(binData.substring(0, 2));
					
					int offset=0;
					
					// With 05, the serial is data[2,7) and the UDID length is read at 7. With 00,
					// there is no serial and the UDID length is read at 2.
					if(pos>0){
						//令牌序列号
						new_tokenSN = binData.substring(2, 2+pos);
					}
					
					offset+=2+pos;
					
					//Udid
					int udid_pos=Integer.parseInt(binData.substring(offset, offset+2));
					if(udid_pos>0){
						new_udid=binData.substring(offset+2,offset+2+udid_pos);
					}
					
					// A factor that fails verification also leaves ti null.
					if(OTPAC.verifyAC(new_factor)){
					
						//内容起始位置=(offset+udid_pos+2) ，内容长度=binData.length()-(offset+udid_pos+2)
						String severity_info=binData.substring((offset+udid_pos+2),binData.length());
						
						// 附加信息须为数字，否则视为解析失败
						if(severity_info.length()>0){
							// The parsed values are discarded. These lines only send control to
							// the catch, giving null, when the first 8 characters are too few or
							// include non-digits.
							Integer.parseInt(severity_info.substring(0, 2));
							Integer.parseInt(severity_info.substring(2, 6));
							Integer.parseInt(severity_info.substring(6, 8));
						}
						
						// The serial that getTokenInfo takes from the factor is replaced by the
						// one from the data section, which may be empty.
						ti=getTokenInfo(new_factor);
						ti.setTokenSN(new_tokenSN);
						ti.setUdid(new_udid);
						ti.setVersion(new_version);
					}
				}
					
				
			} catch (Exception e) {
				// 解析失败时返回null
			}
		}
		
		return ti;
		
	}

	@Override
	public TokenInfo resolveAC(String oc_key, String ac, String bactivecode) {

		TokenInfo ti = new TokenInfo();

		String factor = OTPAC.decodeAC(oc_key, ac);
		
		// The last character of the decoded factor is a start position, and 0 skips the OC check.
		// Otherwise, the oc_key-length slice of bactivecode at that position, read backwards, must
		// equal oc_key ignoring case. With position 3 and a four-character key, characters 3 to 6
		// are reversed and compared.
		if(!factor.endsWith("0")){
			//最后一位为校验串在激活码中的起始位置
			int authCode=Integer.valueOf(factor.substring(factor.length()-1, factor.length()));
			
			String check=bactivecode.substring(authCode, oc_key.length()+authCode);
			
			StringBuffer stringBuffer = new StringBuffer(check); 
			check=stringBuffer.reverse().toString();
			
			//验证失败
			if(!check.equalsIgnoreCase(oc_key)){
				// Result 1 marks a failed OC check and returns with no seed.
				ti.setResult(1);
				return ti;
			}
		}
	
		// Drops the position character so that verifyAC and getTokenInfo see only the factor.
		factor=factor.substring(0,factor.length()-1);
		
		
		if (OTPAC.verifyAC(factor)) {
			ti = getTokenInfo(factor);
		} else {
			ti.setResult(2);
		}

		return ti;
	}

	@Override
	public String genOTP(String ac_start, String ac, long pin, long authNum,
			long timestamp) {

		String factor = OTPAC.decodeAC(ac_start, ac);

		// An empty decoded factor returns null, while an unknown extension returns an empty
		// string.
		if (StrTool.strNotNull(factor)) {
			TokenInfo ti = getTokenInfo(factor);
			return genOTP(ti.getAlgid(), ti.getPubkey(), timestamp, authNum);
		}

		return null;
	}

	@Override
	public String genCRCode(String ac_start, String ac, long timestamp,
			long authNum, String random) {

		String factor = OTPAC.decodeAC(ac_start, ac);

		if (StrTool.strNotNull(factor)) {
			TokenInfo ti = getTokenInfo(factor);
			return genCRCode(ti.getAlgid(), ti.getPubkey(), timestamp, random, authNum);
		}

		return null;
	}

	@Override
	public String genSign(String ac_start, String ac, long timestamp,
			long authNum, String otpCode) {

		String factor = OTPAC.decodeAC(ac_start, ac);

		if (!StrTool.strNotNull(factor)) {
			return null;
		}

		TokenInfo ti = getTokenInfo(factor);

		// Passes counter 0, with the token type as tokenExt and the extension code as algid, which
		// picks the sign suite.
		return genSign(ti.getAlgid(), ti.getType(), ti.getPubkey(),
				ti.getOtplen(), timestamp, 0L, otpCode, ti.getInterval(),
				authNum);
	}

	@Override
	public TokenInfo resolveAC(String activecode_obj) {

		TokenInfo ti = null;

		// Input that StrTool.strNotNull rejects returns null instead of a TokenInfo.
		if (StrTool.strNotNull(activecode_obj)) {

			ti = new TokenInfo();

			JSONObject jsonObject;
			try {

				// The keys algid (a numeric string), factor, token, username and compname must all
				// hold strings. A missing key or a wrong type sets result 2 and keeps the fields
				// set so far. This path never fills the type, length or interval.
				jsonObject = new JSONObject(activecode_obj);

				// algid
				int algid = Integer.valueOf((String) jsonObject.get("algid"));

				// factor
				String factor = (String) jsonObject.get("factor");

				ti.setAlgid(algid);

				// token
				String token = (String) jsonObject.get("token");
				ti.setTokenSN(token);

				// username
				String data_username = (String) jsonObject.get("username");
				ti.setUserId(data_username);

				// compname
				String data_compname = (String) jsonObject.get("compname");
				ti.setCompName(data_compname);

				// 种子因子
				ti.setPubkey(TokenFactor.getFactorToSeed(factor));

			} catch (Exception e) {
				e.printStackTrace();
				ti.setResult(2);
			}

		}

		return ti;
	}
}
