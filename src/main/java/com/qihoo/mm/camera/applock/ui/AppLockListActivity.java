/*
 * Shows the list of installed apps for app locking and lets the user lock or unlock each one with
 * a tap. onCreate binds to CoreService. When the connection arrives, the binder becomes an
 * IAppLock proxy, and message 102 leads handleMessage to build an AppLockManager and start a load.
 * Each load result refills ApplockItemStore and rebuilds the list adapter. Taps call lockApp or
 * unlockApp on the remote service, then flip the row's check state and refresh the count line.
 * onResume checks usage access and shows dialog 1 or 3, dialog 2 reports newly locked apps, and
 * EventBus events trigger reloads or finish the screen.
 */
package com.qihoo.mm.camera.applock.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.mm.camera.lockscreen.helper.LockScreenHelper;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.AppLockRecord;
import com.qihoo.mm.camera.applock.eventbus.PasscodeEvent;
import com.qihoo.mm.camera.applock.item.ApplockItem;
import com.qihoo.mm.camera.applock.item.ApplockItemStore;
import com.qihoo.mm.camera.applock.item.TreeNode;
import com.qihoo.mm.camera.applock.item.listener.OnItemClickListener;
import com.qihoo.mm.camera.applock.item.listener.OnItemViewClickListener;
import com.qihoo.mm.camera.applock.util.AppLockMoreActions;
import com.qihoo.mm.camera.applock.util.AppLockUtils;
import com.qihoo.mm.camera.dialog.SimpleDialog;
import com.qihoo.mm.camera.dialog.TitledMessageDialog;
import com.qihoo.mm.camera.eventbus.UsageAccessEvent;
import com.qihoo.mm.camera.service.CoreService;
import com.qihoo.security.library.applock.ipc.AppLockEntry;
import com.qihoo.security.library.applock.ipc.IAppLock;
import com.qihoo.security.library.applock.config.AppLockConfig;
import com.qihoo.security.library.applock.manager.AppLockManager;
import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's item listener, so row taps reach onItemClick; onItemViewClick is left
 * empty.
 */
public class AppLockListActivity extends AppLockBaseActivity
        implements OnItemClickListener<ApplockItem>, OnItemViewClickListener<ApplockItem> {
    private ListView listView = null;
    private View loadingView = null;
    private View emptyView = null;
    private TextView tipsView = null;
    private AppLockManager lockManager = null;
    /**
     * Stays null until the service connects and becomes null again on disconnect; onItemClick
     * checks it before every remote call.
     */
    private IAppLock lockService = null;
    private AppLockListAdapter listAdapter = null;
    private final int defaultMode = 1;
    /**
     * True while dialog 1 (usage access still missing) is on screen, so onResume knows there is
     * something to dismiss once access has been granted.
     */
    private boolean dialogShowing = false;
    /**
     * Marks a dismissal of dialog 1 that onResume triggered, so the dialog's dismiss listener can
     * tell it apart from the user closing it; only a user dismissal finishes the screen.
     */
    private boolean dismissedByResume = false;
    private TextView emptyTitleView;
    /**
     * Taken from the "is_back_home" extra, both at creation and on each new intent.
     */
    private boolean backHome = false;
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
            // asInterface wraps the binder in a proxy, or returns the local object when the
            // service runs in the same process.
            lockService = IAppLock.Stub.asInterface(ibinder);
            // 102: create the lock manager on the UI thread
            handler.sendEmptyMessage(102);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentname) {
            // Clearing the reference makes later taps take the "service missing" branches instead
            // of calling a dead binder.
            lockService = null;
        }

    };

    /**
     * Each load replaces the store's contents and builds a new adapter from them, so a reload
     * after an unlock event redraws the whole list from fresh entries.
     */
    private final AppLockManager.OnAppsLoadedListener lockListener = new AppLockManager.OnAppsLoadedListener() {
        @Override
        public void onAppsLoaded(List<AppLockEntry> list, boolean isReload) {
            itemStore.update(list);
            items = itemStore.getItems();
            setupAdapter();
        }
    };
    private ApplockItemStore itemStore;
    private List<TreeNode<ApplockItem>> items = null;
    private LockScreenHelper lockScreenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_lock_list);
        // The newly-locked-apps prompt is decided here, once per creation, before the service is
        // even bound.
        parseBackHomeExtra(getIntent());
        applyLockState();
        // Nothing is loaded directly; the list appears only after the connection callback posts
        // message 102.
        Utils.bindService(appContext, CoreService.class, AppLockConfig.getInstance(appContext).serviceAction, serviceConnection, BIND_AUTO_CREATE);
        tipsView = (TextView) findViewById(R.id.tips);
        tipsView.setText("");
        ImageView iconView = (ImageView) findViewById(R.id.icon_imgview);
        iconView.setImageResource(R.mipmap.applock_ic_protect);

        loadingView = findViewById(R.id.loading_view);
        // Stays visible until setupAdapter runs for the first load result.
        loadingView.setVisibility(View.VISIBLE);

        emptyView = findViewById(R.id.empty_view_no_appbox);
        emptyTitleView = (TextView) emptyView.findViewById(R.id.empty_view_title);
        emptyTitleView.setText("");

        listView = (ListView) findViewById(R.id.clear_listview);
        // The ListView switches to this view by itself whenever the adapter reports no rows.
        listView.setEmptyView(emptyView);
        setStatusBarColor(getResources().getColor(R.color.applock_bg_color));
        // Registers the onEventMainThread methods below; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        itemStore = new ApplockItemStore();
        lockScreenHelper = new LockScreenHelper();

    }

    private void parseBackHomeExtra(Intent intent) {
        backHome = intent.getBooleanExtra("is_back_home", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseBackHomeExtra(intent);
        // Replacing the stored intent makes later getIntent calls see the new extras rather than
        // the launch intent.
        setIntent(intent);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        if (titleBar != null) {
            setTitleBarBackground(new ColorDrawable(getResources().getColor(R.color.applock_bg_color)));
            setTitleText(R.string.app_lock_card_title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_more:
                // Called before leaving for the more-actions screen, just as onResume does
                // whenever it shows a usage-access dialog.
                skipNextLock();
                AppLockMoreActions.open(appContext);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown undoes the setup: the event subscription, the manager listener, the service
        // binding, and the adapter's own resources.
        EventBus.getDefault().unregister(this);

        if (lockManager != null) {
            lockManager.removeListener(lockListener);
        }

        if (serviceConnection != null) {
            Utils.unbindService("AppLockListActivity", AppContextHolder.getContext(), serviceConnection);
        }

        if (listAdapter != null) {
            listAdapter.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset on every resume so the flag only covers a dismissal made during this pass.
        dismissedByResume = false;

        // If access is missing and UsageAccessDialogActivity also reports it missing, the
        // unsupported dialog 3 is shown; otherwise dialog 1 asks for the last step.
        if (AppLockUtils.isUsageAccessMissing(appContext)) {
            if (UsageAccessDialogActivity.isUsageAccessMissing(appContext)) {
                showDialog(3);
            } else {
                showDialog(1);
                dialogShowing = true;
            }
            skipNextLock();
        } else {
            // Example: the user leaves dialog 1 to grant access and comes back. Access is now
            // present and dialogShowing is true, so the flag is set before dismissing, and the
            // listener keeps the activity open.
            if (dialogShowing) {
                dismissedByResume = true;
                dismissDialog(1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * With newly locked apps and usage access, dialog 2 is shown and marked as notified. With
     * newly locked apps but no access, the notified flag is cleared so the prompt can come later
     * from the UsageAccessEvent handler.
     */
    private void applyLockState() {
        if (needsLockPrompt()) {
            showLockedAppsDialog();
        } else if (hasPendingLock()) {
            AppLockRecord.getInstance().setNotified(false);
        }
    }

    private boolean hasPendingLock() {
        return AppLockRecord.getInstance().hasNewlyLockedApps();
    }

    private boolean needsLockPrompt() {
        return hasPendingLock() && !AppLockUtils.isUsageAccessMissing(appContext);
    }

    private void showLockedAppsDialog() {
        List<String> lockedPkgs = AppLockRecord.getInstance().getNewlyLockedApps();
        // An empty or null list shows nothing and leaves the notified flag alone.
        if (lockedPkgs != null && lockedPkgs.size() > 0) {
            showDialog(2);
            AppLockRecord.getInstance().setNotified(true);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 102:
                initLockManager();
                break;
        }

    }

    /**
     * Must run after lockService is set, which the 102 message guarantees; the manager uses that
     * proxy for its loads.
     */
    private void initLockManager() {
        lockManager = new AppLockManager(appContext, lockService);
        lockManager.addListener(lockListener);
        lockManager.load();
    }

    /**
     * Hides the loading view and applies saved expansion, so the count line matches the new
     * adapter.
     */
    private void setupAdapter() {
        listAdapter = new AppLockListAdapter(appContext, items);
        listAdapter.setItemListener(this);
        listView.setAdapter(listAdapter);
        loadingView.setVisibility(View.GONE);
        expandItems();
        updateTitle();
    }

    /**
     * Expands only nodes whose data asks for it (isExpand not zero) and that are still collapsed,
     * so a node is never expanded twice.
     */
    private void expandItems() {
        for (TreeNode<ApplockItem> next : items) {
            if (next.getData().isExpand != 0 && !next.isExpanded()) {
                listAdapter.expand(next);
            }
        }
    }

    /**
     * Does nothing until the service has connected and the manager exists.
     */
    private void reloadLocks() {
        if (lockManager != null) {
            lockManager.load();
        }
    }

    /**
     * A null event is ignored; UNLOCK refreshes the list and EXIT closes this screen.
     */
    public void onEventMainThread(PasscodeEvent event) {
        if (event != null) {
            switch (event) {
                case UNLOCK:
                    reloadLocks();
                    break;
                case EXIT:
                    finish();
                    break;
            }
        }
    }

    /**
     * Sent once usage access has been granted for app lock; the pending locked-apps dialog can now
     * be shown and the list reloaded.
     */
    public void onEventMainThread(UsageAccessEvent event) {
        if (event != null) {
            switch (event) {
                case USAGE_TYPE_ACTIVITY_APPLOCK:
                    showLockedAppsDialog();
                    reloadLocks();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(final TreeNode<ApplockItem> item) {
        ApplockItem data = item.getData();
        // A checkStatus of 0 takes the unlock path; any other value takes the lock path.
        if (data.checkStatus == 0) {
            try {
                if (lockService != null) {
                    lockService.unlockApp(data.pkgName);
                    ToastHelper.getInstance().show(localeManager
                            .getString(R.string.applock_unlock_success, data.label));
                } else {
                    // When unlocking fails, checkStatus is set to 1 and the code still reaches
                    // toggleCheckStatus below. When locking fails, the early returns skip both the
                    // toast and the toggle.
                    data.checkStatus = 1;
                    ToastHelper.getInstance().show(localeManager
                            .getString(R.string.applock_faild_unlock, data.label));
                }
            } catch (RemoteException ignore) {
                data.checkStatus = 1;
                ToastHelper.getInstance().show(localeManager
                        .getString(R.string.applock_faild_unlock, data.label));
            }
        } else {
            try {
                if (lockService != null) {
                    lockService.lockApp(data.pkgName);
                } else {
                    return;
                }
            } catch (RemoteException ignore) {
                return;
            }
            ToastHelper.getInstance().show(localeManager
                    .getString(R.string.applock_lock_success, data.label));
        }
        // The adapter owns the row state change; updateTitle then reads the new checked count from
        // it.
        listAdapter.toggleCheckStatus(item);
        updateTitle();
    }

    @Override
    public void onItemViewClick(final View view, final TreeNode<ApplockItem> info) {
    }

    /**
     * Example: three checked rows give the "apps" string formatted with 3, while zero gives the
     * "neither" string. Before the first adapter exists, this does nothing.
     */
    private void updateTitle() {
        if (this.listAdapter != null) {
            int showed = this.listAdapter.getCheckedCount();
            if (showed > 0) {
                String tipText = localeManager.getString(
                        R.string.applock_screen_lock_title_apps, showed);
                tipsView.setText(tipText);
            } else {
                String tipText = localeManager
                        .getString(R.string.applock_screen_lock_title_neither);
                tipsView.setText(tipText);
            }
        }
    }


    /**
     * The Activity's managed-dialog mechanism calls this once per id and reuses the dialog
     * afterwards, so the listeners set here stay attached for later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2: // newly locked apps
                dialog = createLockSuccessDialog();
                break;
            case 1: // usage access still missing
                // Set again here because creation happens inside showDialog, matching the flag
                // that onResume also sets.
                dialogShowing = true;
                TitledMessageDialog lastStepDialog = new TitledMessageDialog(this);
                dialog = lastStepDialog;
                lastStepDialog.setDialogTitle(localeManager.getString(R.string.notification_manager_last_step));
                lastStepDialog.setDialogMessage(localeManager.getString(R.string.applock_activated_faild_des));
                lastStepDialog.setButtonText(new CharSequence[]{localeManager.getString(R.string.applock_confirm)});
                lastStepDialog.setCanceledOnTouchOutside(false);
                lastStepDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogShowing = false;
                        if (!dismissedByResume) {
                            finish();
                        }
                    }
                });
                lastStepDialog.setButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Access is checked again on each press; if it is still missing, the
                        // system usage-access screen is opened and the dialog stays up.
                        boolean usageAuth = AppLockUtils.hasUsageAccess(appContext);
                        if (usageAuth) {
                            // Dismissing runs the listener above, which finishes the screen unless
                            // onResume caused this dismissal.
                            lastStepDialog.dismiss();
                        } else {
                            startActivity(UsageAccessDialogActivity
                                    .createIntent(appContext, R.string.usage_authorize, UsageAccessEvent.USAGE_TYPE_ACTIVITY_APPLOCK));
                        }
                    }
                });
                break;
            case 3: // device not supported
                dialog = createUnsupportedDialog();
                break;
        }
        return dialog;
    }

    /**
     * Cannot be cancelled, so the only way out is the button. Its dismissal calls onBackPressed
     * and leaves the screen.
     */
    private Dialog createUnsupportedDialog() {
        SimpleDialog d = new SimpleDialog(this);
        d.setDialogTitle(R.string.unavailable);

        d.setDialogMessage(R.string.device_no_supported);

        d.setButtonText(new int[]{R.string.applock_confirm});
        d.setCancelable(false);

        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });
        d.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(3);
            }
        });
        return d;
    }

    /**
     * The dialog is given its own ArrayList copy of the record's list, and a null list leaves it
     * without app names.
     */
    private Dialog createLockSuccessDialog() {
        final List<String> success = AppLockRecord.getInstance().getNewlyLockedApps();
        LockSuccessDialog lf = new LockSuccessDialog(this);
        lf.setHeaderIcon(R.mipmap.applock_lock);
        lf.setDialogTitle(R.string.applock_lock_success_title);
        lf.setDialogMessage(R.string.applock_lock_success_message);
        if (success != null) {
            lf.setLockedApps(new ArrayList<String>(success));
        }
        lf.setButtonText(new int[]{R.string.confirm});
        lf.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog; the notified flag was already set by
                // showLockedAppsDialog.
                lf.dismiss();
            }
        });
        return lf;
    }

}
