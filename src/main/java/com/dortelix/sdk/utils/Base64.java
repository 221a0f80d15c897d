package com.dortelix.sdk.utils;

import java.io.UnsupportedEncodingException;

/**
 * Utility class for Base64 coding.
 */
public class Base64 {

    /**
     * Map the raw bytes to values in range 0-63 using a lookup table.
     */
    private static final char ALPHABET[] =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private static int toInt[] = new int[128];

    static {
        for (int i = 0; i < ALPHABET.length; ++i) {
            toInt[ALPHABET[i]] = i;
        }
    }

    /**
     * Encodes a string to Base64 (3 bytes => 4 chars)
     * @param from - the string to be encoded
     * @return the encoded string
     */
    public static String encode(String from) {
        byte bytes[];
        try {
            bytes = from.getBytes("UTF-8");
        } catch (Exception e) {
            bytes = from.getBytes();
        }
        return encode(bytes);
    }

    /**
     * Encodes a byte array to Base64 (3 bytes => 4 chars)
     * @param in - the byte array to be encoded
     * @return the encoded byte array as string
     */
    public static String encode(byte in[]) {
        int iLen = in.length;
        char out[] = new char[(iLen + 2) / 3 * 4];
        int ip = 0;
        int op = 0;
        while (ip < iLen) {
            int i0 = in[ip++];
            int i1 = ip < iLen ? in[ip++] : 0;
            int i2 = ip < iLen ? in[ip++] : 0;
            int o0 = (i0 >> 2) & 0x3f;
            int o1 = ((i0 << 4) | (i1 & 0xff) >> 4) & 0x3f;
            int o2 = ((i1 << 2) | (i2 & 0xff) >> 6) & 0x3f;
            int o3 = i2 & 0x3F;
            out[op++] = ALPHABET[o0];
            out[op++] = ALPHABET[o1];
            out[op++] = ALPHABET[o2];
            out[op++] = ALPHABET[o3];
        }

        // Pad output
        switch (iLen % 3) {
            case 1:
                out[--op] = '=';
            case 2:
                out[--op] = '=';
                break;
            default:
                break;
        }
        return new String(out);
    }

    /**
     * Decodes a string back to a byte array (4 chars => 3 bytes)
     * @param inStr - the string to be decoded
     * @return the decoded byte array
     */
    public static byte[] decode(String inStr) {
        int eqCoefficient = 0;
        if (inStr.endsWith("==")) {
            eqCoefficient = 2;
        } else if (inStr.endsWith("=")) {
            eqCoefficient = 1;
        }
        byte outBuffer[] = new byte[inStr.length() * 3 / 4 - eqCoefficient];
        for (int i = 0, j = 0; i < inStr.length(); i = i + 4) {
            int c1 = toInt[inStr.charAt(i)];
            int c2 = toInt[inStr.charAt(1 + i)];
            outBuffer[j++] = (byte) (((c1 << 2) | (c2 >> 4)) & 0xFF);
            if (j >= outBuffer.length) break;
            int c3 = toInt[inStr.charAt(2 + i)];
            outBuffer[j++] = (byte) (((c2 << 4) | (c3 >> 2)) & 0xFF);
            if (j >= outBuffer.length) break;
            int c4 = toInt[inStr.charAt(3 + i)];
            outBuffer[j++] = (byte) (((c3 << 6) | c4) & 0xFF);
        }
        return outBuffer;
    }
    
    /**
     * Decodes a string back to a string (4 chars => 3 bytes)
     * @param inStr - the string representing the encoded byte array
     * @return the decoded byte array as string
     */
    public static String decodeToString(String inStr) {
    	String decoded;
    	try {
    		decoded = new String(decode(inStr), "UTF-8");
    	} catch(UnsupportedEncodingException e) {
    		decoded = new String(decode(inStr));
    	} 
    	return decoded;
    }
}
