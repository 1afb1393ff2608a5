/*
 * Produces OTPs only, through GMOTP.genGMOTP; every other operation inherits null from
 * TokenAlgBase.
 */
package com.ft.otp.alg.token.impl;

import com.ft.otp.alg.gm.GMOTP;

public class TokenAlgImpl_25 extends TokenAlgBase {
    @Override
    public String genOTP(int algID, byte[] key, int OTPLen, long dChallenge, long counter, int customer, long keyDerivationSeed) {
        return GMOTP.genGMOTP(key, dChallenge, customer, -1, null, OTPLen, algID);
    }
}
