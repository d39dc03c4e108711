/*
 * Pairs a CaptureCallback with a name in two public, mutable fields.
 */
package com.evrovo.xcamera.xfilter.callback;

public class CallbackHolder {
    public CaptureCallback callback;
    public String name;
}
