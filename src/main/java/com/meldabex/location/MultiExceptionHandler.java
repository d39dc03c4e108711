/*
 * Counts reported failures and calls back once the count reaches a configured limit, so callers
 * can tolerate several errors before treating one as final.
 */
package com.meldabex.location;

import android.util.Log;

public class MultiExceptionHandler {

    private String TAG = MultiExceptionHandler.class.getSimpleName();
    private boolean DEBUG = false;

    private int mTotalExceptionCount = 1;// 总异常次数
    private int mCurrentException = 0;// 当前异常次数
    private Call mCall;

    public MultiExceptionHandler(int totalExceptionCount, Call call) {
        this.mTotalExceptionCount = totalExceptionCount;
        this.mCurrentException = 0;
        mCall = call;
    }


    /**
     * Increments the count under the instance lock and calls onExceptionTotalCount with the latest
     * exception whenever the count is at or above the limit. With a limit of 3, calls one and two
     * are only counted, and the third and every later call trigger the callback until
     * resetCurrentCount sets the count back to zero. A limit of zero or below triggers on the
     * first call.
     */
    public void recordOrTriggerException(Exception exception) {
        synchronized (MultiExceptionHandler.this) {
            mCurrentException++;
            if (DEBUG) {
                Log.e(TAG, "TotalException:" + this.mTotalExceptionCount + ",CurrentException:" + this.mCurrentException + "-" + TAG + "-recordException: ", exception);
            }

            if (mCurrentException >= mTotalExceptionCount) {
                if (DEBUG) {
                    Log.e(TAG, "TotalException == CurrentException");
                }

                if (mCall != null) {
                    mCall.onExceptionTotalCount(exception);
                }
            }
        }
    }

    /**
     * 在一些时候会需要重置 异常
     */
    public void resetCurrentCount() {
        mCurrentException = 0;
    }

    public void setTotalExceptionCount(int totalExceptionCount) {
        this.mTotalExceptionCount = totalExceptionCount;
    }


    public interface Call {
        /**
         * 当前失败次数到达最大失败次数
         */
        void onExceptionTotalCount(Exception exception);
    }

}
