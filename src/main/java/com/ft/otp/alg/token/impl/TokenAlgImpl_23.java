/*
 * Serves a GM type through GMCROTP. Challenges and OTPs come from genChallenge and genGMOTP, and
 * challenge-response, verification and signature codes all come from genGMCR.
 */
package com.ft.otp.alg.token.impl;

import com.ft.otp.alg.gm.GMCROTP;

public class TokenAlgImpl_23 extends TokenAlgBase {
    @Override
    public String genChallege(String sSuite) {
        return GMCROTP.genChallenge(sSuite);
    }
    
    @Override
    public String genOTP(int algID, byte[] key, int OTPLen, long dChallenge, long counter, int customer, long keyDerivationSeed) {
        // Passes -1 and null as fixed arguments; counter and keyDerivationSeed are not used.
        return GMCROTP.genGMOTP(key, dChallenge, customer, -1, null, OTPLen, algID);
    }
    
    @Override
    public String genCROTP(byte[] key, String sSuite, long dChallenge, long counter, String strPin) {
        // The long counter is narrowed to int, so only its low 32 bits reach genGMCR; for example,
        // 4294967297 arrives as 1.
        return GMCROTP.genGMCR(key, sSuite, dChallenge, (int) counter, strPin);
    }
    
    @Override
    public String genCVSOTP(byte[] key, String sSuite, long dChallenge, long counter, String strPin) {
        return GMCROTP.genGMCR(key, sSuite, dChallenge, (int) counter, strPin);
    }
    
    @Override
    public String genSIGNOTP(byte[] key, String sSuite, long dChallenge, long counter, String strSign) {
        return GMCROTP.genGMCR(key, sSuite, dChallenge, (int) counter, strSign);
    }
}
