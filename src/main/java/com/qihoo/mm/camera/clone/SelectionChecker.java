/*
 * Declares one boolean query, canSelect, for whether a selection may be made.
 */
package com.qihoo.mm.camera.clone;

public interface SelectionChecker {
    boolean canSelect();
}
