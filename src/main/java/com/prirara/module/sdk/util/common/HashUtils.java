package com.prirara.module.sdk.util.common;

import com.qihoo.adv.util.Md5DesUtil;

public class HashUtils {
    /** Hex MD5 of the text; "" for null. */
    public static String hash(String text) {
        return Md5DesUtil.md5(text);
    }
}
