// Stand-in for the app's native helper library: the key of the encrypted data lists is kept in that library and
// can't be had, so desKey is null (the lists then load as absent); getPidRss reads the process's resident size
// from /proc.
package com.qihoo360.mobilesafe.support;

import java.io.BufferedReader;
import java.io.FileReader;

public class NativeManager {
    public static final String desKey = null;

    /** The resident memory of the process in kB, from /proc/<pid>/status; 0 when it can't be read. */
    public static int getPidRss(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("VmRSS:")) {
                    return Integer.parseInt(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }
}
