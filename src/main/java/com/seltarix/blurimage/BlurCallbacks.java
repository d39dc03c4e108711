/*
 * Holds the listener interface that receives tip click and long-click events.
 */
package com.seltarix.blurimage;

/**
 * 蒙层的回调
 */

public class BlurCallbacks {
    public interface TipClickListener {
        void onTipClick();

        void onTipLongClick();
    }
}
