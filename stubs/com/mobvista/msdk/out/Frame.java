// Stand-in for the Mobvista SDK: only the members this app calls; no network ad is requested or shown.
package com.mobvista.msdk.out;

public class Frame {
}
