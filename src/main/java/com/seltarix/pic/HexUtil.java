/*
 * Turns bytes into lowercase hex, two digits per byte, high nibble first; masking with 0xf keeps
 * negative bytes in range, so -1 becomes "ff".
 */
package com.seltarix.pic;

public class HexUtil {
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; ++i) {
            sb.append("0123456789abcdef".charAt((bytes[i] >> 4) & 0xf));
            sb.append("0123456789abcdef".charAt(bytes[i] & 0xf));
        }
        return sb.toString();
    }
}
