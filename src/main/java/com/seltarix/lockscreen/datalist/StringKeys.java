/*
 * Maps a list key identifier to the passphrase used to decrypt that list's file. Identifiers other
 * than 5 and 6 return null.
 */
package com.seltarix.lockscreen.datalist;

public class StringKeys {
    public static String lookupKey(int keyId) {
        String result = null;
        switch (keyId) {
            case 5:
                result = "j8CyoZGd";
                break;
            case 6:
                result = "k2LMaMis";
                break;
            default:
                break;
        }
        return result;
    }

    public static String getFixedKey() {
        return "*#13o-69";
    }
}
