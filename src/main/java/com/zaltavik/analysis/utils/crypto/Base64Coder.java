/*
 * Converts bytes to and from standard Base64; decode throws IllegalArgumentException on malformed
 * input.
 */
package com.zaltavik.analysis.utils.crypto;

import java.util.Base64;

/** Standard Base64 without line breaks. */
public class Base64Coder {

    public static char[] encode(byte[] in) {
        return Base64.getEncoder().encodeToString(in).toCharArray();
    }

    public static byte[] decode(String s) {
        return Base64.getDecoder().decode(s);
    }
}
