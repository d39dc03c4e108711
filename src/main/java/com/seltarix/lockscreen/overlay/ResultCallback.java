package com.seltarix.lockscreen.overlay;

public interface ResultCallback{
    /**
     * From FullScreenChecker, 1 means full screen and 2 means not.
     */
    void onResult(int result);
}
