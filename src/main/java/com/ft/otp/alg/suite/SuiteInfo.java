package com.ft.otp.alg.suite;

import com.ft.otp.alg.util.AlgHelper;
import com.ft.otp.alg.util.StrTool;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Parsed form of an OCRA suite string such as "OCRA-1:HOTP-SHA1-6:QN08". Instances are filled only
 * by parseSuite and then cached, so every caller of the same suite shares one object.
 */
public class SuiteInfo {
	/**
	 * Keys are the suite strings exactly as given, so suites that differ only in letter case are
	 * parsed and cached separately.
	 */
	private static ConcurrentHashMap<String, SuiteInfo> suiteMap = new ConcurrentHashMap<String, SuiteInfo>();

	// the complete suite string: an optional algorithm part, the crypto function and the data input, separated by ':'.
	private String strSuite = "";
	// cryptographic algorithm used in HMAC
	private int algid = 0;
	// the length of the OTP to generate(count of digits)
	private int otplen = 6;
	//the time step represent by second
	private int timeStep = 60;
	//which crypto data inputs are needed
	private boolean needCounter = false;
	private boolean needQuestion = false;
	private boolean needTime = false;
	
	//sometime, crypto data input length is agreed in the protocol.
	private int counterLength = 0;
	private int questionLength = 0;
	private int passwordLength = 0;
	private int sessionInformationLength = 0;
	private int timeStampLength = 0;
	//format of Question
	private int qFormat = 0;
	private int qLength = 0;
	
	private SuiteInfo()
	{
		
	}

	/**
	 * get an instance of SuiteInfo class according to 'suite'.
	 * @param suite
	 *            define the characteristics of the challenge, together with the
	 *            response of OCRA (OATH Challenge-Response Algorithm) Algorithm.
	 * @return
	 */
	public static SuiteInfo getSuiteInfo(String suite)
	{
		if(suite == null || "".equals(suite))
		{
			StrTool.print("empty suite in getSuiteInfo");
			return null;
		}
		
		// get from memory first
		SuiteInfo suiteInfo = suiteMap.get(suite);
		// Two threads may parse the same new suite at once. Each builds its own instance and
		// either may stay cached; both hold the same values. Only successfully parsed suites are
		// stored, so a bad suite is parsed again on every call.
		if(suiteInfo == null)
		{
			suiteInfo = new SuiteInfo();
			if(suiteInfo.parseSuite(suite) == true)
			{
				suiteMap.put(suite, suiteInfo);
				return suiteInfo;
			}
			else
			{
				StrTool.print("error suite format, suite=" + suite);
				return null;
			}
		}
		else
			return suiteInfo;
	}
	
	/**
	 * Reads the step from the text after "-T": "-T1M" gives 60 and "-T30S" gives 30. An unknown
	 * unit leaves the number unscaled, and a zero result keeps the 30-second default.
	 */
	public static int getTimeStep(String suite)
	{
		int timeStep = 30;

		if(suite == null || suite.equals(""))
			return timeStep;

		//parse the timestep
		String strTime = suite.substring(suite.indexOf("-T")+2, suite.length());
		if(strTime != null)
		{
			//numbers
			int value = AlgHelper.parseInt(strTime.substring(0, strTime.length()-1));
			switch(strTime.toLowerCase().charAt(strTime.length()-1))
			{
			case 's':
				break;
			case 'm':
				value *= 60;
				break;
			case 'h':
				value *= 3600;
				break;
			}
			if(value != 0)
				timeStep = value;
		}

		return timeStep;
	}
	
	/**
	 * the counter is 4 bytes long for SM3, otherwise 8 bytes.
	 * @return
	 */
	private boolean parseCounter() {
		if(algid == 66)
			counterLength = 4;
		else
			counterLength = 8;
		
		this.needCounter = true;
		return true;
	}
	
	/**
	 * 
	 * @param strCrypto
	 * @return
	 */
	private boolean parseCryptoFunc(String strCrypto) {
		if(strCrypto == null || "".equals(strCrypto))
			return false;

		boolean result = false;
		// For example, "hotp-sha1-6" gives algid 0 and otplen 6. Parts after the third are
		// ignored. A non-numeric digit part makes Integer.parseInt throw out of getSuiteInfo.
		String[] strCryptoPart = strCrypto.split("-");
		// crypto function format : Function-Hash-Digits
		if (strCryptoPart.length >= 3) {
			// parse hash function
			if (strCryptoPart[1].toLowerCase().equals("sha1")) {
				algid = 0;
			} else if (strCryptoPart[1].toLowerCase().equals("sha256")) {
				algid = 1;
			} else if (strCryptoPart[1].toLowerCase().equals("sha512")) {
				algid = 2;
			}
			else if (strCryptoPart[1].toLowerCase().equals("sm3")) {
				algid = 66;
			} else {
				return result;
			}

			// parse the length of token code(count of digits)
			otplen = Integer.parseInt(strCryptoPart[2]);

			// parse success
			result = true;
		}
		return result;
	}

	/**
	 * parse the data input section of suite.
	 * 
	 * @param strDataInput
	 * @return true if success. otherwise false.
	 */
	private boolean parseDataInput(String strDataInput) {
		if(strDataInput == null || "".equals(strDataInput))
			return false;

		boolean result = true;
		
		String[] strDataInputPiece = strDataInput.split("-");
		// Once a piece fails, the short-circuit skips parsing all later pieces, and the whole data
		// input is rejected.
		for(int i = 0;i < strDataInputPiece.length;i++){
			//parse elements of value length
			if(result && parseInput(strDataInputPiece[i]) == true)
				result = true;
			else
				result = false;
		}
		
		return result;
	}

	/**
	 * 
	 * @param strInput
	 * @return
	 */
	private boolean parseInput(String strInput)
	{
		if(strInput == null || "".equals(strInput))
			return false;

		boolean result = false;
		
		//first char to select operation
		char firstChar = strInput.toLowerCase().charAt(0);//the first char
		// A piece starting with any other letter returns false and rejects the suite.
		switch(firstChar)
		{
		case 'c':
			//parse the counter
			result = parseCounter();
			break;
		case 'q':
			//parse the question information
			result = parseQuestion(strInput.substring(1));
			break;
		case 'p':
			//parse the hashed cipher text
			result = parsePassword(strInput.substring(1));
			break;
		case 's':
			//parse the session information
			result = parseSessionInfo(strInput.substring(1));
			break;
		case 't':
			//parse the timestamp
			result = parseTimeStamp(strInput.substring(1));
			break;
		}
		
		return result;
	}
	
	/**
	 * parse the password information
	 * @param strInput
	 * @return
	 */
	private boolean parsePassword(String strInput) {
		if(strInput == null)
			return false;

		boolean result = false;
		
		//len
		if(strInput.toLowerCase().startsWith("sha1")) {
			passwordLength = 20;
			result = true;
		} else if(strInput.toLowerCase().startsWith("sha256")) {
			passwordLength = 256/8;
			result = true;
		} else if(strInput.toLowerCase().startsWith("sha512")) {
			passwordLength = 512/8;
			result = true;
		}
		
		return result;
	}

	/**
	 * parse the question information
	 * @param strInput
	 * @return
	 */
	private boolean parseQuestion(String strInput) {
		if(strInput == null)
			return false;
		
		boolean result = false;

		//question format
		switch(strInput.toLowerCase().charAt(0))
		{
			case 'a':
				//ALPHANUMERIC
				qFormat = 0;
				break;
			case 'n':
				//NUMERIC
				qFormat = 1;
				break;
			case 'h':
				//HEX
				qFormat = 2;
				break;
			default:
				return result;
		}

		// ex:A04
		qLength = Integer.parseInt(strInput.substring(1));
		// SM3 uses the declared question length as the field size; the other algorithms use a
		// fixed 128-byte field. For example, "n08" gives qFormat 1, qLength 8 and questionLength
		// 128.
		if(algid == 66)
			questionLength = qLength;
		else
			questionLength = 128;
		
		this.needQuestion = true;
		result = true;
		
		return result;
	}

	/**
	 * parse the session information parameter
	 * @param strInput
	 * @return
	 */
	private boolean parseSessionInfo(String strInput) {
		if(strInput == null)
			return false;
		
		boolean result = false;
		
		//len
		if(strInput.toLowerCase().startsWith("064")) {
			sessionInformationLength = 64;
			result = true;
		} else if(strInput.toLowerCase().startsWith("128")) {
			sessionInformationLength = 128;
			result = true;
		} else if(strInput.toLowerCase().startsWith("256")) {
			sessionInformationLength = 256;
			result = true;
		} else if(strInput.toLowerCase().startsWith("512")) {
			sessionInformationLength = 512;
			result = true;
		}
		
		return result;
	}
	
	/**
	 * parse the suite definition
	 * @param strSuite
	 * @return
	 */
	private boolean parseSuite(String strSuite) {
		if(strSuite == null || "".equals(strSuite))
			return false;
		
		this.strSuite = strSuite;

		boolean result = false;

		// separate strSuite to its parts, the crypto function and the data input are the last two
		String[] strSplit = strSuite.toLowerCase().split(":");
		// Only this lowercased copy is split; strSuite keeps the original case for the data input.
		// With three parts, the leading algorithm part is skipped.
		int iCurrent = 0;

		// suite format: algorithm:cryptofunction:data input
		if (strSplit.length == 3)
			iCurrent = 1;
		else if (strSplit.length != 2) {
			// suite format error
			return result;
		}

		// ####### parse Crypto function ######
		result = true;
		if (parseCryptoFunc(strSplit[iCurrent]) == true)
			result = true;
		else {
			return false;
		}

		// ####### parse dataInput ######
		iCurrent++;
		// The data input must be parsed after the crypto function, because the counter and
		// question field sizes depend on algid.
		if (result && parseDataInput(strSplit[iCurrent]) == true)
			result = true;
		else
			result = false;

		return result;
	}
	
	/**
	 * parse the time stamp information 
	 * @param strInput
	 * @return
	 */
	private boolean parseTimeStamp(String strInput)
	{
		if(strInput == null)
			return false;

		boolean result = false;
		
		timeStampLength = 8;

		//input format: 8m
		timeStep = Integer.parseInt(strInput.substring(0, strInput.length()-1));
		// "1m" gives 60 and "1h" gives 3600. Any other unit letter rejects the suite.
		switch(strInput.toLowerCase().charAt(strInput.length()-1))
		{
		case 's':
			break;
		case 'm':
			timeStep *= 60;
			break;
		case 'h':
			timeStep *= 3600;
			break;
		default:
			return result;
		}
		
		needTime = true;
		result = true;
		
		return result;
	}
	
	/**
	 * gets the algorithm used in HMAC
	 * @return
	 */
	public int getAlgid() {
		return algid;
	}

	/**
	 * gets the length of counter
	 * @return
	 */
	public int getCounterLength() {
		return counterLength;
	}

	/**
	 * gets whether the cryptofunction needs counter
	 * @return
	 */
	public boolean getNeedCounter() {
		return needCounter;
	}

	/**
	 * gets whether the cryptofunction needs question
	 * @return
	 */
	public boolean getNeedQuestion() {
		return needQuestion;
	}

	/**
	 * gets whether the cryptofunction needs timeStep
	 * @return
	 */
	public boolean getNeedTime() {
		return needTime;
	}

	/**
	 * gets the count of digits
	 * @return
	 */
	public int getOtplen() {
		return otplen;
	}

	/**
	 * gets the length of password
	 * @return
	 */
	public int getPasswordLength() {
		return passwordLength;
	}

	/**
	 * gets the format of question parameter
	 * @return
	 */
	public int getQFormat() {
		return qFormat;
	}

	/**
	 * gets the length of question
	 * @return
	 */
	public int getQLength() {
		return qLength;
	}

	/**
	 * gets the length of question parameter
	 * @return
	 */
	public int getQuestionLength() {
		return questionLength;
	}

	/**
	 * gets the length of session information
	 * @return
	 */
	public int getSessionInformationLength() {
		return sessionInformationLength;
	}

	/**
	 * gets the original suite string
	 * @return
	 */
	public String getSuite() {
		return strSuite;
	}

	/**
	 * gets the length of time stamp parameter
	 * @return
	 */
	public int getTimeStampLength() {
		return timeStampLength;
	}

	/**
	 * gets the time step represent by second
	 * @return
	 */
	public int getTimeStep() {
		// Zero is mapped to 60 so the value can always serve as a divisor, as in OCRA
		// genDataInput.
		if(timeStep == 0)
			return 60;
		return timeStep;
	}

	/**
	 * check whether cryptofunction needs counter
	 */
	public boolean needCounter() {
		return needCounter;
	}

	/**
	 * check whether cryptofunction needs question
	 */
	public boolean needQuestion() {
		return needQuestion;
	}

	/**
	 * check whether cryptofunction needs time stamp
	 */
	public boolean needTime() {
		return needTime;
	}
}
