/*
 * Lists the two card kinds; OptimizationBean parcels them by ordinal.
 */
package com.qihoo.mm.camera.optimization;

public enum OptimizationType {
    BOOST, POWER_SAVING
}
