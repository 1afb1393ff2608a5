/*
 * Checks the OTP library against published vectors and against itself. It covers HOTP/TOTP and
 * OCRA through TokenAlgFactory and OCRARFC6287, SM3 time-based codes, signature OTPs, UDID
 * generation and activation-code decoding. It also checks that ClientIntegratedApi gives the same
 * codes as FtIntegratedApi called with the seed decoded from the activation code. The tests share
 * fixed keys and activation-code constants that are never modified, so the tests can run in any
 * order.
 */
package com.ft.otp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ft.otp.alg.base.hmac.HMac;
import com.ft.otp.alg.oath.OCRARFC6287;
import com.ft.otp.alg.token.TokenAlgFactory;
import com.ft.otp.alg.util.AlgHelper;
import com.ft.otp.alg.util.OTPHelper;
import com.ft.otp.api.ClientIntegratedApi;
import com.ft.otp.api.FtIntegratedApi;
import com.ft.otp.service.entity.TokenInfo;
import com.ft.otp.service.impl.MobileOTPImpl;

import org.junit.Test;

public class OtpLibraryTest {

	/**
	 * ASCII keys of 20, 32 and 64 bytes, the seeds RFC 4226 and RFC 6238 use for SHA-1, SHA-256
	 * and SHA-512.
	 */
	private static final byte[] KEY20 = "12345678901234567890".getBytes();
	private static final byte[] KEY32 = "12345678901234567890123456789012".getBytes();
	private static final byte[] KEY64 = "1234567890123456789012345678901234567890123456789012345678901234".getBytes();

	// OC key "4321" over the digits 00 0123456789 1234567890 00 + Luhn 0 (type 0: SM3, 6 digits)
	private static final String OC = "4321";
	private static final String ENCODED = "4322666600005555999933214";
	// version 01, mode 1, ENCODED, data "05" "12345" (serial) "00" (no UDID), Luhn 0
	private static final String CODE = "011" + ENCODED + "0512345000";
	/**
	 * The seed that the activation code must decode to: activationCodeDecodesAndChecks compares
	 * getPubkey with it, and clientApiComputesFromActivationCode passes it to FtIntegratedApi
	 * directly.
	 */
	private static final byte[] SEED = { 0x01, 0x23, 0x45, 0x67, (byte) 0x89 };

	@Test
	public void hotpAndTotpVectors() {
		// RFC 4226 count 0; RFC 6238 at 59 s for SHA-1, SHA-256 and SHA-512
		assertEquals("755224", TokenAlgFactory.getInstance(0).genOTP(0, KEY20, 6, 0, 0, 0, 0));
		// HOTP follows the counter (RFC 4226 count 1)
		assertEquals("287082", TokenAlgFactory.getInstance(0).genOTP(0, KEY20, 6, 0, 1, 0, 0));
		// The first argument selects SHA-1, SHA-256 or SHA-512, matched to the key length; 59 s
		// with a 30 s step gives counter 59/30 = 1.
		assertEquals("94287082", TokenAlgFactory.getInstance(1).genOTP(0, KEY20, 8, 59, 0, 30, 0));
		assertEquals("46119246", TokenAlgFactory.getInstance(1).genOTP(1, KEY32, 8, 59, 0, 30, 0));
		assertEquals("90693936", TokenAlgFactory.getInstance(1).genOTP(2, KEY64, 8, 59, 0, 30, 0));
		// extension type 3 is TOTP with a 60 s step: counter 0, the 8 digits of RFC 4226's 1284755224
		assertEquals("84755224", FtIntegratedApi.genOTP(3, KEY20, 59, 0));
	}

	@Test
	public void ocraVectors() {
		assertEquals("237653", TokenAlgFactory.getInstance(28).genCROTP(KEY20, "OCRA-1:HOTP-SHA1-6:QN08", 0, 0, "00000000"));
		// a suite with a PIN hash: the SHA-1 of "1234"
		assertEquals("83238735", OCRARFC6287.genOCRA(KEY32, "OCRA-1:HOTP-SHA256-8:QN08-PSHA1", 0, 0, "00000000",
				"7110eda4d09e062aa5e4a390b0a572ac0d2c0220", ""));
		// a suite with session information
		String s064 = OCRARFC6287.genOCRA(KEY20, "OCRA-1:HOTP-SHA1-6:QN08-S064", 0, 0, "00000000", "", "abc");
		assertTrue(s064.matches("[0-9]{6}"));
		// Changing one character of the session data must change the code, so the session text is
		// part of the hashed input.
		assertNotEquals(s064, OCRARFC6287.genOCRA(KEY20, "OCRA-1:HOTP-SHA1-6:QN08-S064", 0, 0, "00000000", "", "abd"));
		// an SM3 suite's counter takes 4 bytes, right after the suite and its zero byte
		String suite = "OCRA-1:HOTP-SM3-6:C-QN08";
		// The layout is the suite bytes, a zero separator, the 4-byte counter, and 8 bytes for the
		// question; those 8 bytes stay zero for the question 00000000.
		byte[] data = new byte[suite.length() + 1 + 4 + 8];
		System.arraycopy(suite.getBytes(), 0, data, 0, suite.length());
		// Counter 1 as a big-endian 4-byte value: its low byte sits at offset length + 1 + 3 =
		// length + 4.
		data[suite.length() + 4] = 1;
		HMac mac = new HMac(OTPHelper.getDigest(66));
		mac.init(KEY20);
		mac.update(data);
		// The expected value is built by hand with HMac and getOATHOTP, so this checks the message
		// layout genOCRA uses for the counter rather than a published vector.
		assertEquals(OTPHelper.getOATHOTP(mac.doFinal(), 6), OCRARFC6287.genOCRA(KEY20, suite, 0, 1, "00000000", "", ""));
	}

	@Test
	public void gmSm3OtpFollowsTimeAndKey() {
		byte[] key = AlgHelper.hexStringToBytes("00112233445566778899AABBCCDDEEFF");
		// SM3(K || T), T = 1500000000 / 60, words added mod 2^32, mod 10^8
		assertEquals("42165232", FtIntegratedApi.genOTP(7, key, 1500000000L, 0));
		// 1500000000 and 1500000059 both divide by 60 to 25000000, so they share a code;
		// 1500000060 starts window 25000001 and gets a different one.
		assertEquals("42165232", FtIntegratedApi.genOTP(7, key, 1500000059L, 0));
		assertEquals("86797395", FtIntegratedApi.genOTP(7, key, 1500000060L, 0));
		// Changing only the key's last byte must change the code.
		assertEquals("03552215", FtIntegratedApi.genOTP(7, AlgHelper.hexStringToBytes("00112233445566778899AABBCCDDEEFE"), 1500000000L, 0));
		// Type 5 is checked only for producing 6 digits.
		assertTrue(FtIntegratedApi.genOTP(5, key, 0, 0).matches("[0-9]{6}"));
	}

	@Test
	public void signOtpFollowsData() {
		String key = "3132333435363738393031323334353637383930";
		String otp = FtIntegratedApi.genSignOTP(1, 28, key, 6, 1500000000L, 0, "1234567890", 60, 0);
		assertTrue(otp.matches("[0-9]{6}"));
		// One changed digit in the data must give a different code, so the data string is part of
		// the input.
		assertNotEquals(otp, FtIntegratedApi.genSignOTP(1, 28, key, 6, 1500000000L, 0, "1234567891", 60, 0));
	}

	@Test
	public void udid() {
		// SHA-1("abc") = a9993e364706816aba3e..., each hex digit mod 10
		assertEquals("09993436470681601034", new MobileOTPImpl().genUdid("abc"));
		// Without input the UDID is 20 digits, and two calls must return different values.
		String udid = FtIntegratedApi.genUdid();
		assertTrue(udid.matches("[0-9]{20}"));
		assertNotEquals(udid, FtIntegratedApi.genUdid());
	}

	@Test
	public void activationCodeDecodesAndChecks() {
		TokenInfo ti = FtIntegratedApi.resolveAC(OC, CODE);
		// Type 24 and serial 12345 come from the data section of CODE, after the encoded factor.
		assertEquals(24, ti.getType());
		assertEquals("12345", ti.getTokenSN());
		assertArrayEquals(SEED, ti.getPubkey());
		// the last encoded digit is the factor's Luhn check digit
		assertNull(FtIntegratedApi.resolveAC(OC, "011" + ENCODED.substring(0, 24) + "5" + "0512345000"));
		// no serial ("00"), then the UDID "12345"
		ti = FtIntegratedApi.resolveAC(OC, "011" + ENCODED + "0005123450");
		assertEquals("", ti.getTokenSN());
		assertEquals("12345", ti.getUdid());
	}

	@Test
	public void clientApiComputesFromActivationCode() {
		long t = 1500000000L;
		// All three calls take ENCODED without CODE's version and mode prefix; their three 6-digit
		// results add up to 18 digits.
		String otp = ClientIntegratedApi.genOTP(OC, ENCODED, 0, t);
		String cr = ClientIntegratedApi.genCRCode(OC, ENCODED, t, 0, "123456");
		String sign = ClientIntegratedApi.genSignOTP(OC, ENCODED, t, 0, "1234567890");
		assertTrue((otp + cr + sign).matches("[0-9]{18}"));
		// Each ClientIntegratedApi result must equal FtIntegratedApi's result with SEED, which
		// shows that the client decodes ENCODED under OC to that seed.
		assertEquals(FtIntegratedApi.genOTP(0, SEED, t, 0), otp);
		assertEquals(FtIntegratedApi.genCROTP(0, SEED, t, "123456", 0), cr);
		// For the sign OTP the seed is passed as the hex string "0123456789", which is SEED's
		// bytes 01 23 45 67 89 written out.
		assertEquals(FtIntegratedApi.genSignOTP(0, 24, "0123456789", 6, t, 0, "1234567890", 60, 0), sign);
	}
}
