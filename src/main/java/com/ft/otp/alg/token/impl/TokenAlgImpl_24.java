/*
 * Matches TokenAlgImpl_23 for challenges, OTPs, challenge-response and signature codes. It does
 * not override genCVSOTP, so a verification-code request here gets null from TokenAlgBase.
 */
package com.ft.otp.alg.token.impl;

import com.ft.otp.alg.gm.GMCROTP;

public class TokenAlgImpl_24 extends TokenAlgBase {
    @Override
    public String genChallege(String sSuite) {
        return GMCROTP.genChallenge(sSuite);
    }
    
    @Override
    public String genOTP(int algID, byte[] key, int OTPLen, long dChallenge, long counter, int customer, long keyDerivationSeed) {
        return GMCROTP.genGMOTP(key, dChallenge, customer, -1, null, OTPLen, algID);
    }

    @Override
    public String genCROTP(byte[] key, String sSuite, long dChallenge, long counter, String strPin) {
        // Casting counter to int keeps only its low 32 bits before genGMCR sees it.
        return GMCROTP.genGMCR(key, sSuite, dChallenge, (int) counter, strPin);
    }
    
    @Override
    public String genSIGNOTP(byte[] key, String sSuite, long dChallenge, long counter, String strSign) {
        return GMCROTP.genGMCR(key, sSuite, dChallenge, (int) counter, strSign);
    }
}
