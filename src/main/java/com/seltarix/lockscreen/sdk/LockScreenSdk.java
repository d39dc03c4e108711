/*
 * Process-wide entry point holding the context, prefs store and config objects that the lock
 * screen code reads. getInstance creates the instance lazily and replaces any null collaborator
 * with a default, but the context stays null until init. init records the package and process
 * names, stores the first-install time once, creates the controller and, in the main process only,
 * starts system status observation. isMainProcess compares the process name with the package name
 * and gates observer and controller work.
 */
package com.seltarix.lockscreen.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.sdk.config.ConfigReader;
import com.seltarix.lockscreen.sdk.config.DefaultConfigReader;
import com.seltarix.lockscreen.sdk.config.EmptyLockScreenConfig;
import com.seltarix.lockscreen.sdk.config.LockScreenConfig;
import com.seltarix.lockscreen.sdk.config.NoopPrefsStore;
import com.seltarix.lockscreen.sdk.config.PrefsStore;
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver;
import com.seltarix.lockscreen.util.PrefsFacade;
import com.seltarix.lockscreen.util.ProcessName;

public final class LockScreenSdk {
  private ConfigReader listener;
  private Context context;
  private PrefsStore storage;
  private LockScreenConfig helper;
  private String packageName;
  private String processName;
  public static LockScreenSdk instance;

  private LockScreenSdk() {
  }

  /**
   * Not synchronized. Defaults are re-applied on every call, so a collaborator set to null comes
   * back as its default on the next getInstance.
   */
  public static LockScreenSdk getInstance() {
    if (instance == null) {
      instance = new LockScreenSdk();
    }
    if (instance.getStorage() == null) {
      instance.storage = new NoopPrefsStore();
    }
    if (instance.getHelper() == null) {
      instance.helper = new EmptyLockScreenConfig();
    }
    if (instance.getListener() == null) {
      instance.listener = new DefaultConfigReader();
    }
    return instance;
  }

  /**
   * Context and process name are set before the controller is created, because its constructor
   * reads both.
   */
  public LockScreenSdk init(Context context, PrefsStore storage) {
    this.storage = storage;
    this.context = context;
    this.packageName = context.getPackageName();
    this.processName = ProcessName.readProcessName();
    long firstInstallTime = PrefsFacade.getLong(this.context, "key_app_first_install_time", -1L);
    if (firstInstallTime == -1L) {
      PrefsFacade.putLong(this.context, "key_app_first_install_time", System.currentTimeMillis());
    }
    LockScreenController.getInstance();
    if (isMainProcess()) {
      SystemStatusObserver.getInstance.startObserve(context);
    }
    return this;
  }

  public boolean isMainProcess() {
    return !TextUtils.isEmpty(processName) && !TextUtils.isEmpty(packageName) && processName.equals(packageName);
  }

  public LockScreenSdk setListener(ConfigReader listener) {
    this.listener = listener;
    return this;
  }

  public LockScreenSdk setHelper(LockScreenConfig helper) {
    this.helper = helper;
    return this;
  }

  /**
   * Stores the task and dismisses the lock screen. The task runs only when
   * UnLockTaskExecutor.execute is called.
   */
  public void executeTask(DelayedTask task) {
    UnLockTaskExecutor.getInstance.setTask(task);
    LockScreenController.getInstance().dismissLockScreen();
  }

  public LockScreenTypeEnum getLockScreenType() {
    return LockScreenController.getInstance().getLockScreenType();
  }

  public PrefsStore getStorage() {
    return storage;
  }

  public ConfigReader getListener() {
    return listener;
  }

  public LockScreenConfig getHelper() {
    return helper;
  }

  public Context getContext() {
    return context;
  }

  public String[] getStringArray(int id) {
    return context.getResources().getStringArray(id);
  }
}
