package com.qihoo.mm.liba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class LibaTest {
    @BeforeClass
    public static void load() {
        Liba.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void encodedTextDecodesBack() {
        String text = "{\"mid\":1054,\"lang\":\"en\"}";
        assertEquals(text, Liba.decode(Liba.encode(text)));
    }

    @Test
    public void encodePadsToWholeBlocksOf16() throws Exception {
        // 20 bytes get 12 pad bytes; 16 bytes get a whole extra block.
        assertEquals(32, Base64.decode(URLDecoder.decode(Liba.encode("12345678901234567890"), "UTF-8"), 0).length);
        assertEquals(32, Base64.decode(URLDecoder.decode(Liba.encode("1234567890123456"), "UTF-8"), 0).length);
    }

    @Test
    public void decodeOfNothingOrEmptyIsNull() {
        assertNull(Liba.decode(null));
        assertNull(Liba.decode(""));
    }
}
