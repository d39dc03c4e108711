/*
 * Shows a full-screen lock window over another app and takes it down once the user enters the
 * right pattern or PIN. onStartCommand handles show and hide actions while holding a shared static
 * lock. showLockView adds the window, and showUnlockContent fills it with the top bar, lock views
 * and ad pager, then wires pattern and PIN input into verifyInput. The state field stops a second
 * show while one is SHOWN, and reports requests as ignored once stopping has begun. A correct
 * entry tells the lock manager and then either stops the service or, for a quick repeat unlock of
 * the same package, offers a relock-delay dialog; phone state changes and ad clicks also dismiss
 * the lock.
 */
package com.qihoo.mm.camera.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.os.AsyncTask;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.dialog.AppListDialog;
import com.qihoo.mm.camera.applock.dialog.QuestionDialog;
import com.qihoo.mm.camera.applock.dialog.ValidationDialog;
import com.qihoo.mm.camera.applock.helper.AppLockAdvHelper;
import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.mm.camera.applock.helper.AppLockPrefs;
import com.qihoo.mm.camera.applock.helper.LockStateHelper;
import com.qihoo.mm.camera.applock.helper.SafeDialogs;
import com.qihoo.mm.camera.applock.helper.ShowTypePrefs;
import com.qihoo.mm.camera.applock.helper.WindowParamsHelper;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo.mm.camera.applock.ui.AppLockPasswordActivity;
import com.qihoo.mm.camera.applock.view.ScrollViewPager;
import com.qihoo.mm.camera.applock.view.number.ApplockNumberLockView;
import com.qihoo.mm.camera.applock.view.pattern.LockPatternView;
import com.qihoo.mm.camera.applock.view.pattern.PatternConverter;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.v7.MaterialMenuView;
import com.qihoo.security.library.applock.manager.AppLockActions;
import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo.security.library.applock.util.AppLockUtil;
import com.qihoo.security.library.applock.util.AppTypeUtils;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.ClickGuard;

import java.util.List;

@SuppressLint("NewApi")
public class PrivacyService extends Service implements OnClickListener, OnKeyListener {

	private static final String TAG = PrivacyService.class.getSimpleName();
	/**
	 * Lifecycle flag read by onStartCommand and the relock dialog buttons: SHOWN after
	 * showLockView, HIDDEN while only the relock dialog is up, STOPING once stopSelf has been
	 * requested, STOPED in onDestroy.
	 */
	private ServiceState state = ServiceState.HIDDEN;

	private View rootView = null;
	private View contentLayout;
	private RelativeLayout lockContainer;
	private ScrollViewPager viewPager;
	private TextView titleView;
	private TextView tipsView;
	private ImageView appIconView;
	private ImageView moreButton;
	private View topNoAdLayout;
	private PopupWindow morePopup;
	private LockPatternView patternView;
	private ApplockNumberLockView numberLockView;
	private Context context;
	private WindowManager windowManager;
	private LayoutInflater inflater;
	private AdPagerAdapter adPagerAdapter;
	private WindowManager.LayoutParams windowParams;
	private View statusBarBg;
	private PhoneStateReceiver phoneStateReceiver;
	/**
	 * Created while the service is constructed on the main thread, so every runnable posted here
	 * runs on the UI thread that owns the lock window.
	 */
	private final Handler handler = new Handler();
	private Animation rotateAnimation;
	private Animation shakeAnimation = null;
	/**
	 * Static, together with lastUnlockTime, so the values outlive the service instance; every
	 * dismissal stops the service, and isWithinRelockWindow needs the previous unlock from an
	 * earlier instance.
	 */
	private static String lastPackageName = "";
	private long startTime;
	/**
	 * Static monitor shared by the show and hide paths in onStartCommand and by delayHideRunnable,
	 * so a show and a hide never interleave.
	 */
	private static Object lock = new Object();
	private Animation popupInAnimation = null;
	private Animation popupOutAnimation = null;
	private final LocaleManager localeManager = LocaleManager.getInstance();
	private AppListDialog delayRelockDialog;
	private AppLockManager lockManager;
	private static long lastUnlockTime;
	private QuestionDialog resetPasswordDialog;
	private ValidationDialog forgotPasswordDialog;
	private Intent lastIntent;
	private String packageName;
	private int failCount;
	private ImageView guideView;
	private TranslateAnimation guideAnimation;
	/**
	 * Hides the lock while holding the shared monitor; a show request removes any pending post of
	 * this runnable so a queued hide cannot tear down a lock that was just shown.
	 */
	private final Runnable delayHideRunnable = new Runnable() {

		@Override
		public void run() {
			synchronized (lock) {
				System.currentTimeMillis();
				dismissLock();
			}
		}
	};
	/**
	 * Acts only when the pager sits on page 1: it shows the swipe guide unless the preference says
	 * the guide was already shown, then resets the pager's scroll state and re-enables page
	 * changes; a touch on the pager cancels it.
	 */
	private final Runnable guideRunnable = new Runnable() {

		@Override
		public void run() {
			if (viewPager != null && viewPager.getCurrentItem() == 1) {
				if (SharedPrefs.getBoolean(context, "key_applock_guide_had_show", false)) {
					setGuideVisible(false);
				} else {
					setGuideVisible(true);
				}
				viewPager.resetScrollState();
				viewPager.setIsReadyPageChange(true);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		startTime = System.currentTimeMillis();
		init();
	}

	/**
	 * Only a portrait change with an ad adapter present reapplies the page margin; other
	 * orientation changes leave the pager as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int orientation = newConfig.orientation;
		if (adPagerAdapter != null && orientation == Configuration.ORIENTATION_PORTRAIT) {
			updatePageMargin();
		}
	}

	/**
	 * Runs once per service instance; the phone-state receiver registered here is unregistered in
	 * onDestroy, and the animations are loaded once and reused for every show.
	 */
	private void init() {
		context = getApplicationContext();
		lockManager = AppLockManager.getInstance();
		phoneStateReceiver = new PhoneStateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(phoneStateReceiver, intentFilter);
		shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.applock_shake);
		popupInAnimation = AnimationUtils.loadAnimation(context, R.anim.applock_popup_scale_in);
		// fillAfter keeps the window at the end frame of the scale-in instead of snapping back to
		// the start.
		popupInAnimation.setFillAfter(true);
		popupOutAnimation = AnimationUtils.loadAnimation(context, R.anim.applock_popup_fade_out);
		popupOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismissLock();
			}
		});
	}

	/**
	 * Always returns START_NOT_STICKY, so the system does not recreate the service on its own
	 * after killing it; only explicit show or hide intents drive it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (AppLockActions.getInstance(context).actionShowLock.equals(intent.getAction())) {
				synchronized (lock) {
					handler.removeCallbacks(delayHideRunnable);
					System.currentTimeMillis();
					// stopSelf does not destroy the service at once, so show requests can still
					// arrive during stopping; these are handed back to the lock manager as ignored
					// rather than shown, and any error from that report is swallowed.
					if (state == ServiceState.STOPING) {
						try {
							lockManager.onLockRequestIgnored(intent.getStringExtra(AppLockActions.EXTRA_PACKAGE_NAME));
						} catch (Exception e) {
						}
						return START_NOT_STICKY;
					}
					if (state == ServiceState.SHOWN) {
						// repeat call
						return START_NOT_STICKY;
					}
					// The package name is read from the intent before showLockView, because
					// updateLayoutParams and the app-info views depend on it.
					clearAdCache();
					lastIntent = intent;
					packageName = lastIntent.getStringExtra(AppLockActions.EXTRA_PACKAGE_NAME);
					showLockView();
					// The last stats argument is 0 when a network is available and 1 when it is
					// not; the lock type is sent as a string.
					StatsReporter.report(33038, packageName, AppLockSettings.getLockType(context) + "",
							LocaleChecker.isNetworkAvailable(context) ? String.valueOf(0) : String.valueOf(1));
				}
			} else if (AppLockActions.getInstance(context).actionHideLock.equals(intent.getAction())) {
				synchronized (lock) {
					System.currentTimeMillis();
					dismissLock();
				}
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Only asks AppLockAdvHelper to request a new ad group; this method removes nothing itself.
	 */
	private void clearAdCache() {
		AppLockAdvHelper.requestAdvGroup();
	}

	/**
	 * Started-only service; binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Any earlier window is removed at once so that only one lock window exists. createLockView
	 * must run before addView because it sets windowManager, which is still null on the very first
	 * show. When the stored lock type is 0, the password activity is also opened in TEXT_RESET
	 * mode.
	 */
	private void showLockView() {
		if (rootView != null) {
			windowManager.removeViewImmediate(rootView);
		}
		updateLayoutParams();
		rootView = createLockView();
		windowManager.addView(rootView, windowParams);
		showUnlockContent();
		state = ServiceState.SHOWN;
		if (AppLockSettings.getLockType(context) == 0) {
			AppLockNavigator.startInstancePasswordActivity(context, AppLockPasswordActivity.PasscodeType.TEXT_RESET, "", true,
					true, true);
		}
	}

	/**
	 * Errors are swallowed, so removing a view that was never added or was already removed does
	 * not crash the dismiss path.
	 */
	private void removeLockView() {
		try {
			windowManager.removeView(rootView);
		} catch (Exception e) {
		}
	}

	/**
	 * Besides inflating the root, this sets the windowManager and inflater fields that later
	 * methods depend on. The root is made focusable so that it receives the key events handled in
	 * onKey.
	 */
	@SuppressLint("InflateParams")
	private View createLockView() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		inflater = LayoutInflater.from(this);
		rootView = inflater.inflate(R.layout.applock_applock_group, null);
		lockContainer = (RelativeLayout) rootView.findViewById(R.id.lock_container);
		statusBarBg = rootView.findViewById(R.id.status_bar_bg);
		rootView.setOnKeyListener(this);
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);
		return rootView;
	}

	/**
	 * Replaces the menu button with an icon slot, shows the app's own icon and label, and binds
	 * the more button to the popup anchored on the content layout. Any failure is swallowed, which
	 * leaves the remaining fields unset.
	 */
	private void initTopBar(final View rootView) {
		try {
			MaterialMenuView menuview = (MaterialMenuView) rootView.findViewById(R.id.home_meun);
			appIconView = (ImageView) rootView.findViewById(R.id.home_meun_custom);
			appIconView.setVisibility(View.VISIBLE);
			menuview.setVisibility(View.INVISIBLE);
			titleView = (TextView) rootView.findViewById(R.id.home_title);
			moreButton = (ImageView) rootView.findViewById(R.id.more);
			contentLayout = rootView.findViewById(R.id.applock_content_layout);
			loadAppIcon(true);
			moreButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showMorePopup(contentLayout);
				}
			});
		} catch (Exception e) {
		}

	}

	/**
	 * Builds the popup once and reuses it for every later show; only the pattern label is
	 * refreshed each time. Each item ignores rapid repeat taps and closes the popup before acting.
	 * The popup is placed top-right, 10 dp above the anchor's window y; if that throws, it drops
	 * down under the anchor, shifted up by the same 10 dp.
	 */
	private void showMorePopup(final View upAchorView) {
		if (morePopup == null) {
			View contentView = View.inflate(context, R.layout.applock_unlock_more_popup, null);
			morePopup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			final TextView patternMenu = (TextView) contentView.findViewById(R.id.pattern_settting);
			patternMenu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ClickGuard.isFastClick()) {
						return;
					}
					if (morePopup != null) {
						morePopup.dismiss();
					}
					// Stores the inverse of the current hidden-track flag. Passing the old value
					// to updatePatternMenuText equals passing the negation of the new one, which
					// matches the call made when the popup is reopened.
					boolean patternShow = AppLockPrefs.isPatternHiddenTrack(context);
					AppLockPrefs.setPatternHiddenTrack(context, !patternShow);
					updatePatternMenuText(patternShow, patternMenu);
					updatePatternHidden();
				}
			});

			contentView.findViewById(R.id.applock_forget_password).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ClickGuard.isFastClick()) {
						return;
					}
					if (morePopup != null) {
						morePopup.dismiss();
					}
					String questionString = AppLockSettings.getQuestion(context);
					// Without a security question the stored e-mail is asked for; otherwise the user
					// answers the question.
					if (TextUtils.isEmpty(questionString)) {
						showForgotDialog(questionString);
					} else {
						showResetDialog();
					}
				}
			});

			contentView.findViewById(R.id.applock_cancel_app_lock_tx).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ClickGuard.isFastClick()) {
						return;
					}
					if (morePopup != null) {
						morePopup.dismiss();
					}
					// Opens the password activity in UNLOCK mode for the package currently locked.
					AppLockNavigator.startInstancePasswordActivity(context, AppLockPasswordActivity.PasscodeType.UNLOCK,
							packageName, false, false, true);
				}
			});

			contentView.findViewById(R.id.applock_lock_setting_tx).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ClickGuard.isFastClick()) {
						return;
					}
					if (morePopup != null) {
						morePopup.dismiss();
					}
					AppLockNavigator.startInstancePasswordActivity(context, AppLockPasswordActivity.PasscodeType.SETTING, "",
							false, false, true);
				}
			});
			// Runs only when the popup is first built: it hides any soft keyboard bound to the
			// lock window, and ignores errors.
			try {
				@SuppressWarnings("static-access")
				InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(rootView.getWindowToken(), 2);
			} catch (Exception e) {
			}
		}
		TextView patternMenu = (TextView) morePopup.getContentView().findViewById(R.id.pattern_settting);
		updatePatternMenuText(!AppLockPrefs.isPatternHiddenTrack(context), patternMenu);
		// A background drawable is set together with outside-touchable, which PopupWindow needs so
		// that a touch outside the popup closes it.
		morePopup.setFocusable(true);
		morePopup.setOutsideTouchable(true);
		morePopup.setBackgroundDrawable(new BitmapDrawable());
		try {
			int[] location = new int[2];
			upAchorView.getLocationInWindow(location);
			morePopup.showAtLocation(upAchorView, Gravity.RIGHT | Gravity.TOP, 0,
					location[1] - ScreenUtil.dpToPx(context, 10.0F));
		} catch (Exception e) {
			morePopup.showAsDropDown(upAchorView, 0, -ScreenUtil.dpToPx(context, 10.0F));
		}
	}

	/**
	 * true selects the show-track label and false the hidden-track label.
	 */
	private void updatePatternMenuText(boolean patternShow, TextView patternMenu) {
		if (patternShow) {
			patternMenu.setText(R.string.applock_pattern_show_track);
		} else {
			patternMenu.setText(R.string.applock_pattern_hidden_track);
		}
	}

	/**
	 * Requires patternView to be bound already; it is called from bindLockViews after the lookup
	 * and again from the popup toggle.
	 */
	private void updatePatternHidden() {
		patternView.setHidePathAndArrow(AppLockPrefs.isPatternHiddenTrack(context));
	}

	/**
	 * Rereads the package name from the last intent and builds fresh window parameters each show,
	 * fixing the orientation to ignore the sensor; it always returns true.
	 */
	@TargetApi(11)
	private boolean updateLayoutParams() {
		if (lastIntent != null) {
			packageName = lastIntent.getStringExtra(AppLockActions.EXTRA_PACKAGE_NAME);
		}
		windowParams = WindowParamsHelper.createLayoutParams(context);
		windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
		return true;
	}

	/**
	 * Every full dismissal removes the window and also stops the service, so a later show starts a
	 * new instance with fresh views.
	 */
	private void dismissLock() {
		removeLockView();
		stopLockService();
	}

	private void stopLockService() {
		// The state is set before stopSelf so that show requests arriving before onDestroy hit the
		// STOPING branch in onStartCommand.
		state = ServiceState.STOPING;
		stopSelf();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Plays the scale-in on the whole lock window; the rotation is built only once, turning from
	 * 30 degrees to 0 about the view centre over 500 ms and keeping its end state.
	 */
	private void startLockAnimation() {
		rootView.startAnimation(popupInAnimation);
		if (rotateAnimation == null) {
			rotateAnimation = new RotateAnimation(30, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setDuration(500);
		}
	}

	/**
	 * The order matters: initTopBar and bindLockViews set the fields that setupAdPager uses.
	 * setupAdPager, through updateAppInfoViews, sets tipsView, which setUnlockType needs for its
	 * tip text to appear. Always returns true.
	 */
	private boolean showUnlockContent() {
		lockContainer.removeAllViews();
		final View contentView = inflater.inflate(R.layout.applock_result_unlock_content, lockContainer, true);
		initTopBar(contentView);
		bindLockViews(contentView);
		setupAdPager();
		setUnlockType(AppLockSettings.getLockType(context));
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Unregisters itself at once so the status bar and resize fix runs on the first
				// layout pass only.
				contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
				// When the helper says the window needs it, the content is pushed down by the
				// status bar height and a background strip of that height is shown; otherwise the
				// strip is hidden.
				if (WindowParamsHelper.needsStatusBarPadding(context, windowParams)) {
					int statusbarHeight = ScreenUtil.getStatusBarHeight(context);
					params.topMargin = statusbarHeight;
					statusBarBg.getLayoutParams().height = statusbarHeight;
					statusBarBg.setVisibility(View.VISIBLE);
				} else {
					statusBarBg.setVisibility(View.GONE);
				}
				// an empty window gets other flags so that it is laid out again
				if (rootView.getHeight() == 0 || rootView.getWidth() == 0) {
					windowParams.flags = WindowParamsHelper.getFlags(false);
					try {
						windowManager.updateViewLayout(rootView, windowParams);
					} catch (Exception e) {
					}
				}
			}
		});
		startLockAnimation();
		return true;
	}

	/**
	 * Pattern views are looked up under the given content root, and the PIN, pager and guide views
	 * under lockContainer; the content is inflated into lockContainer, so both lookups reach the
	 * same tree.
	 */
	private void bindLockViews(View rootView) {
		topNoAdLayout = rootView.findViewById(R.id.top_no_ad_layout);
		patternView = (LockPatternView) rootView.findViewById(R.id.pattern_lock_view);
		updatePatternHidden();
		patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				// A finished pattern is serialized to a string and checked in swipe mode; a
				// finished PIN is checked in number mode.
				verifyInput(PatternConverter.serializePattern(pattern), true);
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

			}
		});
		numberLockView = (ApplockNumberLockView) lockContainer.findViewById(R.id.number_lock_view);
		numberLockView.setOnPinNumberListener(new ApplockNumberLockView.PinNumberListener() {
			@Override
			public void onPinStarted() {

			}

			@Override
			public void onPinComplete(String pinNumber) {
				verifyInput(pinNumber, false);
			}

			@Override
			public void onPinChanged(String pinNumber) {

			}
		});
		viewPager = (ScrollViewPager) lockContainer.findViewById(R.id.viewpager);
		guideView = (ImageView) lockContainer.findViewById(R.id.show_guide);
	}

	/**
	 * On a match, the failure count and tip are reset, the lock manager is told the package is
	 * unlocked, and new ads are requested. The service then either offers the relock dialog or
	 * shows the delay toast and dismisses. On a mismatch, the tip names the input kind, the tip
	 * shakes, the pattern view vibrates for 300 ms, both inputs are cleared, and the failure
	 * counter may open the help popup.
	 */
	private void verifyInput(String pattern, boolean swipeMode) {
		if (checkPassword(pattern, swipeMode)) {
			StatsReporter.report(33039, AppLockSettings.getLockType(context));
			failCount = 0;
			setTipText("");
			lockManager.onAppUnlocked(packageName);
			clearAdCache();
			if (LockStateHelper.shouldCheckFrequentUnlock(context)) {
				if (isWithinRelockWindow()) {
					removeLockView();
					// rootView is cleared so the next showLockView does not try to remove a window
					// already gone, and the state is set to HIDDEN so a new show request is
					// accepted while the dialog is up; the dialog buttons stop the service later.
					rootView = null;
					state = ServiceState.HIDDEN;
					showRelockTimeDialog();
				} else {
					showDelayTip();
					dismissLock();
				}
			} else {
				showDelayTip();
				dismissLock();
			}
		} else {
			failCount++;
			setTipText(swipeMode ? LocaleManager.getInstance().getString(R.string.applock_draw_passwd_not_match)
					: LocaleManager.getInstance().getString(R.string.applock_pin_not_match));
			shakeTip();
			patternView.vibrate(300);
			patternView.resetPattern();
			numberLockView.clearPin();
			onWrongAttempt();
		}
	}

	/**
	 * A stored resume time of 0 is treated as relock at once. In work mode 0, a toast appears only
	 * for a nonzero delay. In any other mode, a zero delay shows the immediate screen-lock toast
	 * and a nonzero delay shows the delay toast.
	 */
	private void showDelayTip() {
		int workMode = AppLockUtil.getWorkMode(context);
		long resumeTime = SharedPrefs.getLong(context, "app_lock_resume_time", 0L);
		boolean holdon = resumeTime == 0;
		if (workMode == 0) {
			if (!holdon) {
				String delayText = getDelayText(resumeTime);
				String delayTip = localeManager.getString(R.string.applock_delay_time_closing_app,
						new Object[]{delayText});
				ToastHelper.getInstance().show(delayTip);
			}
		} else {
			if (holdon) {
				ToastHelper.getInstance().show(R.string.applock_delay_immediately_srceen_lock);
			} else {
				String delayText = getDelayText(resumeTime);
				String delayTip = localeManager.getString(R.string.applock_delay_time_srceen_lock,
						new Object[]{delayText});
				ToastHelper.getInstance().show(delayTip);
			}
		}

	}

	/**
	 * Finds resumeTime among the integer delay values and returns the label at the same index; for
	 * example, a match at value index 2 returns label 2. An unmatched time falls back to label 0,
	 * so both arrays must stay the same length and order.
	 */
	private String getDelayText(long resumeTime) {
		int[] times = context.getResources().getIntArray(R.array.applock_delay_relock_time_value);
		int defultIndex = 0;
		for (int i = 0; i < times.length; i++) {
			if (resumeTime == times[i]) {
				defultIndex = i;
				break;
			}
		}
		String[] items = this.context.getResources().getStringArray(R.array.applock_delay_relock_time);
		return items[defultIndex];
	}

	/**
	 * Checked only when the frequent-unlock flag is not yet set and the tip is enabled. It is true
	 * when the same package was last unlocked more than 0 and less than 20000 ms ago: a repeat
	 * after 12 s counts, one after 25 s or of another package does not. Each evaluation in that
	 * branch records the current unlock.
	 */
	private boolean isWithinRelockWindow() {
		boolean in = false;
		if (!AppLockPrefs.isFrequentlyUnlock(context) && AppLockPrefs.isFrequentUnlockTipEnabled(context)) {
			long timeWindow = System.currentTimeMillis() - lastUnlockTime;
			if (timeWindow > 0 && timeWindow < 20000 && packageName.equals(lastPackageName)) {
				in = true;
			}
			recordUnlockTime();
		}
		return in;
	}

	/**
	 * Writes the static pair read by the next isWithinRelockWindow call, including calls made from
	 * a later service instance.
	 */
	private void recordUnlockTime() {
		lastUnlockTime = System.currentTimeMillis();
		lastPackageName = packageName;
	}

	/**
	 * Opens the help popup on the third wrong entry in a row and resets the counter: failures 1
	 * and 2 do nothing, failure 3 shows the popup, and counting restarts from 0.
	 */
	private void onWrongAttempt() {
		if (failCount > 2) {
			failCount = 0;
			showMorePopup(contentLayout);
		}
	}

	/**
	 * A margin of minus 30 dp with clipToPadding off draws neighbouring pages 30 dp closer, so
	 * parts of them show beside the current page.
	 */
	private void updatePageMargin() {
		if (viewPager != null) {
			viewPager.setClipToPadding(false);
			viewPager.setPageMargin(ScreenUtil.dpToPx(context, -30.0F));
		}
	}

	/**
	 * With no ads, the pager is made INVISIBLE, which keeps its space, and only the top app-info
	 * block shows. With ads, the adapter is attached; an ad click dismisses the lock, and a touch
	 * on the pager cancels guideRunnable. Show type 2 scrolls to page 1 after 500 ms if the pager
	 * is still on page 0; type 1 jumps to page 1 with no guide; any other type plays the guide
	 * once.
	 */
	private void setupAdPager() {
		final List<AdvData> list = AppLockAdvHelper.getAdvList();
		if (list == null || list.isEmpty()) {
			viewPager.setVisibility(View.INVISIBLE);
			topNoAdLayout.setVisibility(View.VISIBLE);
			updateAppInfoViews();
		} else {
			topNoAdLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			updatePageMargin();
			updateAppInfoViews();
			adPagerAdapter = new AdPagerAdapter(context, list);
			viewPager.setAdapter(adPagerAdapter);
			adPagerAdapter.setOnAdClickListener(new AdPagerAdapter.OnAdClickListener() {

				@Override
				public void onAdClicked() {
					dismissLock();
				}
			});
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					if (adPagerAdapter != null) {
						// Item type 0 shows the top app-info block and the default icon. Any other
						// type hides that block, loads the locked app's icon and name into the top
						// bar, hides the guide and records it as shown.
						int itemType = adPagerAdapter.getItemType(position);
						if (itemType == 0) {
							topNoAdLayout.setVisibility(View.VISIBLE);
						} else {
							topNoAdLayout.setVisibility(View.INVISIBLE);
						}
						loadAppIcon(itemType == 0);
						if (itemType != 0) {
							setGuideVisible(false);
							SharedPrefs.putBoolean(context, "key_applock_guide_had_show", true);
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			viewPager.setOnTouchEventListener(new ScrollViewPager.OnTouchEventListener() {

				@Override
				public void onTouchEvent() {
					handler.removeCallbacks(guideRunnable);
				}
			});
			int type = ShowTypePrefs.getShowType();
			if (type == 2) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (viewPager.getCurrentItem() == 0) {
							viewPager.setCurrentItem(1, true);
						}
					}
				}, 500);
			} else if (type == 1) {
				setGuideVisible(false);
				viewPager.setCurrentItemReady(1);
			} else {
				if (SharedPrefs.getBoolean(context, "key_applock_guide_had_show", false)) {
					setGuideVisible(false); // 已经显示过则不再显示
				} else {
					setGuideVisible(true);

				}
			}
		}
	}

	/**
	 * The guide slides from +15 dp to -15 dp, taking 1 s per run; repeatCount 2 gives three runs,
	 * about 3 s, and then the view is hidden. The animation is built once and reused.
	 */
	private void setGuideVisible(boolean show) {
		if (show) {
			guideView.setVisibility(View.VISIBLE);
			if (guideAnimation == null) {
				guideAnimation = new TranslateAnimation(ScreenUtil.dpToPx(context, 15.0F),
						ScreenUtil.dpToPx(context, -15.0F), 0, 0);
				guideAnimation.setRepeatCount(2);
				guideAnimation.setDuration(1000);
				guideAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						guideView.setVisibility(View.GONE);
					}
				});
			}
			guideView.startAnimation(guideAnimation);
		} else {
			guideView.setVisibility(View.GONE);
			guideView.clearAnimation();
		}
	}

	/**
	 * With defaultIcon true, the top bar gets this app's icon and label at once. Otherwise the
	 * locked package's info is looked up on a background thread and applied on the UI thread, and
	 * a null result leaves the bar unchanged. onPostExecute already runs on the UI thread, so the
	 * handler post only defers the update to a later pass.
	 */
	private void loadAppIcon(boolean defaultIcon) {
		if (!defaultIcon) {
			new AsyncTask<Void, Void, ApplicationInfo>() {
				@Override
				protected ApplicationInfo doInBackground(Void... params) {
					ApplicationInfo info = AppTypeUtils.getApplicationInfo(packageName, context);
					return info;
				}

				@Override
				protected void onPostExecute(final ApplicationInfo info) {
					super.onPostExecute(info);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (info != null) {
								try {
									String appName = info.loadLabel(getPackageManager()).toString();
									Drawable iconDrawable = info.loadIcon(getPackageManager());
									if (appIconView != null && iconDrawable != null) {
										appIconView.setImageDrawable(iconDrawable);
									}
									if (titleView != null && !TextUtils.isEmpty(appName)) {
										titleView.setText(appName);
									}
								} catch (Exception e) {
								}
							}
						}
					});

				}
			}.execute();
		} else {
			appIconView.setImageResource(R.mipmap.app_icon);
			titleView.setText(R.string.service_label);
		}
	}

	/**
	 * Does a synchronous lookup for the app-info block under lockContainer; the local titleView
	 * shadows the field and refers to a different view. Assigning tipsView here is what makes
	 * setTipText and shakeTip take effect; before that they do nothing.
	 */
	private void updateAppInfoViews() {

		ApplicationInfo info = AppTypeUtils.getApplicationInfo(packageName, context);
		TextView titleView = (TextView) lockContainer.findViewById(R.id.title);
		TextView tipsView = (TextView) lockContainer.findViewById(R.id.tips);
		ImageView iconView = (ImageView) lockContainer.findViewById(R.id.icon_imgview);
		this.tipsView = tipsView;

		if (info != null) {
			try {
				String appName = info.loadLabel(getPackageManager()).toString();
				Drawable iconDrawable = info.loadIcon(getPackageManager());
				if (iconDrawable != null) {
					iconView.setImageDrawable(iconDrawable);
				}
				if (!TextUtils.isEmpty(appName)) {
					titleView.setText(appName);
				}
			} catch (Exception e) {
			}
		}


	}

	/**
	 * Sends swipe input to pattern verification and all other input to PIN verification.
	 */
	private boolean checkPassword(String password, boolean fromSwipe) {
		if (fromSwipe) {
			return AppLockSettings.verifyPattern(context, password);
		} else {
			return AppLockSettings.verifyPin(context, password);
		}
	}

	/**
	 * Lock type 1 shows the pattern view; every other value falls through to the PIN view.
	 */
	private void setUnlockType(int type) {
		if (type == 1) {
			setTipText(R.string.applock_draw_unlock_pattern);
			patternView.setVisibility(View.VISIBLE);
			numberLockView.setVisibility(View.GONE);
		} else {
			setTipText(R.string.applock_enter_unlock_pin);
			patternView.setVisibility(View.GONE);
			numberLockView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tip updates made before updateAppInfoViews has set tipsView are silently dropped.
	 */
	private void setTipText(int resId) {
		if (tipsView != null) {
			tipsView.setText(resId);
		}
	}

	private void setTipText(String text) {
		if (tipsView != null) {
			tipsView.setText(text);
		}
	}

	private void shakeTip() {
		if (tipsView != null) {
			tipsView.startAnimation(shakeAnimation);
		}
	}

	/**
	 * Back events are consumed on both down and up but handled only on up, so each press acts
	 * once. Every other key is passed on.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean processed = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_UP) {
					dismissOnBack();
				}
				break;
			default:
				processed = false;
				break;
		}
		return processed;
	}

	/**
	 * Only sends the user to the home screen; the lock window is not removed here.
	 */
	private void dismissOnBack() {
		AppTypeUtils.goHome(context);
	}

	/**
	 * Unregisters the receiver, closes any open dialogs and releases the ad adapter; the STOPED
	 * state marks the instance as finished.
	 */
	@Override
	public void onDestroy() {
		state = ServiceState.STOPED;
		super.onDestroy();
		if (phoneStateReceiver != null) {
			unregisterReceiver(phoneStateReceiver);
		}
		if (delayRelockDialog != null) {
			SafeDialogs.dismissDialogSafely(delayRelockDialog);
		}
		if (forgotPasswordDialog != null) {
			SafeDialogs.dismissDialogSafely(forgotPasswordDialog);

		}
		if (resetPasswordDialog != null) {
			SafeDialogs.dismissDialogSafely(resetPasswordDialog);
		}
		if (adPagerAdapter != null) {
			adPagerAdapter.destroy();
		}
	}

	/**
	 * The window type is set before the dialog is shown so that it can appear from a service
	 * context over other apps. A successful check opens the password activity in RESET_NO_QUESTION
	 * mode, and the dialog closes whatever the result.
	 */
	private void showForgotDialog(String question) {
		forgotPasswordDialog = new ValidationDialog(context);
		forgotPasswordDialog.setListener(new ValidationDialog.ValidationListener() {

			@Override
			public void onResult(boolean verifySuccess) {
				if (verifySuccess) {
					AppLockNavigator.startInstancePasswordActivity(context,
							AppLockPasswordActivity.PasscodeType.RESET_NO_QUESTION, "", true, false, true);
					ToastHelper.getInstance().show(R.string.applock_forgot_passcode_reulst_sucess);
				} else {
					ToastHelper.getInstance().show(R.string.applock_forgot_passcode_reulst_fail);
				}
				forgotPasswordDialog.dismiss();

			}
		});

		forgotPasswordDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		SafeDialogs.showDialogSafely(forgotPasswordDialog);
	}

	/**
	 * Answers the stored security question and follows the same success and failure handling as
	 * showForgotDialog; cancelling does nothing extra.
	 */
	private void showResetDialog() {
		resetPasswordDialog = new QuestionDialog(context);
		resetPasswordDialog.setListener(new QuestionDialog.QuestionListener() {

			@Override
			public void onResult(boolean validationSuccess) {
				if (validationSuccess) {
					AppLockNavigator.startInstancePasswordActivity(context,
							AppLockPasswordActivity.PasscodeType.RESET_NO_QUESTION, "", true, false, true);
					ToastHelper.getInstance().show(R.string.applock_forgot_passcode_reulst_sucess);
				} else {
					ToastHelper.getInstance().show(R.string.applock_forgot_passcode_reulst_fail);
				}
				resetPasswordDialog.dismiss();
			}

			@Override
			public void onCancel() {

			}
		});
		resetPasswordDialog.getWindow().setType(WindowParamsHelper.getWindowType(context));
		SafeDialogs.showDialogSafely(resetPasswordDialog);
	}

	/**
	 * Sets the frequent-unlock flag, then preselects the list item whose value matches the current
	 * relock delay, falling back to index 0 if none does. The dialog cannot be cancelled, so one
	 * of its two buttons has to close it. Confirm stores times[position] through the lock manager.
	 * Both buttons stop the service unless a new lock has been shown meanwhile and set the state
	 * to SHOWN.
	 */
	private void showRelockTimeDialog() {
		AppLockPrefs.setFrequentlyUnlock(context);
		final int[] times = getResources().getIntArray(R.array.applock_delay_relock_time_value);
		long resumeTime = AppLockUtil.getRelockDelay(context);
		int defultIndex = 0;
		for (int i = 0; i < times.length; i++) {
			if (resumeTime == times[i]) {
				defultIndex = i;
				break;
			}
		}
		delayRelockDialog = new AppListDialog(this, R.string.applock_delay_title);
		delayRelockDialog.setDialogMessage(localeManager.getString(R.string.applock_delay_frequently_unlock));
		String[] items = context.getResources().getStringArray(R.array.applock_delay_relock_time);
		delayRelockDialog.showList(items, defultIndex, null);
		delayRelockDialog.setButtonText(new int[]{R.string.confirm, R.string.cancel});
		delayRelockDialog.setCancelable(false);
		delayRelockDialog.setButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastHelper.getInstance().show(R.string.applock_change_success);
				int position = delayRelockDialog.getCheckedPosition();
				lockManager.setRelockDelay(times[position]);
				SafeDialogs.dismissDialogSafely(delayRelockDialog);
				if (state != ServiceState.SHOWN) {
					stopLockService();
				}
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				SafeDialogs.dismissDialogSafely(delayRelockDialog);
				if (state != ServiceState.SHOWN) {
					stopLockService();
				}
			}
		});
		delayRelockDialog.getWindow().setType(WindowParamsHelper.getWindowType(context));
		SafeDialogs.showDialogSafely(delayRelockDialog);
	}

	/**
	 * Any phone-state broadcast, such as an incoming call, removes the lock window and stops the
	 * service.
	 */
	private class PhoneStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}
			if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
				dismissLock();
			}
		}
	}

	private enum ServiceState {
		SHOWN, HIDDEN, STOPING, STOPED, NULL
	}
}
