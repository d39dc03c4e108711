package com.seltarix.lockscreen.util;

import java.io.FileInputStream;

public final class ProcessName {
    /**
     * The current process name: from the platform since Android 9, else read from /proc/self/cmdline,
     * stopping at the first NUL byte. Names longer than 128 bytes are cut to 128. Returns null on
     * an empty read or an error.
     */
    public static String readProcessName()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] bytes = new byte[128];
            int ndx = 0;
            int b;
            while ((b = in.read()) > 0 && ndx < bytes.length) {
                bytes[ndx++] = (byte)b;
            }
            if (ndx > 0) {
                return new String(bytes, 0, ndx, "UTF-8");
            }
        }
        catch (Exception e) {}
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {}
            }
        }
        return null;
    }
}
