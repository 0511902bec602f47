package com.solvelin.payment.util;

/**
 * Base64 text of bytes, standard alphabet, without line breaks.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
