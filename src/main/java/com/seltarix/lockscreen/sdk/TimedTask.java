/*
 * Abstract Runnable that carries a delay in milliseconds, fixed at construction and readable only
 * within its own package.
 */
package com.seltarix.lockscreen.sdk;

/**
 * 锁屏sdk的附加任务抽象类（在Runnable基础上加了个延迟）
 */

abstract public class TimedTask implements Runnable{

    /**
     * 延时时间
     */
    private final long delayMillis;

    /**
     * 构造器
     * @param delayMillis 延时时间，单位 ms
     */
    protected TimedTask(long delayMillis) {
        // Stored unchecked, so zero or negative delays are kept as given.
        this.delayMillis = delayMillis;
    }

    /**
     * get延时时间
     */
    long getDelay() {
        return this.delayMillis;
    }

}
