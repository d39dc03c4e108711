package com.qihoo.mm.cache.disk;

import java.nio.charset.Charset;

/**
 * The bytes of a cached value.
 */
public class CacheValue {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final byte[] bytes;

    public CacheValue(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getString() {
        return new String(bytes, UTF_8);
    }
}
