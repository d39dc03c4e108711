// Stand-in for the removed ad SDK load/show calls: only the members this app calls.
package com;

public class Pinkamena {
    /** Stands where an ad network load or show call was; does nothing. */
    public static void DianePie() {
    }

    /** Stands where an ad network show call on a held ad was; does nothing. */
    public static void DianePieNull() {
    }
}
