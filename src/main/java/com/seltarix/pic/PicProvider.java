/*
 * Supplies a PicResult for a long key; PicLoadTask calls it.
 */
package com.seltarix.pic;

public interface PicProvider{
    PicResult getPic(long progress);
}
