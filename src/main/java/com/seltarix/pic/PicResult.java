/*
 * Plain holder for a loaded bitmap with its tag, name and index.
 */
package com.seltarix.pic;

import android.graphics.Bitmap;

public class PicResult {

    public String tag;
    public String name;
    public int index;

    public Bitmap bitmap;


}
