/*
 * Hashes bytes with MD5 and returns the digest as lowercase hex via HexUtil; if hashing throws,
 * md5Digest yields null and so does md5Hex.
 */
package com.seltarix.pic;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5Hex(byte[] bytes) {
        return HexUtil.toHexString(md5Digest(bytes));
    }

    private static byte[] md5Digest(byte[] bytes) {
        byte[] digest = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(bytes);
            digest = instance.digest();
        } catch (Exception e) {
        }
        return digest;
    }
}
