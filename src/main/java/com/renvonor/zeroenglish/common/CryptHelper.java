/*
 * Static byte helpers: XOR combines key and data byte by byte, HEX_2_DSP writes each byte as two
 * upper-case hex characters, and DSP_2_HEX parses such pairs back, so for the same size the two
 * hex methods reverse each other.
 */
package com.renvonor.zeroenglish.common;

public final class CryptHelper {
    public static byte[] XOR(byte[] key, byte[] data, int size) {
        byte[] result = new byte[size];
        int index;
        for (index = 0; index < size; index++) {
            result[index] = (byte) (key[index] ^ data[index]);
        }
        return result;
    }

    // Parses pairs of hex characters into bytes
    public static byte[] DSP_2_HEX(byte[] data, int size) {
        byte[] result = new byte[size];
        for (int index = 0; index < size; index++) {
            // size counts output bytes, so 2*size characters are read; "FF" parses to 255, and the
            // byte cast makes it -1.
            result[index] = (byte) Integer.valueOf(new String(data, index * 2, 2), 16).intValue();
        }
        return result;
    }

    // Writes each byte as two upper-case hex characters
    public static byte[] HEX_2_DSP(byte[] data, int size) {
        String sb = "";
        for (int index = 0; index < size; index++) {
            // Adding the two masked nibbles gives the unsigned value 0 to 255: byte -1 gives
            // 240+15=255, written as F and F.
            int b = (data[index] & 0xf0) + (data[index] & 15);
            sb = sb + Integer.toHexString(b / 16);
            sb = sb + Integer.toHexString(b & 15);
        }
        return sb.toUpperCase().getBytes();
    }
}
