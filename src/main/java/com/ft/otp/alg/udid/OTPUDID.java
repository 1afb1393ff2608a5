/*
 * Builds a phone identifier by hashing a PIN with SHA-1. When the PIN is null or empty, it hashes
 * a random value of length OTP_MOBILE_UDID_RAND_LEN instead. The first 20 hex characters of the
 * digest are then passed to Convert.transToNum.
 */
package com.ft.otp.alg.udid;

import com.ft.otp.alg.base.digest.Digest;
import com.ft.otp.alg.base.digest.SHA1Digest;
import com.ft.otp.alg.base.util.OTPRand;
import com.ft.otp.alg.util.AlgHelper;
import com.ft.otp.alg.util.Convert;

public class OTPUDID {
    private static int OTP_MOBILE_UDID_RAND_LEN = 32;

    public static void main(String[] args) {
    }

    public static String otpPhoneMakeUDID(String pin) {
        // With no PIN, each call hashes fresh random input and so can return a different
        // identifier.
        String pinTemp = (pin != null && pin.length() != 0) ? pin : otpPhoneMakeUDIDRand();

        Digest digest = new SHA1Digest();
        int sha1DigestSize = digest.getDigestSize();
        byte[] sha1Data = new byte[sha1DigestSize];
        byte[] byteTemp = pinTemp.getBytes();
        digest.update(byteTemp, 0, byteTemp.length);
        digest.doFinal(sha1Data, 0);

        String strName = AlgHelper.bytesToHexs(sha1Data);
        return Convert.transToNum(strName.substring(0,20));
    }

    public static String otpPhoneMakeUDIDRand() {
        return OTPRand.getNumberRand(OTP_MOBILE_UDID_RAND_LEN);
    }
}
