/*
 * Builds the list of launchable apps offered for locking and hands it to registered listeners.
 * startLoading runs a LoadTask, whose background step calls queryApps. queryApps reads the country
 * item map and white list configs, checks every installed package on a five-thread pool, and turns
 * each package that passes the filters into an AppLockEntry with its lock state. Entries come back
 * with configured apps first and the rest sorted by a pinyin-based key. LoadTask's completion step
 * copies them into appList under lock and notifies the weakly held listeners.
 */
package com.qihoo.security.library.applock.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.security.library.applock.AppLockPackages;
import com.qihoo.security.library.applock.assist.ApplockAsyncTask19;
import com.qihoo.security.library.applock.config.Item;
import com.qihoo.security.library.applock.util.AppTypeUtils;
import com.qihoo.security.library.applock.util.AppUtils;
import com.qihoo.security.library.applock.util.PackageUtils;
import com.qihoo.security.library.applock.util.PinyinHelper;
import com.qihoo.security.library.applock.config.CountryItemConfig;
import com.qihoo.security.library.applock.config.WhiteListConfig;
import com.qihoo.security.library.applock.ipc.AppLockEntry;
import com.qihoo.security.library.applock.ipc.IAppLock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppListLoader {

    private static final String TAG = AppListLoader.class.getSimpleName() ;
    private static final String ERROR_TAG =TAG+"Error";

    private Context context = null;

    private PackageManager packageManager;

    /**
     * Holds the result of the last load. onPostExecute replaces its contents, and listeners
     * receive this same list object, so they see it cleared by the next load.
     */
    private List<AppLockEntry> appList = new ArrayList<AppLockEntry>();
    /**
     * Guards listeners and appList.
     */
    private Object lock =new Object();
    private IAppLock lockChecker;

    /**
     * listeners is created here, so addListener and removeListener work from construction on.
     * lockChecker may be null; then every app reads as unlocked and whitelisted apps keep their
     * lock state.
     */
    public AppListLoader(Context context,IAppLock lockChecker){
        synchronized (lock){
            listeners = new ArrayList<>();
            this.context= context.getApplicationContext();
            packageManager =context.getPackageManager();
            this.lockChecker =lockChecker;
        }
    }

    /**
     * Checked by the worker tasks and by notifyListeners. It is volatile because pool threads read
     * it without holding the lock.
     */
    private volatile boolean cancelled =false;
    /**
     * Each call starts a new task and resets cancelled. Nothing stops two loads from running at
     * once, and each replaces appList when it finishes.
     */
    public void startLoading() {
        cancelled = false;
        LoadTask task = new LoadTask();
        task.execute();
    }

    /**
     * Compares by the activity field, which queryApps fills with the sort key.
     */
    private final Comparator<AppLockEntry> comparator =new Comparator<AppLockEntry>() {
        @Override
        public int compare(AppLockEntry lhs, AppLockEntry rhs) {
            return compareByKey(lhs, rhs);
        }

        // Uses String.compareTo, so code points decide the order: "Bapp" sorts before "apple". An
        // entry with a null or empty key compares equal to anything.
        public int compareByKey(final AppLockEntry lhs, final AppLockEntry rhs) {
            if (lhs != null && rhs != null && !TextUtils.isEmpty(lhs.activity) &&
                    !TextUtils.isEmpty(rhs.activity)) {
                String lhsKey =lhs.activity;
                String rhsKey =rhs.activity;
                if (lhsKey.compareTo(rhsKey) >0) {
                    return 1;
                } else if (lhsKey.compareTo(rhsKey) <0) {
                    return -1;
                } else {
                    return 0;
                }
            }
            return 0;
        }
    };

    /**
     * Blocks the calling thread until every package task has finished.
     */
    private List<AppLockEntry> queryApps() {
        final PinyinHelper pinyinHelper = PinyinHelper.getInstance();
        final HashSet<AppLockEntry> entries = new HashSet<AppLockEntry>();
        final List<String> pkgNames= AppUtils.getPackageNames(packageManager);
        if (pkgNames == null || pkgNames.isEmpty()) {
            return  new ArrayList<AppLockEntry>();
        }

        LinkedHashMap<String, Item> itemMap =null;

        // Either config may be null after a failed load. In that case no app counts as configured
        // or whitelisted.
        CountryItemConfig cc = CountryItemConfig.getInstance(context);

        if(cc != null){
            itemMap= cc.getItemMap() ;
        }

        List<String> whiteList =null;
        WhiteListConfig wc = WhiteListConfig.getInstance(context) ;
        if(wc !=null){
            whiteList = wc.getWhiteList() ;
        }
        final HashSet<String> imeList= PackageUtils.getInputMethodPackages(packageManager) ;
        final String defLauncher = PackageUtils.getDefaultLauncher(context);
        final HashSet<String> systemCoreApps = PackageUtils.getSystemCoreApps(context, packageManager);
        final int pkgSize = pkgNames.size();

        // signal holds every task until all tasks are submitted. finishedSignal counts once per
        // package and is counted down in each task's finally, so early returns and exceptions
        // still release the wait.
        final CountDownLatch signal = new CountDownLatch(1);
        final CountDownLatch finishedSignal = new CountDownLatch(pkgSize);
        // Pool threads block on signal until the loop ends. With five threads, the first five
        // tasks wait there and the others stay queued.
        final ExecutorService executorService = Executors.newFixedThreadPool(5);

        final long startTime = System.currentTimeMillis();
        final String selfPackage = context.getApplicationContext().getPackageName();
        final List<String> protectedPkg= Arrays.asList(AppLockPackages.packageNames);
        for (final String pkg : pkgNames ) {
            final List<String> finalWhiteList = whiteList;
            final LinkedHashMap<String, Item> finalItemMap = itemMap;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        signal.await();//start
                        // A task that starts after cancellation adds nothing but still counts
                        // down.
                        if (cancelled) {
                            return;
                        }
                        //some exclude
                        if (TextUtils.isEmpty(pkg)) {
                            return;
                        }

                        // Skipped without an entry: packages in AppLockPackages.packageNames,
                        // names starting with this app's own package name, apps with no launch
                        // intent, input methods, the default launcher and system core apps.
                        if (protectedPkg.contains(pkg)) {
                            return;
                        }else if (pkg.startsWith(selfPackage)) {
                            return;
                        } else if (packageManager
                                .getLaunchIntentForPackage(pkg) ==
                                null) {
                            return;
                        } else if (imeList != null && imeList.contains(pkg)) {
                            return;
                        } else if (!TextUtils.isEmpty(defLauncher) && defLauncher.startsWith
                                (pkg)) {
                            // Also skips any pkg that is a prefix of the default launcher string.
                            return;
                        } else if (systemCoreApps != null && !systemCoreApps.isEmpty() &&
                                systemCoreApps
                                        .contains(
                                                pkg)) {
                            return;
                        } else if (finalWhiteList != null && !finalWhiteList.isEmpty() &&
                                finalWhiteList.contains(
                                        pkg)) {
                            // Whitelisted apps get no entry, and a locked one has its lock
                            // removed.
                            if(lockChecker != null && lockChecker.isAppLocked(pkg)){
                                lockChecker.removeApp(pkg);
                            }
                        } else {
                            AppLockEntry entry =new AppLockEntry();
                            entry.packageName =pkg;
                            ApplicationInfo appInfo =
                                    packageManager.getApplicationInfo(pkg,0);
                            CharSequence label =packageManager.getApplicationLabel(appInfo);
                            if (TextUtils.isEmpty(label)) {
                                entry.label =pkg;
                            } else {
                                entry.label =label;
                            }
                            String appName =  entry.label.toString();
                            // skip leading space characters; a name made only of spaces is kept whole
                            int start;
                            for (start = 0; start < appName.length()
                                    && Character.isSpaceChar(appName.charAt(start)); start++) {
                            }
                            String customizedText = appName.substring(start >= appName.length() ? 0 : start);
                            // sort key: pinyin of the first token followed by the name
                            try {
                                List<PinyinHelper.PinyinEntry> py =
                                        pinyinHelper.get(customizedText);
                                entry.activity =py.get
                                        (0).target+ customizedText;
                            } catch (Exception e) {
                                entry.activity ="" + customizedText;
                            }
                            // Only app type 2 marks the entry hidden.
                            if (AppTypeUtils.getAppType(pkg,
                                    packageManager) == 2) {
                                entry.hidden =true;
                            } else {
                                entry.hidden =false;
                            }
                            // An exception from lockChecker leaves isLocked false, so the app is
                            // listed as unlocked.
                            boolean isLocked =false;
                            try{
                                if(lockChecker != null){
                                    isLocked = lockChecker.isAppLocked(pkg);
                                }
                            }catch (Exception e){

                            }
                            // Both branches set enabled from membership in the country item map
                            // and take lockMode from that Item's type. They differ only in locked
                            // and in whether the entry joins the set before or after these fields
                            // are set; the set is read only once finishedSignal is released.
                            if(isLocked){
                                entry.locked = true;
                                entry.enabled = false;
                                synchronized (entries) {
                                    entries.add(entry);
                                }
                                if (containsItem(finalItemMap, pkg)) {
                                    entry.enabled = true;
                                    Item item = finalItemMap.get(pkg);
                                    if(item != null){
                                        entry.lockMode=item.getType();
                                    }
                                } else {
                                    entry.enabled = false;
                                }
                            }else{
                                if (containsItem(finalItemMap, pkg)) {
                                    entry.enabled = true;
                                    Item item = finalItemMap.get(pkg);
                                    if(item != null){
                                        entry.lockMode=item.getType();
                                    }
                                } else {
                                    entry.enabled = false;
                                }
                                entry.locked =false;
                                synchronized (entries) {
                                    entries.add(entry);
                                }
                            }
                            entry.protectedFlag =false;
                        }
                    } catch (Exception e) {
                    } finally {
                        finishedSignal.countDown();
                    }
                }
            });

        }

        signal.countDown();
        try {
            // If the wait is interrupted, the list is built from the entries added so far.
            finishedSignal.await();
        } catch (Exception e) {
        }
        executorService.shutdown();
        // This local list shadows the appList field, which only onPostExecute fills.
        List<AppLockEntry> appList =new ArrayList<AppLockEntry>();

        if (entries == null || entries.isEmpty()) {
            return appList;
        }

        // Configured apps come first, in itemMap order. With keys [b, a] and entries for a, c and
        // b, the result starts b, a, then c. Each match is removed from entries so it is not
        // listed twice.
        final boolean hasConfig = (itemMap != null && !itemMap.isEmpty());
        if (hasConfig) {
            Set<String> keys = itemMap.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    AppLockEntry entry = findByPackage(key, entries);
                    if (entry != null) {
                        appList.add(entry);
                        entries.remove(entry);
                    }
                }
            }
        }
        // The remaining entries are sorted by their activity key and appended after the configured
        // ones.
        List<AppLockEntry> rest = new ArrayList<AppLockEntry>(entries);
        Collections.sort(rest, comparator);
        for(AppLockEntry entry :rest){
            appList.add(entry);

        }

        return appList;
    }

    /**
     * Returns false for an empty package name or a null or empty map. It accepts the LinkedHashMap
     * from CountryItemConfig as a HashMap.
     */
    private boolean containsItem(HashMap<String, Item> itemMap, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (itemMap == null || itemMap.isEmpty()) {
            return false;
        }
        return itemMap.containsKey(packageName);
    }

    /**
     * Scans the set linearly by packageName and returns the first match.
     */
    private AppLockEntry findByPackage(String pkg, HashSet<AppLockEntry> entries) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        Iterator<AppLockEntry> it = entries.iterator();
        while (it.hasNext()) {
            AppLockEntry p = it.next();
            if (pkg.equals(p.packageName)) {
                return p;

            }
        }
        return null;
    }


    /**
     * isReload is always false when this class calls it.
     */
    public static interface ResultListener {
        public void onLoaded(List<AppLockEntry> result, boolean isReload);
    }

    /**
     * Does nothing once cancelled. Otherwise calls listeners under lock in registration order,
     * skipping cleared weak references but leaving them in the list.
     */
    private void notifyListeners(List<AppLockEntry> result, boolean isReload) {
        if(cancelled) return;
        synchronized (lock) {
            WeakReference<ResultListener> r;
            ResultListener l;
            for (int i =0; i < listeners.size(); i++) {
                r = listeners.get(i);
                if (r != null) {
                    l =r.get();
                    if (l != null) {
                        l.onLoaded(result, isReload);
                    }
                }
            }
        }

    }

    /**
     * Held weakly, so registering does not keep a listener alive. A caller must keep its own
     * reference for callbacks to arrive.
     */
    private List<WeakReference<ResultListener>> listeners;

    /**
     * Matches by identity and removes only the first matching reference. Passing null removes the
     * first cleared reference.
     */
    public void removeListener(ResultListener listener) {
        synchronized (lock) {
            if (listeners != null) {
                WeakReference<ResultListener> temp =null;
                boolean objExist =false;
                for (WeakReference<ResultListener>listener1 : listeners) {
                    ResultListener l = listener1.get();
                    if (l == listener) {
                        objExist =true;
                        temp =listener1;
                        break;
                    }
                }
                if (objExist) {
                    listeners.remove(temp);
                }
            }
        }

    }

    /**
     * Skips a listener that is already held, matched by identity, so each one is notified once per
     * load.
     */
    public void addListener(ResultListener listener) {
        synchronized (lock) {
            if (listeners != null) {
                boolean objExist =false;
                for (WeakReference<ResultListener>listener1 : listeners) {
                    ResultListener l = listener1.get();
                    if (l == listener) {
                        objExist =true;
                        break;
                    }
                }
                if (!objExist) {
                    listeners.add(new WeakReference<ResultListener>(listener));
                }
            }
        }
    }

    class LoadTask extends ApplockAsyncTask19<Void, Void, List<AppLockEntry>> {


        /**
         * An exception from queryApps gives a null result, which onPostExecute treats like an
         * empty list.
         */
        @Override
        protected List<AppLockEntry> doInBackground(final Void... params) {
            List<AppLockEntry> result =null;
            try {
                result =queryApps();
            } catch (Exception e) { }
            return result;
        }

        @Override
        protected void onPostExecute(final List<AppLockEntry> appEntries) {
            super.onPostExecute(appEntries);

            // Clears appList even when the result is empty, so listeners then receive an empty
            // list.
            synchronized (lock) {
                appList.clear();
                boolean hasResult = !(appEntries == null || appEntries.isEmpty());
                if (hasResult) {
                    appList.addAll(appEntries);
                }

            }
            notifyListeners(appList, false);
        }

    }

}
