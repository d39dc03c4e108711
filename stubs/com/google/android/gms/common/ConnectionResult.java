// Stand-in for Google Play services' ConnectionResult: only what GooglePlayLocation calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + (statusCode == SERVICE_MISSING ? "SERVICE_MISSING" : statusCode) + "}";
    }
}
