package com.meldabex.fusdk.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtil {
    /**
     * Returns true only if obj was non-null and closed without an IOException.
     */
    public static boolean closeObj(Closeable obj) {
        boolean result = false;
        if (obj != null) {
            try {
                obj.close();
                result = true;
            } catch (IOException e) {
            }
        }
        return result;
    }
}
