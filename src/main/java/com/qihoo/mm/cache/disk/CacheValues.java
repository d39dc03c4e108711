package com.qihoo.mm.cache.disk;

import java.nio.charset.Charset;

public class CacheValues {
    public static CacheValue fromString(String text) {
        return new CacheValue(text.getBytes(Charset.forName("UTF-8")));
    }
}
