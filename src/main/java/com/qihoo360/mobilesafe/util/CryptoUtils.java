package com.qihoo360.mobilesafe.util;

import android.util.Base64;

import com.qihoo.adv.util.Md5DesUtil;

/**
 * Opens a server reply sealed with a shared key: Base64 text of the DES-encrypted data.
 */
public class CryptoUtils {
    /** The plain bytes, or null when the text is not sealed with this key. */
    public static byte[] decrypt(byte[] data, String key) {
        try {
            return Md5DesUtil.decryptDes(Base64.decode(data, Base64.DEFAULT), key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
