/*
 * Maps a numeric algorithm type to a newly built ITokenAlg, creating one object per call with no
 * caching or shared state. A type without a case, such as 3, falls to the default branch, and the
 * method returns null. Callers must check the result before using it.
 */
package com.ft.otp.alg.token;

import com.ft.otp.alg.token.impl.TokenAlgBase;
import com.ft.otp.alg.token.impl.TokenAlgImpl_0;
import com.ft.otp.alg.token.impl.TokenAlgImpl_1;
import com.ft.otp.alg.token.impl.TokenAlgImpl_2;
import com.ft.otp.alg.token.impl.TokenAlgImpl_23;
import com.ft.otp.alg.token.impl.TokenAlgImpl_24;
import com.ft.otp.alg.token.impl.TokenAlgImpl_25;
import com.ft.otp.alg.token.impl.TokenAlgImpl_28;
import com.ft.otp.alg.token.impl.TokenAlgImpl_29;

public class TokenAlgFactory {
	public static ITokenAlg getInstance(int typeID) {
		TokenAlgBase tab = null;

		switch (typeID) {
		case 0: // OATH-HOTP
			tab = new TokenAlgImpl_0();
			break;
		case 1: // OATH-TOTP
			tab = new TokenAlgImpl_1();
			break;
		case 2: // OATH-OCRA
			tab = new TokenAlgImpl_2();
			break;
		case 28: // OATH-OCRA (RFC 6287)
			tab = new TokenAlgImpl_28();
			break;
		case 23://GM
			tab = new TokenAlgImpl_23();
            break;
		case 24://GM
			tab = new TokenAlgImpl_24();
            break;
		case 25://GM-OTP
			tab = new TokenAlgImpl_25();
            break;
		case 29: // GM
            tab = new TokenAlgImpl_29();
                break;
		default:
			break;

		}

		return tab;
	}
}
