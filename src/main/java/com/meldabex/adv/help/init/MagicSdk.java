/*
 * Starts the ad SDK once per process, offers static helpers for the app context, package info and
 * battery level, and answers AdvProvider calls by forwarding them to the provider given at
 * startup. sdkInitialize stores the application context on every call but runs setup only the
 * first time. Setup goes in this order: network engine, context holder, then for non-VIP providers
 * the broadcast receivers and the init action, then the ad data map load and component start. The
 * static helpers read appContext, so before setup they fall back: getPackageName() returns "" and
 * getPowerPercent returns 0.
 */
package com.meldabex.adv.help.init;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.prirara.module.kit.adapter.ReceiverCallback;
import com.prirara.module.kit.receiver.DateTimeReceiver;
import com.prirara.module.kit.receiver.NetworkReceiver;
import com.prirara.module.kit.receiver.PackageReceiver;
import com.prirara.module.kit.receiver.ScreenReceiver;
import com.prirara.module.kit.tools.IntentExtra;
import com.prirara.module.sdk.network.api.NetworkCallbacks;
import com.prirara.module.sdk.network.NetworkManager;
import com.prirara.module.sdk.adloader.AdLoader;
import com.prirara.module.sdk.core.component.ComponentManager;
import com.prirara.module.sdk.core.env.ContextHolder;
import com.prirara.module.sdk.dispatch.ActionDispatcher;
import com.meldabex.adv.component.AdvReceiverCallback;
import com.meldabex.adv.component.ConfigReceiver;

/**
 * 魔力SDK
 */
public class MagicSdk implements AdvProvider {
    /**
     * Set only by the first sdkInitialize call. Each AdvProvider method here forwards to it and
     * returns null, 0 or false while it is unset.
     */
    private static AdvProvider provider;
    public static final boolean DEBUG = false;
    // 全局的Application Context
    private static Context appContext;
    private static final String TAG = MagicSdk.class.getSimpleName();
    /**
     * Guards the one-time setup in sdkInitialize and is never reset, so setup runs at most once
     * per process.
     */
    private static boolean initialized = false;
    private final static String ACTION_INIT = "com.meldabex.adv.ACTION_INIT";

    /**
     * The JVM initializes this holder class on the first getInstance call, which creates the
     * single instance lazily.
     */
    private static class InstanceHolder {
        public static final MagicSdk INSTANCE = new MagicSdk();
    }

    public static MagicSdk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MagicSdk() {
    }

    public void sdkInitialize(Context context, AdvProvider provider, ReceiverCallback callback) {
        // The null checks run on every call, including calls made after setup has finished.
        if (context == null || provider == null) {
            throw new NullPointerException("context or provider is null, you init MagicSdk in your application#onCreate first");
        }
        // appContext is replaced on every call, before the guard, while the provider and the rest
        // of setup stay as they were on the first call.
        appContext = context.getApplicationContext();
        if (!initialized) {
            MagicSdk.provider = provider;
            initialized = true;
            NetworkManager.getUrl().init(context, NetworkCallbacks.EngineType.VOLLEY);

            ContextHolder.init(context);
            // VIP providers skip the broadcast receivers and the init action, but still load the
            // ad data map and start the components.
            if (!provider.isVip()) {
                registerReceivers(new AdvReceiverCallback(callback));
                ActionDispatcher.dispatch(appContext, ACTION_INIT, null, 0);
            }
            AdLoader.getInstance().loadDataMap(appContext);

            ComponentManager.getInstance().init(appContext);
        }
    }

    /**
     * 取得全局Context
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 获取当前进程的versionName
     */
    public static String getVersionName(Context context) {
        // Default returned when the package lookup throws.
        String strVersion = "1.1.1";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            strVersion = pi.versionName;
        } catch (Exception e) {
        }
        return strVersion;
    }

    /**
     * 获取当前进程的packageName
     */

    public static String getPackageName() {
        String packageName = null;
        try {
            packageName = appContext.getPackageName();
        } catch (Exception e) {
        }
        // isEmpty also covers null, so a failed lookup or an unset appContext gives an empty
        // string, never null.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        }
        return packageName;
    }

    /**
     * 获取当前进程的versionCode
     */
    public static int getVersionCode(Context context) {
        // Returns 0 when the lookup throws; the install time and update time helpers below use the
        // same fallback.
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * 获取当前进程的packageName
     */
    public static String getPackageName(Context context) {
        String packageName = null;
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        }
        return packageName;
    }

    /**
     * 获取当前进程的首次安装时间
     */

    public static long getFirstInstallTime(Context context) {
        long firstInstallTime = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = pi.firstInstallTime;
        } catch (Exception e) {
        }
        return firstInstallTime;
    }

    /**
     * 获取当前进程的安装更新时间
     */

    public static long getLastUpdateTime(Context context) {
        long lastUpdateTime = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            lastUpdateTime = pi.lastUpdateTime;
        } catch (Exception e) {
        }
        return lastUpdateTime;
    }


    /**
     * Registers five receivers on the application context. All except ConfigReceiver get the
     * wrapped callback, and none is unregistered here.
     */
    private static void registerReceivers(ReceiverCallback callback) {
        PackageReceiver packageReceiver = new PackageReceiver(callback);
        packageReceiver.register(appContext);
        ScreenReceiver screenReceiver = new ScreenReceiver(callback);
        screenReceiver.register(appContext);
        DateTimeReceiver dateTimeReceiver = new DateTimeReceiver(callback);
        dateTimeReceiver.register(appContext);
        ConfigReceiver configReceiver = new ConfigReceiver();
        configReceiver.register(appContext);
        NetworkReceiver networkReceiver = new NetworkReceiver(callback);
        networkReceiver.register(appContext);
    }

    public static int getPowerPercent() {
        int percent = 100;
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // With a null receiver, registerReceiver returns the last sticky battery intent
            // without registering anything.
            Intent batteryStatus = appContext.registerReceiver(null, ifilter);
            int level = IntentExtra.getIntExtra(batteryStatus, BatteryManager.EXTRA_LEVEL, -1);
            int scale = IntentExtra.getIntExtra(batteryStatus, BatteryManager.EXTRA_SCALE, -1);
            // Uses integer math: level 57 of scale 100 gives 57, and level 150 of scale 200 gives
            // 75. A scale of 0 throws and ends in the catch, and results above 100 are capped.
            percent = level * 100 / scale;
            if (percent > 100) {
                percent = 100;
            }
        } catch (Throwable e) {
            // Any failure, including an unset appContext, reports 0 rather than the initial 100.
            percent = 0;
        }
        return percent;
    }


    @Override
    public String getMagicAppId() {
        return provider != null ? provider.getMagicAppId() : null;
    }

    @Override
    public String getMagicAppKey() {
        return provider != null ? provider.getMagicAppKey() : null;
    }

    @Override
    public String getActiveCid() {
        return provider != null ? provider.getActiveCid() : null;
    }

    @Override
    public String getCid() {
        return provider != null ? provider.getCid() : null;
    }

    @Override
    public String getSubCid() {
        return provider != null ? provider.getSubCid() : null;
    }

    @Override
    public int getSpareMid() {
        return provider != null ? provider.getSpareMid() : 0;
    }

    @Override
    public void registerOnline(Class<?> receiver) {

    }

    @Override
    public void unRegisterOnline(Class<?> receiver) {

    }

    @Override
    public boolean isVip() {
        return provider != null && provider.isVip();
    }
}
