package com.qihoo360.mobilesafe.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.qihoo.security.aidl.IRemoteService;
import com.qihoo360.mobilesafe.core.booster.IBoostService;
import com.qihoo360.mobilesafe.core.callback.BaseProcessCallback;
import com.qihoo360.mobilesafe.service.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * CoreService's booster, handed to the components that bind the service with its main bind
 * action: a boost lists the running apps, stops the background ones it may stop, reports each
 * step to the registered callbacks and then asks the control binder to measure memory again.
 */
public class AidlManager {
    private final Context context;
    private final IRemoteService control;
    private final RemoteCallbackList<BaseProcessCallback> callbacks = new RemoteCallbackList<>();
    private volatile boolean boosting;
    private volatile boolean pending;

    private final IBoostService.Stub binder = new IBoostService.Stub() {
        @Override
        public void requestBoost(boolean reopen) {
            synchronized (AidlManager.this) {
                if (boosting) {
                    pending = true;
                    return;
                }
                boosting = true;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boost();
                }
            }, "booster").start();
        }

        @Override
        public void registerCallback(BaseProcessCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(BaseProcessCallback callback) {
            callbacks.unregister(callback);
        }

        @Override
        public void release() {
            callbacks.kill();
        }

        @Override
        public boolean isBoosting() {
            return boosting;
        }

        @Override
        public boolean hasPendingWork() {
            return pending;
        }
    };

    private AidlManager(Context context, IBinder control) {
        this.context = context;
        this.control = IRemoteService.ControlStub.asInterface(control);
    }

    public static AidlManager create(Context context, IBinder control) {
        return new AidlManager(context, control);
    }

    public IBinder getBinder() {
        return binder;
    }

    /** True while a boost runs. */
    public boolean isBusy() {
        return boosting;
    }

    public void release() {
        callbacks.kill();
    }

    private List<ProcessInfo> scan(ActivityManager am) {
        List<ProcessInfo> list = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        PackageManager pm = context.getPackageManager();
        for (ActivityManager.RunningAppProcessInfo p : running == null ? new ArrayList<ActivityManager.RunningAppProcessInfo>() : running) {
            if (p.pkgList == null || p.pkgList.length == 0 || context.getPackageName().equals(p.pkgList[0])) {
                continue;
            }
            ProcessInfo info = new ProcessInfo();
            info.packageName = p.pkgList[0];
            info.processName = p.processName;
            info.pids = new int[]{p.pid};
            info.importance = p.importance;
            android.os.Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(info.pids);
            info.useMemory = memory != null && memory.length > 0 ? memory[0].getTotalPss() : 0;
            try {
                info.isSystem = (pm.getApplicationInfo(info.packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                info.isSystem = true;
            }
            list.add(info);
        }
        return list;
    }

    private void boost() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ProcessInfo> list = scan(am);
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).onStart();
                callbacks.getBroadcastItem(i).onProcessListReceived(list, false);
            } catch (RemoteException ignored) {
            }
        }
        int done = 0;
        for (ProcessInfo info : list) {
            if (info.isRecommentToKill()) {
                am.killBackgroundProcesses(info.packageName);
            }
            done++;
            for (int i = 0; i < n; i++) {
                try {
                    callbacks.getBroadcastItem(i).onProgress(done, list.size());
                } catch (RemoteException ignored) {
                }
            }
        }
        callbacks.finishBroadcast();
        boolean again;
        synchronized (this) {
            again = pending;
            boosting = again;
            pending = false;
        }
        try {
            if (control != null) {
                control.requestRefresh();
            }
        } catch (RemoteException ignored) {
        }
        if (again) {
            boost();
        }
    }
}
