// Stand-in for a Google Play services helper: only the members this app calls.
package com.google.android.gms.common;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

public class Fix {
    public static Signature[] getSignatures(PackageInfo info) {
        return info.signatures;
    }
}
