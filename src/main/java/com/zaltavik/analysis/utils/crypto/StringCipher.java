/*
 * Reversible string cipher. encrypt Base64-encodes the UTF-8 text and runs it through RC4, keyed
 * from MD5 hashes of a password made of a prefix plus SqlConstants.KEY_SUFFIX; decrypt reverses
 * this. Ciphertext is a four-character key tag followed by Base64 of the RC4 output. Before XOR,
 * the plaintext is prefixed with a ten-digit zero field and a 16-hex-character MD5 check, both
 * verified on decode. Encrypt and decrypt must use the same prefix, and any exception makes the
 * public methods return null.
 */
package com.zaltavik.analysis.utils.crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.sdk.core.constants.SqlConstants;

/**
 * 字符串的加密类
 */
public class StringCipher {

    /**
     * Writes each byte as two lowercase hex digits, so an MD5 digest becomes 32 characters.
     */
    private static String toHex(final byte[] buffer) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < buffer.length; i++) {

            // Masking with 0xff stops sign extension, so (byte)-1 gives "ff" rather than
            // "ffffffff". A single digit such as "a" is padded to "0a".
            String s = Integer.toHexString(0xff & buffer[i]);

            if (s.length() == 1) {

                sb.append("0");

                sb.append(s);

            } else {
                sb.append(s);

            }
        }

        return sb.toString();
    }




    /**
     * 加密字符串
     */
    public static String encrypt(String content, String suffixPrefix) {
        // 对称密码,密码上面加上了固定模式的秘钥码
        String password = suffixPrefix + SqlConstants.KEY_SUFFIX;
        String encrypt = null;
        try {
            // An empty content encodes to an empty string, which rc4Crypt cannot take its
            // four-character tag from. The exception is caught, so encrypt("") returns null.
            String base64Data = Base64.encodeToString(content.getBytes("utf-8"), Base64.DEFAULT);
            encrypt = crypt(base64Data, "ENCODE", password);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return encrypt;
    }

    public static String encrypt(String content) {
        return encrypt(content, SqlConstants.DEFAULT_KEY_PREFIX);
    }

    public static String decrypt(String info) {
        return decrypt(info, SqlConstants.DEFAULT_KEY_PREFIX);
    }

    public static String decrypt(String info, String suffixPrefix) {
        // 密码上面加上了固定模式的秘钥码
        String password = suffixPrefix + SqlConstants.KEY_SUFFIX;
        String decrypt = null;
        try {
            String base64Data = crypt(info, "DECODE", password);
            byte[] optionData = Base64.decode(base64Data, Base64.DEFAULT);
            decrypt = new String(optionData);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return decrypt;
    }

    private static String encodeBytes(String source) {
        try {
            return new String(Base64Coder.encode(source.getBytes()));
        } catch (Throwable e) {
        }
        return null;
    }

    private static String digestHex(String input) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        byte[] bytes = md5.digest(input.getBytes());
        return toHex(bytes);
    }

    private static long currentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Left-pads to at least ten digits and keeps the last ten. For example, 0 gives "0000000000"
     * and 12345678901 gives "2345678901".
     */
    private static String tail10(String key, long ns) {
        String ckey = ns + "";
        // 不足 10 位时左侧补 0
        while (ckey.length() < 10) {
            ckey = "0" + ckey;
        }
        String substring = ckey.substring(ckey.length() - 10);
        return substring;
    }

    private static String base64Decode(String source) {
        try {
            return new String(Base64Coder.decode(source));
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private static String crypt(String string, String operation, String key) {
        int ckey_length = 0;
        return rc4Crypt(string, operation, key, ckey_length);
    }

    private static String digestHex(long string) {
        return digestHex(String.valueOf(string));
    }

    /**
     * A positive offset drops that many leading characters, while zero or a negative offset keeps
     * the last -offset characters. For example, sliceFrom("abcdef", -4) gives "cdef".
     */
    private static String sliceFrom(String s, int offset) {
        if (offset > 0)
            return s.substring(offset);
        else return s.substring(s.length() + offset);
    }

    /**
     * Takes len characters from startIndex and throws when the string is shorter.
     */
    private static String substringAt(String s, int startIndex, int len) {
        return s.substring(startIndex, startIndex + len);
    }

    private static String rc4Crypt(String string, String operation, String key, int expiry) {
        // Splits the key's MD5 into two 16-character halves and hashes each again. keyA seeds the
        // RC4 key and keyB the integrity check.
        String ca = digestHex(key);
        String keyA = digestHex(substringAt(ca, 0, 16));
        String keyB = digestHex(substringAt(ca, 16, 16));

        String cryptKey = "";
        // On decode these four characters are the key tag written by encode.
        String s = substringAt(string, 0, 4);
        // On encode the tag is the last four hex characters of the MD5 of the current time, so the
        // same text encrypts differently on each call.
        String mcurt = digestHex(currentMillis());
        String token = sliceFrom(mcurt, -4);
        cryptKey = operation.equals("DECODE") ? s : token;

        // Results in a 64-character key, keyA plus the MD5 of keyA and the tag, so decoding works
        // only with the same tag.
        String cryptKeyA = keyA + digestHex(keyA + cryptKey);
        int cryptKeyALen = cryptKeyA.length();
        String string1;
        string1 = sliceFrom(string, 4);
        // Needed only on decode; on encode the next line overwrites this value.
        string1 = base64Decode(string1);
        // On encode the plaintext becomes "0000000000", then the first 16 hex characters of
        // MD5(base64 + keyB), then the Base64 text.
        string1 = operation.equals("DECODE") ? string1 : (tail10("", 0) + substringAt(digestHex(string + keyB), 0, 16) + string);


        int cryptI, cryptJ, cryptK;
        int cryptTmp;

        int stringLen = string1.length();


        StringBuffer stringBuffer = new StringBuffer();
        int box[] = new int[256];
        for (cryptI = 0; cryptI < 256; cryptI++) {
            box[cryptI] = cryptI;
        }

        int rndkey[] = new int[256];
        for (cryptI = 0; cryptI <= 255; cryptI++) {
            // Repeats the 64-character key cyclically to fill 256 slots.
            rndkey[cryptI] = cryptKeyA.charAt(cryptI % cryptKeyALen);
        }

        for (cryptJ = cryptI = 0; cryptI < 256; cryptI++) {
            cryptJ = (cryptJ + box[cryptI] + rndkey[cryptI]) % 256;
            cryptTmp = box[cryptI];
            box[cryptI] = box[cryptJ];
            box[cryptJ] = cryptTmp;

        }


        // Each character is XORed with the next keystream byte. The inputs are ASCII, so the
        // results stay within 0 to 255.
        for (cryptJ = cryptK = cryptI = 0; cryptK < stringLen; cryptK++) {
            cryptI++;
            cryptI %= 256;
            cryptJ = (cryptJ + box[cryptI]) % 256;
            cryptTmp = box[cryptI];
            box[cryptI] = box[cryptJ];
            box[cryptJ] = cryptTmp;
            char t = (char) (string1.charAt(cryptK) ^ box[(box[cryptI] + box[cryptJ]) % 256]);
            stringBuffer.append(t);
        }

        String s3;
        if (operation.equals("DECODE")) {
            String result = stringBuffer.substring(0, stringBuffer.length()).toString();
            s3 = substringAt(result, 0, 10);
            // Accepts only if the first ten characters parse to 0 and the 16-character check
            // matches the MD5 of the payload plus keyB; a mismatch yields "". Non-numeric leading
            // characters throw NumberFormatException, which decrypt turns into null.
            if (Integer.parseInt(s3) == 0
                    && substringAt(result, 10, 16).equals(substringAt(digestHex(sliceFrom(result, 26) + keyB), 0, 16))) {
                s3 = sliceFrom(result, 26);
            } else {
                s3 = "";
            }
        } else {
            // The tag is placed in front so decode can rebuild the same RC4 key.
            s3 = encodeBytes(stringBuffer.toString());
            s3 = cryptKey + s3;
        }
        return s3;
    }

}
