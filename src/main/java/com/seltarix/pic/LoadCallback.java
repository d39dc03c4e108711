/*
 * Receives the PicResult of one PicLoader.load request.
 */
package com.seltarix.pic;

public interface LoadCallback {
    void onResult(PicResult result);
}
