/*
 * Main-thread holder for one pending unlock task, stored by LockScreenSdk.executeTask. A newer
 * setTask replaces an older one that has not yet run.
 */
package com.seltarix.lockscreen.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * 保存一个待执行的任务，调用 execute() 时按任务自身的延迟投递到主线程执行，之后清空
 */
public enum UnLockTaskExecutor {
    getInstance;

    private Handler handler = new Handler(Looper.getMainLooper());
    private DelayedTask task;

    public void setTask(DelayedTask task) {
        this.task = task;
    }

    public void execute() {
        if (task != null) {
            handler.postDelayed(task, task.getDelay());
            task = null;
        }
    }
}
