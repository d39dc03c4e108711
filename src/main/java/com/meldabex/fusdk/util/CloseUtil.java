package com.meldabex.fusdk.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtil {
    /**
     * Returns true only if closeable was non-null and closed without an IOException.
     */
    public static boolean closeObj(Closeable closeable) {
        boolean result = false;
        if (closeable != null) {
            try {
                closeable.close();
                result = true;
            } catch (IOException e) {
            }
        }
        return result;
    }
}
