/*
 * Serves a GM type whose challenge-response and signature codes are computed over a digest of the
 * caller's text rather than the text itself. convertQuestion hashes the text and yields 16 bytes
 * of it as lowercase hex. genCROTP and genSIGNOTP pass that hex to GMCROTP.genGMCR, or return an
 * empty string when conversion fails. genCVSOTP is not overridden and returns null.
 */
package com.ft.otp.alg.token.impl;

import com.ft.otp.alg.base.digest.IDigest;
import com.ft.otp.alg.gm.GMCROTP;
import com.ft.otp.alg.suite.SuiteInfo;
import com.ft.otp.alg.util.AlgHelper;
import com.ft.otp.alg.util.OTPHelper;

public class TokenAlgImpl_29 extends TokenAlgBase {

    /**
     * An empty result means the suite was not recognised or named no digest. The chosen digest
     * must be at least 16 bytes long for the copy below.
     */
    private static String convertQuestion(String sSuite, String strQuestion, int type) {
        SuiteInfo si = SuiteInfo.getSuiteInfo(sSuite);
        if (si == null) {
            // 非可识别套件
            return "";
        }

        IDigest pDigest = OTPHelper.getDigest(si.getAlgid());
        if (pDigest == null) {
            // 非正确摘要算法id
            return "";
        }

        // getBytes uses the platform default charset, so non-ASCII text can hash differently on
        // hosts with different defaults.
        byte[] byteQuestion = strQuestion.getBytes();
        pDigest.update(byteQuestion);
        // 做摘要运算
        byte[] sHashData = pDigest.digest();
        byte[] in = new byte[16];
        // Type 0 (genCROTP) keeps the first 16 bytes and any other value (genSIGNOTP) keeps the
        // last 16; with a 32-byte digest, type 1 copies bytes 16 to 31.
        if (type == 0) {
            System.arraycopy(sHashData, 0, in, 0, 16);
        } else {
            System.arraycopy(sHashData, sHashData.length - 16, in, 0, 16);
        }

        return AlgHelper.bytesToHexs(in).toLowerCase();
    }

    @Override
    public String genChallege(String sSuite) {
        return GMCROTP.genChallenge(sSuite);
    }

    @Override
    public String genOTP(int algID, byte[] key, int OTPLen, long dChallenge, long counter, int customer, long keyDerivationSeed) {
        return GMCROTP.genGMOTP(key, dChallenge, customer, -1, null, OTPLen, algID);
    }

    @Override
    public String genCROTP(byte[] key, String sSuite, long dChallenge, long counter, String strQuestion) {
        String cr = "";
        strQuestion = convertQuestion(sSuite, strQuestion, 0);
        if (!strQuestion.equals("")) {
            cr = GMCROTP.genGMCR(key, sSuite, dChallenge, (int) counter, strQuestion);
        }

        return cr;
    }

    @Override
    public String genSIGNOTP(byte[] key, String sSuite, long dChallenge, long counter, String strSign) {
        String cr = "";
        strSign = convertQuestion(sSuite, strSign, 1);
        if (!strSign.equals("")) {
            cr = GMCROTP.genGMCR(key, sSuite, dChallenge, (int) counter, strSign);
        }

        return cr;
    }
}
