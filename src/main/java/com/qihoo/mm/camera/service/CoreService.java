/*
 * Long-running service that owns the app's background modules and hands out several binders,
 * chosen by bind action. Remote clients use controlBinder to register memory-status and
 * foreground-state callbacks. Those registration calls post messages to BroadcastHandler on the
 * main thread, which owns the two RemoteCallbackLists and their counts. ControlHandler, on its own
 * HandlerThread, polls memory use and the foreground package, writes the shared runtime fields,
 * and asks BroadcastHandler to fan the results out. Both polling loops run only while the screen
 * is on and matching callbacks exist, and screen-on events restart them.
 */
package com.qihoo.mm.camera.service;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.qihoo.adv.pushadv.PushAdvManager;
import com.qihoo.mm.camera.app.AppStatsService;
import com.qihoo.mm.camera.app.ScreenStateMonitor;
import com.qihoo.mm.camera.applock.util.AppLockUtils;
import com.qihoo.mm.camera.applock.helper.LockGuard;
import com.qihoo.mm.camera.applock.helper.LockRecorder;
import com.qihoo.mm.camera.applock.helper.LockTimeStore;
import com.qihoo.mm.camera.cloud.sync.SyncGate;
import com.qihoo.mm.camera.cloud.sync.SyncTask;
import com.qihoo.mm.camera.constant.ActionConstants;
import com.qihoo.mm.camera.home.newphoto.NewPhotoCard;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.listener.LocaleListener;
import com.qihoo.mm.camera.notify.NotifyCleaner;
import com.qihoo.mm.camera.notify.NotifyManager;
import com.qihoo.mm.camera.notify.NotifyManager2;
import com.qihoo.mm.camera.optimization.OptimizationCardHelper;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.receiver.CommonReceiver;
import com.qihoo.mm.camera.receiver.HomeReceiver;
import com.qihoo.mm.camera.receiver.LocalCommonReceiver;
import com.qihoo.mm.camera.receiver.TimeTickReceiver;
import com.qihoo.mm.camera.config.AppInit;
import com.qihoo.mm.camera.ui.calldisplay.CallDisplayHelper;
import com.qihoo.mm.camera.ui.weather.WeatherLocalUtils;
import com.qihoo.mm.camera.ui.weather.binder.WeatherBinderFactory;
import com.qihoo.mm.camera.utils.TimeWindowUtils;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo.security.aidl.IRemoteService;
import com.qihoo.security.aidl.IStateCallback;
import com.qihoo.security.aidl.IStatusCallback;
import com.qihoo.security.library.applock.manager.AppLockActions;
import com.qihoo.security.library.applock.manager.AppLockManager;
import com.qihoo.security.library.applock.policy.AppLockPolicy;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo360.common.utils.PermissionUtil;
import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.core.AidlManager;
import com.qihoo360.mobilesafe.core.process.ForegroundAppDetector;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.MemoryInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Core service, Manager all modules
 *
 */
public class CoreService extends Service implements ScreenStateMonitor.ScreenStateListener, CommonReceiver.CommonReceiverListener {
    /**
     * True from onCreate until onDestroy; static, so other code in the process can read it without
     * a service reference.
     */
    public static boolean isRunning = false;
    private Context appContext;
    /**
     * Core functions
     */
    private KeyguardManager keyguardManager;
    NotificationManager notificationManager;
    private ForegroundAppDetector packageProvider;
    private NotifyManager notifier;
    private AidlManager aidlManager;
    private AppLockManager appLockManager;
    private WeatherBinderFactory weatherBinderFactory;
    private AppStatsService appStatsBinder;
    private final LocaleManager localeManager = LocaleManager.getInstance();
    /**
     * Receivers
     */
    private CommonReceiver commonReceiver;
    private LocalCommonReceiver localCommonReceiver;
    private HomeReceiver homeReceiver;
    private TimeTickReceiver timeTickReceiver;
    /**
     * Runtime data
     */
    private String currentPackage;
    /**
     * Written by ControlHandler on its thread and read by BroadcastHandler on the main thread when
     * it broadcasts state; launcherForeground is true when currentPackage is in the home launcher
     * list.
     */
    private boolean launcherForeground;
    private boolean appForeground;
    /**
     * Refreshed on every foreground poll by updateKeyguardLocked.
     */
    private boolean keyguardLocked;
    /**
     * Read from PowerManager at creation and updated by screen broadcasts afterwards; both polling
     * loops stop rescheduling while it is false.
     */
    private boolean screenOn;
    /**
     * Smallest polling interval in milliseconds asked for by a state callback; stays
     * Integer.MAX_VALUE while none is registered, and is recomputed from the live callbacks on
     * each state broadcast.
     */
    private int minCallbackInterval = Integer.MAX_VALUE;
    /**
     * Set once a start command has refreshed the notifier, so later starts do not refresh it
     * again.
     */
    private boolean daemonStarted = false;
    /**
     * Memory status
     */
    private int memoryPercent;
    /**
     * Overrides the next measured percent once and is then reset; zero means no override. For
     * memoryPercent, zero means not measured yet.
     */
    private int forcedMemoryPercent;
    /**
     * Total memory, read lazily on the first memory check; zero means unknown, which makes
     * getFreeMemoryKb fall back to MemoryInfo.
     */
    private long memoryTotalKb;
    /**
     * Registered callbacks
     */
    private RemoteCallbackList<IStatusCallback> statusCallbacks;
    /**
     * The counts mirror the lists and gate the polling; they change only on a successful register
     * or unregister and are reset to the live count on each broadcast.
     */
    private int statusCallbackCount;
    private RemoteCallbackList<IStateCallback> stateCallbacks;
    private int stateCallbackCount;
    /**
     * Handlers
     */
    private ControlHandler controlHandler;
    /**
     * controlHandler runs on the CoreService HandlerThread and does the polling; broadcastHandler
     * runs on the main looper and performs every register, unregister and broadcast on the
     * callback lists.
     */
    private BroadcastHandler broadcastHandler;

    /**
     * Binder returned for the internal control bind action; every method except onReserved checks
     * the caller's uid through PermissionUtil before acting.
     */
    private final IRemoteService.ControlStub controlBinder = new IRemoteService.ControlStub() {
        @Override
        public void checkPermission() throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
        }

        @Override
        public void registerStateCallback(IStateCallback callback, int intervalMs) throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
            // The interval travels in arg1 and the callback in obj; BroadcastHandler stores the
            // interval as that callback's cookie.
            Message msg = broadcastHandler.obtainMessage(2, intervalMs, 0, callback);
            broadcastHandler.sendMessage(msg);
        }

        @Override
        public void unregisterStateCallback(IStateCallback callback) throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
            broadcastHandler.sendCallbackMessage(3, callback);
        }

        @Override
        public int getMemoryPercent() throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
            // The cached percent is kept current only by the polling loop, which runs only while
            // status callbacks exist, so otherwise a fresh reading is taken.
            return ((statusCallbackCount > 0 && memoryPercent > 0) ? memoryPercent : MemoryInfo.getPercent());
        }

        @Override
        public long getFreeMemoryKb() throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
            // Derived from the cached percent when both values are known: 4,000,000 kB total at 75
            // percent gives 4,000,000 * 25 / 100 = 1,000,000 kB.
            return ((memoryTotalKb > 0 && memoryPercent > 0) ? memoryTotalKb * (100 - memoryPercent) / 100 : MemoryInfo.getFreeKb());
        }

        @Override
        public void setForcedMemoryPercent(int percent) throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
            // Applied by the next memory check, which consumes and clears it; requestRefresh
            // starts that check now only when the screen is on and status callbacks exist.
            forcedMemoryPercent = percent;
            requestRefresh();
        }

        @Override
        public void clearForcedMemoryPercent() throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
            forcedMemoryPercent = 0;
            requestRefresh();
        }

        @Override
        public void requestRefresh() throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
            controlHandler.requestMemoryCheck();
        }

        @Override
        public void registerStatusCallback(IStatusCallback callback) throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
            broadcastHandler.sendCallbackMessage(0, callback);
        }

        @Override
        public void unregisterStatusCallback(IStatusCallback callback) throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
            broadcastHandler.sendCallbackMessage(1, callback);
        }

        @Override
        public void setNotifyForeground(boolean foreground) throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
            if (notifier != null) {
                notifier.setForeground(foreground);
            }
        }

        @Override
        public void onExamStatusChanged(int module, int status) throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
            // module and status are not put into the intent, so receivers only learn that some
            // status changed.
            Intent intent = new Intent("action_examstatus_changed");

            appContext.sendBroadcast(intent);
        }

        @Override
        public void onExamStatusAck(int module, int status) throws RemoteException {
            PermissionUtil.ensureCallerPermissionByUid("CoreService");
        }

        @Override
        public void onReserved() throws RemoteException {
        }
    };
    /**
     * Registered with LocaleManager in onCreate and removed in onDestroy; every callback is empty,
     * so locale events cause no action here.
     */
    private final LocaleListener localeListener = new LocaleListener() {
        @Override
        public void onLanguageChanged() throws RemoteException {
        }

        @Override
        public void onRegionChanged() throws RemoteException {
        }

        @Override
        public void onTimeZoneChanged(String timeZoneId) throws RemoteException {
        }

        @Override
        public void onLocaleReset() throws RemoteException {
        }

        @Override
        public void onLocaleRefresh() throws RemoteException {
        }

        @Override
        public void onLocaleUpdated(boolean languageChanged, boolean regionChanged, String language, String region, String timeZoneId) throws RemoteException {
        }
    };

    /**
     * Runs on the main looper. Message codes: 0 and 1 register and unregister status callbacks, 2
     * and 3 do the same for state callbacks, 4 broadcasts foreground state, 5 broadcasts the
     * memory percent, 6 sends the exam status broadcast.
     */
    private final class BroadcastHandler extends Handler {
        public BroadcastHandler(Looper looper) {
            super(looper);
        }

        public void sendCallbackMessage(int what, Object callback) {
            Message msg = obtainMessage(what, callback);
            this.sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            int finalInterval;
            boolean registered;
            IStatusCallback callback;

            switch (msg.what) {
                case 0:
                    callback = (IStatusCallback) msg.obj;
                    // register returns false for a callback already in the list or whose process
                    // has died, so the count grows only for a real addition, and that addition
                    // starts memory polling.
                    registered = statusCallbacks.register(callback);
                    if (registered) {
                        statusCallbackCount++;
                        controlHandler.scheduleMemoryCheck(true);
                    }
                    break;
                case 1:
                    callback = (IStatusCallback) msg.obj;
                    registered = statusCallbacks.unregister(callback);
                    if (registered) {
                        statusCallbackCount--;
                    }
                    break;
                case 2:
                    IStateCallback stateCallback = (IStateCallback) msg.obj;
                    // Boxed because RemoteCallbackList keeps it as the cookie that the state
                    // broadcast reads back.
                    Integer callbackInterval = msg.arg1;
                    registered = stateCallbacks.register(stateCallback, callbackInterval);
                    if (registered) {
                        stateCallbackCount++;
                        // Lowers the poll interval at once; a larger interval never raises it
                        // here, only the next state broadcast recomputes it. Example: registering
                        // 2000 and then 500 leaves 500.
                        if (msg.arg1 < minCallbackInterval) {
                            minCallbackInterval = msg.arg1;
                        }

                        controlHandler.scheduleStateCheck(true);
                    }
                    break;
                case 3:
                    IStateCallback removedCallback = (IStateCallback) msg.obj;
                    registered = stateCallbacks.unregister(removedCallback);
                    if (registered) {
                        stateCallbackCount--;
                    }
                    break;
                case 4:
                    finalInterval = Integer.MAX_VALUE;
                    // beginBroadcast returns the number of live callbacks, so resetting the count
                    // here drops clients whose process died without unregistering.
                    int stateIndex = stateCallbacks.beginBroadcast();
                    stateCallbackCount = stateIndex;

                    // Walks from last to first. Each call has its own try, so one failing client
                    // does not stop the rest, and a client that throws is left out of the new
                    // minimum interval.
                    while (stateIndex > 0) {
                        --stateIndex;

                        try {
                            IStateCallback stateCallbackItem = stateCallbacks.getBroadcastItem(stateIndex);
                            stateCallbackItem.onStateChanged(launcherForeground, appForeground, keyguardLocked, currentPackage);
                            callbackInterval = (Integer) stateCallbacks.getBroadcastCookie(stateIndex);
                            if (callbackInterval < finalInterval) {
                                finalInterval = callbackInterval;
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    stateCallbacks.finishBroadcast();
                    // With no live callback, or with all of them failing, this becomes
                    // Integer.MAX_VALUE.
                    minCallbackInterval = finalInterval;
                    break;
                case 5:
                    // Same pattern as case 4: the count is reset to the live number and each
                    // client gets the current percent in isolation.
                    int statusIndex = statusCallbacks.beginBroadcast();
                    statusCallbackCount = statusIndex;

                    while (statusIndex > 0) {
                        --statusIndex;

                        try {
                            IStatusCallback statusCallbackItem = statusCallbacks.getBroadcastItem(statusIndex);
                            statusCallbackItem.onMemoryChanged(memoryPercent);
                        } catch (Exception ignored) {
                        }
                    }

                    statusCallbacks.finishBroadcast();
                    break;
                case 6:
                    Intent intent = new Intent("action_examstatus_changed");
                    appContext.sendBroadcast(intent);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
	/**
	 * Runs on the CoreService thread. Message codes: 0 initializes, 1 polls the foreground
	 * package, 2 checks memory (arg1 100 for a scheduled check, 200 for an explicit request), 3
	 * reloads the home launcher packages.
	 */
	private final class ControlHandler extends Handler {
		/**
		 * Cached reflective handle to KeyguardManager.isKeyguardLocked, looked up on first use.
		 */
		Method isKeyguardLockedMethod;
        private ArrayList<String> homeLauncherPackages;
		
		public ControlHandler(Looper looper) {
			super(looper);
			// Queued from the constructor, before any other thread can reach this handler, so
			// initialization is the first message it processes.
			sendEmptyMessage(0);
		}
		
		@Override
		public void handleMessage(Message msg) {
			boolean needUpdate;
			
			switch (msg.what) {
				case 0: // initialize
					// requestLauncherPackages posts message 3 with arg1 zero, so the launcher list
					// is loaded once.
					requestLauncherPackages();
					requestStateBroadcast();
					break;
				case 1: // update foreground package
					updateForegroundPackage();
					break;
				case 2: // memory check
					if (memoryTotalKb == 0) {
						memoryTotalKb = Utils.getMemoryTotalKb();
					}
					
					// A scheduled check (arg1 100) is skipped when aidlManager is missing or busy;
					// an explicit request (200) always measures.
					needUpdate = (msg.arg1 != 100 || (aidlManager != null && !aidlManager.isBusy()));
					if (needUpdate) {
						// A forced value is used for exactly one check and then cleared.
						if (forcedMemoryPercent > 0) {
							memoryPercent = forcedMemoryPercent;
							forcedMemoryPercent = 0;
						} else {
							// Used percent from total and free kB: total 4,000,000 and free
							// 1,000,000 give 3,000,000 * 100 / 4,000,000 = 75.
							memoryPercent = (int) ((memoryTotalKb - Utils.getMemoryFreeKb()) * 100 / memoryTotalKb);
						}
						
						broadcastHandler.sendEmptyMessage(5);
					}
					
					// Runs whether or not a measurement was taken, so the loop continues. This
					// message is already dequeued, so hasMessages(2) is false unless another check
					// is queued.
					scheduleMemoryCheck(false);
					dispatchAppStats();
					break;
				case 3:
					homeLauncherPackages = Utils.getHomeLauncherPackages(appContext);
					
					// A positive arg1 reposts the same message one second later with the same
					// arg1; the initialize path sends zero, so the list loads once.
					int timeout = msg.arg1;
					if (timeout > 0) {
						sendMessageDelayed(obtainMessage(3, timeout, 0), 1000);
					}
					
					break;
			}
		}

		/**
		 * Below Jelly Bean the keyguard counts as locked exactly when the screen is off. Later
		 * versions call isKeyguardLocked by reflection, and any failure leaves the previous value.
		 */
		private void updateKeyguardLocked() {
            boolean foreground = false;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				keyguardLocked = !screenOn ? true : foreground;
			} else {
				if (isKeyguardLockedMethod == null) {
					try {
						isKeyguardLockedMethod = KeyguardManager.class.getMethod("isKeyguardLocked");
					} catch (Exception ignored) {
					}
				}
				
				if (isKeyguardLockedMethod != null) {
					try {
						keyguardLocked = (Boolean) isKeyguardLockedMethod.invoke(keyguardManager);
					} catch (Exception ignored) {
					}
				}
			}
		}
		
		private void updateForegroundPackage() {
			if (packageProvider == null) {
				packageProvider = new ForegroundAppDetector(appContext);
			}
			
			// An empty result keeps the last known package, so a failed lookup does not count as a
			// change.
			String foreground = packageProvider.getForegroundPackage();
			if (TextUtils.isEmpty(foreground)) {
				foreground = currentPackage;
			}
			
			updateKeyguardLocked();
			
			// The flags are recomputed only when the package changes, but the state broadcast
			// below is sent on every poll.
			boolean needCallback = !TextUtils.isEmpty(foreground) && !foreground.equals(currentPackage);
			if (needCallback) {
				currentPackage = foreground;
				launcherForeground = homeLauncherPackages.contains(currentPackage);
				// True only when the foreground package is this fixed package name and it is not a
				// launcher.
				appForeground = (launcherForeground ? false : currentPackage.equals("pola.cam.video.android"));
			}
			
			// Posted to broadcastHandler, which reads these fields on the main thread; the next
			// poll is then scheduled.
			broadcastHandler.sendEmptyMessage(4);
			scheduleStateCheck(false);
		}
		
		private void requestLauncherPackages() {
			sendEmptyMessage(3);
		}
		
		private void requestStateBroadcast() {
			sendEmptyMessage(4);
		}
		
		/**
		 * Skipped when the screen is off or no status callback exists. Removing pending checks
		 * first leaves a single queued check, and the handler reschedules after it runs.
		 */
		public void requestMemoryCheck() {
			if (screenOn && statusCallbackCount > 0) {
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = 200;
				controlHandler.removeMessages(2);
				controlHandler.sendMessage(msg);
			}
		}
		
		/**
		 * immediate posts a scheduled check now; otherwise one is posted 30 seconds out unless a
		 * check is already queued. When polling is not wanted, pending checks are cancelled and
		 * any forced percent is discarded.
		 */
		private void scheduleMemoryCheck(boolean immediate) {
			if (screenOn && statusCallbackCount > 0) {
				if (immediate) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = 100;
					controlHandler.sendMessage(msg);
				} else if (!hasMessages(2)) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = 100;
					controlHandler.sendMessageDelayed(msg, 30000);
				}
			} else {
				controlHandler.removeMessages(2);
				forcedMemoryPercent = 0;
			}
		}
		
		/**
		 * immediate replaces any queued poll with one now; otherwise the next poll comes after
		 * minCallbackInterval. Example: callbacks asking for 500 and 2000 ms poll every 500 ms,
		 * and a non-positive interval stops the loop.
		 */
		private void scheduleStateCheck(boolean immediate) {
			if (screenOn && stateCallbackCount > 0) {
				if (immediate) {
					controlHandler.removeMessages(1);
					controlHandler.sendEmptyMessage(1);
				} else if (!hasMessages(1) && minCallbackInterval > 0) {
					controlHandler.sendEmptyMessageDelayed(1, minCallbackInterval);
				}
			}
		}
	}

    @Override
    public void onCreate() {
        super.onCreate();
        // Later registrations use this application context, and the matching unregister calls in
        // onDestroy must use the same one.
        appContext = this.getApplicationContext();
        isRunning = true;

        AppInit.init();

        keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        
        localeManager.register(localeListener);
        // The initial screen state is read directly, since screen broadcasts only report later
        // changes.
        screenOn = ((PowerManager) appContext.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        ScreenStateMonitor.register(this, new String[]{"android.intent.action.SCREEN_OFF", "android.intent.action.SCREEN_ON"}, this);
        
        memoryPercent = 0;
        forcedMemoryPercent = 0;
        memoryTotalKb = 0;
        
        // The lists and counts are created before the handlers whose messages use them.
        statusCallbacks = new RemoteCallbackList<>();
        statusCallbackCount = 0;
        stateCallbacks = new RemoteCallbackList<>();
        stateCallbackCount = 0;

        // controlBinder's methods post to both handlers, so the handlers are built before the
        // binder is handed to AidlManager below.
        HandlerThread thread = new HandlerThread("CoreService");
        thread.start();
        controlHandler = new ControlHandler(thread.getLooper());
        broadcastHandler = new BroadcastHandler(Looper.getMainLooper());

        notifier = new NotifyManager(appContext);

        commonReceiver = new CommonReceiver(this);
        commonReceiver.register(appContext);
        localCommonReceiver = new LocalCommonReceiver();
        localCommonReceiver.register(appContext);
        timeTickReceiver = new TimeTickReceiver();
        timeTickReceiver.register(appContext);
        WeatherLocalUtils.getInstance().requestWeatherNow();

        weatherBinderFactory = new WeatherBinderFactory();

        aidlManager = AidlManager.create(appContext, controlBinder);
        registerStatusReceiver();

        homeReceiver = new HomeReceiver();
        homeReceiver.register(appContext, new HomeReceiver.HomeListener() {
            @Override
            public void onHomeEvent(int event) {
                // Home event 1 tries to show the optimization card.
                if (event == 1) {
                    OptimizationCardHelper.tryShowCard(true);
                }
            }
        });

        checkAppLock();
        
        CallDisplayHelper.getInstance().registerCallLogObserver();
        CallDisplayHelper.getInstance().startListeningPhoneState();
        CallDisplayHelper.getInstance().registerOutgoingCallReceiver();

        initPayment();

        checkVipStatus(true);
    }

    /**
     * Creates the lock manager only when the policy is enabled; otherwise appLockManager stays
     * null. That skips the lock steps in refreshState and scanNewPhotos until a start command or
     * bind creates it.
     */
    private void checkAppLock() {
        boolean isEnabled = AppLockPolicy.isEnabled(appContext);
        if (isEnabled) {
            ensureAppLock();
            // Lock is enabled only when something is locked and the unlock overlay can be drawn.
            if (appLockManager.getLockedCount() > 0) {
                if (AppLockUtils.hasOverlayPermission(appContext)) {
                    appLockManager.enable();
                }
            }
        }
    }

    private void initPayment() {
        // Failures in purchase setup are swallowed, so they cannot stop service creation.
        try {
            PurchaseManager.getInstance().init(AppContextHolder.getContext());
        } catch (Exception ignored) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set only by the finish action, so stopping does not trigger the notifier refresh below.
        boolean finish = false;

        if (intent != null) {
            String action = intent.getAction();
            // Relays the same action over LocalBroadcastManager to in-process listeners, then
            // stops the service.
            if ("pola.cam.video.android.ACTION_FINISH".equals(action)) {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("pola.cam.video.android.ACTION_FINISH"));
                stopSelf();
                finish = true;
            } else if ("pola.cam.video.android.action.DAEMON".equals(action)) {
                daemonStarted = true;
                if (notifier != null) {
                    notifier.refresh();
                }
                NotifyManager2.setEnabled(appContext, false);
            } else if (AppLockActions.getInstance(appContext).enableAction.equals(action)) {
                ensureAppLock();
                appLockManager.enable();
            } else if (AppLockActions.getInstance(appContext).disableAction.equals(action)) {
                ensureAppLock();
                appLockManager.disable();
            } else if ("pola.cam.video.android.action.function.notification".equals(action)) {
                if (notifier != null) {
                    // -1 is passed when the extra is missing.
                    int flag = intent.getIntExtra("pola.cam.video.android.index.function.notification", -1);
                    notifier.showFunction(flag);
                }
            } else if ("pola.cam.video.android.action.update.notification".equals(action) && controlBinder != null) {
                boolean foreground = NotifyManager2.isUpdateNeeded();
                try {
                    controlBinder.setNotifyForeground(foreground);
                } catch (RemoteException ignored) {
                }
            }
        }

        // Any other start, including a null intent, refreshes the notifier once per service
        // instance.
        final boolean daemonNeeded = !daemonStarted && !finish;
        if (daemonNeeded && notifier != null) {
            notifier.refresh();
            daemonStarted = true;
        }

        // Not sticky: the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Picks a binder by bind action; an empty or unknown action returns null.
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (ActionConstants.BIND_ACTION.equals(action)) {
                    return aidlManager.getBinder();
                }
                if ("com.qihoo.mm.camera.service.INTERNAL_CONTROL".equals(action)) {
                    return controlBinder;
                }
                if ("com.qihoo.security.service.APPSTATS".equals(action)) {
                    // Created lazily under the service lock, which dispatchAppStats also takes
                    // from the control thread, so both see one instance.
                    synchronized (this) {
                        if (appStatsBinder == null) {
                            appStatsBinder = new AppStatsService(this);
                        }
                        return appStatsBinder;
                    }
                }
                if (AppLockActions.getInstance(appContext).bindAction.equals(action)) {
                    ensureAppLock();
                    return appLockManager.getBinder();
                }
                if ("com.example.android.action.WeatherService".equals(action)) {
                    return weatherBinderFactory.getBinder();
                }
            }
        }
        return null;
    }

    private void ensureAppLock() {
        if (appLockManager == null) {
            appLockManager = AppLockManager.getInstance(appContext);
        }
    }

    @Override
    public void handleScreenAction(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.SCREEN_ON".equals(action)) {
            screenOn = true;
            controlHandler.scheduleMemoryCheck(true);
            controlHandler.scheduleStateCheck(true);
        } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
            screenOn = false;
        }
    }

    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_examstatus_changed".equals(action)) {
            } else if ("action_temperatureunit_changed".equals(action)) {
            } else if ("action_update_main_notification".equals(action)) {
            }
        }

    }

    /**
     * Registered on the application context; unregisterStatusReceiver uses the same context and
     * clears the field, so a second call does nothing.
     */
    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_examstatus_changed");
        intentFilter.addAction("action_temperatureunit_changed");
        intentFilter.addAction("action_update_main_notification");
        statusReceiver = new StatusReceiver();
        appContext.registerReceiver(statusReceiver, intentFilter);
    }

    private void unregisterStatusReceiver() {
        if (statusReceiver != null) {
            appContext.unregisterReceiver(statusReceiver);

            statusReceiver = null;
        }
    }

    private StatusReceiver statusReceiver = null;

    @Override
    public void refreshState() {
        if (notifier != null && NotifyManager2.canShow(appContext)) {
            notifier.refresh();
        }
        if (appLockManager != null) {
            appLockManager.onScreenOff();
            checkLockTimeout();
        }
        NotifyCleaner.clearStale();
        NotifyCleaner.clearCache();
        NotifyCleaner.clearOld();
        NotifyCleaner.clearAll();
        checkVipStatus(false);
        startSyncThread();
    }

    /**
     * Requires network, an enabled policy and at least one locked app. Example: stored 1,000,000
     * ms and now 1,700,000 ms differ by 700,000, over the 600,000 ms limit, so a record is made
     * unless LockGuard reports locked.
     */
    private void checkLockTimeout() {
        if (LocaleChecker.isNetworkAvailable(appContext)) {

            if (AppLockPolicy.isEnabled(appContext) && appLockManager != null) {
                if (appLockManager.getLockedCount() > 0) {
                    long lockTime = LockTimeStore.getLastTime(appContext);
                    // abs makes a clock set back by more than ten minutes count as a timeout too.
                    boolean timeout = Math.abs(System.currentTimeMillis() - lockTime) > 10 * 60 * 1000;
                    if (timeout && !LockGuard.getInstance().isLocked()) {
                        LockRecorder.record();
                        LockTimeStore.setLastTime(appContext, System.currentTimeMillis());
                    }
                }
            }
        }
    }

    /**
     * Starts a new thread on each call while the network is up; SyncGate is checked on that
     * thread, not the caller's.
     */
    private void startSyncThread() {
        if (LocaleChecker.isNetworkAvailable(appContext)) {
            new Thread() {
                @Override
                public void run() {
                    if (SyncGate.canSync(appContext)) {
                        SyncTask.run();
                    }
                }
            }.start();
        }
    }

    /**
     * force refreshes unconditionally, as onCreate does. Otherwise, outside the window from
     * TimeWindowUtils, the refresh runs and the count restarts at 1; inside it, refreshes continue
     * until the count reaches 3, so there are at most three per window.
     */
    private void checkVipStatus(boolean force) {
        if (LocaleChecker.isNetworkAvailable(appContext)) {
            if (force) {
                VipUtil.refresh(null);
            } else {
                long lastTime = System.currentTimeMillis();
                String lastTimeKey = "last_vip_check_status_time";
                String lastCountKey = "last_vip_check_status_count";
                long checkedTime = SharedPrefs.getLong(appContext, lastTimeKey, 0);
                boolean ok = TimeWindowUtils.isWithinWindow(lastTime, checkedTime);
                if (!ok) {
                    VipUtil.refresh(null);
                    SharedPrefs.putLong(appContext, lastTimeKey, lastTime);
                    SharedPrefs.putInt(appContext, lastCountKey, 1);
                } else {
                    int lastCount = SharedPrefs.getInt(appContext, lastCountKey, 0);
                    if (lastCount < 3) {
                        lastCount++;

                        VipUtil.refresh(null);

                        // Each refresh inside the window also moves the stored time to now, so the
                        // next window test starts from the latest refresh.
                        SharedPrefs.putLong(appContext, lastTimeKey, lastTime);
                        SharedPrefs.putInt(appContext, lastCountKey, lastCount);
                    }
                }
            }
        }
    }

    /**
     * Copies the reference under the service lock and calls requestRefresh outside it, so the call
     * does not hold the lock onBind uses. Runs on the control thread after every memory check.
     */
    private final void dispatchAppStats() {
        AppStatsService binder = null;
        synchronized (this) {
            if (appStatsBinder != null) {
                binder = appStatsBinder;
            }
        }
        if (binder != null) {
            binder.requestRefresh();
        }
    }

    @Override
    public void scanNewPhotos() {
        if (appLockManager != null) {
            appLockManager.refreshLocks();
        }
        // Scans at most once per 24 hours (86,400,000 ms) from the stored time. A stored 0 makes
        // the first call scan, and abs also triggers the scan after the clock moves back a day or
        // more.
        long lastScan = SharedPrefs.getLong(appContext, "last_scan_new_photo_time", 0);
        long now = System.currentTimeMillis();
        long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
        boolean needScan = Math.abs(now - lastScan) >= MILLIS_PER_DAY;
        if (needScan) {
            NewPhotoCard.scanLocalPhotos(now, lastScan);
        }
    }

    @Override
    public void onPushSync() {
        requestPushAdv();
    }

    private void requestPushAdv() {
        // Push ads start only while this preference is false, which is also its default.
        boolean isShowSdk = SharedPrefs.getBoolean(appContext,
                "key_settings_smart_lock_if_show", false);
        if (!isShowSdk) {
            PushAdvManager.getInstance().startPushAdv();
        }
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate set up; kill drops all remaining callbacks, and quitting the
        // looper ends the control thread and discards its pending checks.
        super.onDestroy();
        isRunning = false;
        if (notifier != null) {
            notifier.release();
        }

        if (aidlManager != null) {
            aidlManager.release();
        }

        if (commonReceiver != null) {
            commonReceiver.unregister(appContext);
        }

        if (localCommonReceiver != null) {
            localCommonReceiver.unregister(appContext);
        }

        if (homeReceiver != null) {
            homeReceiver.unregister();
        }

        if (timeTickReceiver != null) {
            timeTickReceiver.unregister(appContext);
        }
        WeatherLocalUtils.getInstance().release();
        localeManager.unregister(localeListener);
        statusCallbacks.kill();
        stateCallbacks.kill();
        unregisterStatusReceiver();
        controlHandler.getLooper().quit();
        CallDisplayHelper.getInstance().release();
    }
}
