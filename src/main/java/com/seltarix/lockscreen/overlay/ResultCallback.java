package com.seltarix.lockscreen.overlay;

public interface ResultCallback{
    /**
     * From FullScreenChecker, 1 means full screen, 2 means not and 0 that the check could not run.
     */
    void onResult(int result);
}
