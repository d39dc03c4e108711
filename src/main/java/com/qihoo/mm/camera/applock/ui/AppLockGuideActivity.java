/*
 * Guides a first app lock setup: the user picks apps, sets a passcode, then gives a recovery
 * e-mail or security question. onCreate binds the lock service, and once it is bound the handler
 * loads the app list into a checkable tree list. The lock button stores the checked package names
 * and opens the passcode screen, whose result comes back as a PasscodeSetEvent on the EventBus.
 * With a Google account the e-mail is confirmed in a dialog; otherwise the question screen replies
 * with a QuestionSetEvent. Either way completeSetup saves the passcode, applies lock states,
 * re-enables app lock and opens the app list before this activity finishes.
 */
package com.qihoo.mm.camera.applock.ui;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarix.lockscreen.device.ChargingChecker;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.AppLockManager;
import com.qihoo.mm.camera.applock.dialog.EmailAlterDialog;
import com.qihoo.mm.camera.applock.eventbus.PasscodeEvent;
import com.qihoo.mm.camera.applock.eventbus.PasscodeSetEvent;
import com.qihoo.mm.camera.applock.eventbus.QuestionSetEvent;
import com.qihoo.mm.camera.applock.helper.AccountEmailUtil;
import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.mm.camera.applock.helper.AppLockToggle;
import com.qihoo.mm.camera.applock.helper.LockStateHelper;
import com.qihoo.mm.camera.applock.item.ApplockItem;
import com.qihoo.mm.camera.applock.item.ApplockItemManager;
import com.qihoo.mm.camera.applock.item.TreeNode;
import com.qihoo.mm.camera.applock.item.listener.OnItemCheckedListener;
import com.qihoo.mm.camera.applock.item.listener.OnItemViewClickListener;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.service.CoreService;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.security.library.applock.config.AppLockConfig;
import com.qihoo.security.library.applock.ipc.AppLockEntry;
import com.qihoo.security.library.applock.ipc.IAppLock;
import com.qihoo.security.library.applock.loader.AppListLoader;
import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ClickGuard;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AppLockGuideActivity extends BaseActivity implements View.OnClickListener,
        OnItemCheckedListener<ApplockItem>, OnItemViewClickListener<ApplockItem> {
    private TextView titleView;
    /**
     * Turns the loaded entries into group nodes for the list.
     */
    private ApplockItemManager itemManager;
    /**
     * Passcode event kept while the question screen is open; cleared on each lock button click so
     * an earlier attempt's passcode is not reused.
     */
    private PasscodeSetEvent pendingEvent;
    /**
     * Asked in applyLockStates whether any lock state gets written.
     */
    private ChargingChecker lockChecker;
    private ListView listView = null;
    private View loadingView = null;
    private View emptyView = null;
    private TextView lockButton = null;
    private AppListLoader appLockLoader = null;
    /**
     * Binder interface to the lock service; null until connected and after a disconnect.
     */
    private IAppLock appLockService = null;
    private AppLockCheckListAdapter adapter = null;
    /**
     * Instead of loading inline, the connection only stores the binder and queues message 102,
     * which handleMessage turns into loadApps.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AppLockGuideActivity.this.appLockService = IAppLock.Stub.asInterface(iBinder);
            AppLockGuideActivity.this.handler.sendEmptyMessage(102);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AppLockGuideActivity.this.appLockService = null;
        }
    };
    private final AppListLoader.ResultListener loadListener = new AppListLoader.ResultListener() {
        @Override
        public void onLoaded(List<AppLockEntry> list, boolean isProfile) {
            // Replaces the manager's entries, then rebuilds the group list from them and redraws.
            AppLockGuideActivity.this.itemManager.setEntries(list);
            AppLockGuideActivity.this.items = AppLockGuideActivity.this.itemManager.getGroups();
            AppLockGuideActivity.this.refreshList();
        }
    };
    /**
     * Group nodes whose children are the app rows; null until the first load finishes.
     */
    private List<TreeNode<ApplockItem>> items = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_lock_guide);
        // Bound through the application context and unbound with the same connection in onDestroy;
        // the binder arrives in serviceConnection.
        Utils.bindService(AppContextHolder.getContext(), CoreService.class, AppLockConfig.getInstance(context).serviceAction, this.serviceConnection, 1);
        ((ImageView) findViewById(R.id.icon_imgview)).setImageResource(R.mipmap.applock_ic_screen_lock);
        this.loadingView = findViewById(R.id.loading_view);
        // The spinner stays visible until refreshList hides it after the load.
        this.loadingView.setVisibility(View.VISIBLE);
        this.emptyView = findViewById(R.id.empty_view_no_appbox);
        this.titleView = (TextView) this.emptyView.findViewById(R.id.empty_view_title);
        this.titleView.setText("");
        this.listView = (ListView) findViewById(R.id.clear_listview);
        // The list falls back to emptyView when it has no rows; that view's title is blanked just
        // above.
        this.listView.setEmptyView(this.emptyView);
        this.lockButton = (TextView) findViewById(R.id.custom_button_text);
        // Shows a count of 0 until the list has loaded.
        this.lockButton.setText(LocaleManager.getInstance().getString(R.string.applock_lock, Integer.valueOf(0)));
        this.lockButton.setOnClickListener(this);
        setStatusBarColor(getResources().getColor(R.color.applock_bg_color));
        StatsReporter.report(33002);
        // Registered here and unregistered in onDestroy; the two onEventMainThread methods receive
        // the passcode and question results.
        EventBus.getDefault().register(this);
        this.itemManager = new ApplockItemManager();
        handleIntent(getIntent());
        this.lockChecker = new ChargingChecker();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
    }

    @Override
    public void onBackPressed() {
        // ClickGuard drops presses that come too soon after the previous one, so a quick double
        // press finishes only once.
        if (!ClickGuard.isFastClick()) {
            finish();
        }
    }

    protected void onTitleBarBack() {
        if (!ClickGuard.isFastClick()) {
            finish();
        }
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
    public void finish() {
        super.finish();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Message 102 comes only from onServiceConnected, so loadApps runs after appLockService
        // has been set.
        switch (msg.what) {
            // the lock service is bound
            case 102:
                loadApps();
                return;
            default:
                return;
        }
    }

    private void loadApps() {
        // The loader reads lock entries through the bound service and reports them to
        // loadListener.
        this.appLockLoader = new AppListLoader(getApplicationContext(), this.appLockService);
        this.appLockLoader.addListener(this.loadListener);
        this.appLockLoader.startLoading();
    }

    private void refreshList() {
        // A new adapter is built from items on every load.
        this.adapter = new AppLockCheckListAdapter(context, this.items);
        this.adapter.setItemListener(this);
        this.listView.setAdapter(this.adapter);
        // This first count is the number of rows with checkStatus 0 across all groups; later
        // counts come from the adapter's checked items instead.
        updateLockButton(getUnlockedItems().size());
        this.loadingView.setVisibility(View.GONE);
        expandItems();
    }

    /**
     * Walks each group's children and collects those with checkStatus 0; returns an empty list
     * while items is null.
     */
    public ArrayList<TreeNode<ApplockItem>> getUnlockedItems() {
        ArrayList<TreeNode<ApplockItem>> unlockedItems = new ArrayList<>();
        if (this.items != null) {
            for (TreeNode<ApplockItem> group : this.items) {
                for (TreeNode<ApplockItem> itemBase : group.getChildren()) {
                    if (itemBase.getData().checkStatus == 0) {
                        unlockedItems.add(itemBase);
                    }
                }
            }
        }
        return unlockedItems;
    }

    private void expandItems() {
        // Iterates items directly, so it relies on a load having set it; groups with isExpand 0
        // stay closed, and the isExpanded check keeps an open group from being expanded again.
        for (TreeNode<ApplockItem> eItem : this.items) {
            if (eItem.getData().isExpand == 0) {
                continue;
            } else if (!eItem.isExpanded()) {
                this.adapter.expand(eItem);
            }
        }
    }

    @Override
    public void onItemChecked(TreeNode<ApplockItem> item) {
        // Toggles the row, then recounts the checked items for the button text.
        this.adapter.toggleCheckStatus(item);
        updateLockButton(this.adapter.getCheckedItems().size());
    }

    @Override
    public void onItemViewClick(View v, TreeNode<ApplockItem> item) {
        // Only a row whose isExpand is 0 toggles when its view is clicked; any other row ignores
        // the click here.
        switch (item.getData().isExpand) {
            case 0:
                this.adapter.toggleCheckStatus(item);
                updateLockButton(this.adapter.getCheckedItems().size());
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isFastClick()) {
            switch (v.getId()) {
                case R.id.custom_button_text:
                    // Forget any passcode from an earlier attempt before starting over.
                    this.pendingEvent = null;
                    startPasscodeSetup("");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Sent when the passcode screen finishes; delivered on the main thread, so promptAndApply can
     * show a dialog directly.
     */
    public void onEventMainThread(PasscodeSetEvent event) {
        if (event != null) {
            promptAndApply(event);
        }
    }

    public void onEventMainThread(QuestionSetEvent event) {
        // Does nothing unless promptAndApply's no-account branch stored a passcode.
        if (this.pendingEvent != null && event != null) {
            // Passcode and lock states are saved first, then the question, then the activity
            // finishes.
            completeSetup(this.pendingEvent.passcode, this.pendingEvent.type);
            saveQuestion(event.question, event.answer);
            finish();
        }
    }

    // With an account e-mail the setup finishes right after the dialog; otherwise a security question is asked first.
    private void promptAndApply(final PasscodeSetEvent event) {
        String account = AccountEmailUtil.getGoogleAccountName(context);
        // A null or empty account name selects the security-question path.
        if (TextUtils.isEmpty(account)) {
            // Kept for the QuestionSetEvent handler, which finishes the setup with it.
            this.pendingEvent = event;
            AppLockNavigator.startQuestionActivity(context, 0, false);
            return;
        }
        final String finalAccount = account;
        final EmailAlterDialog dialog = new EmailAlterDialog(this);
        dialog.setButtonText(new int[]{R.string.confirm});
        dialog.setEmail(finalAccount);
        // Not cancelable, so the confirm button's dismiss is the way out, and the dismiss listener
        // then does all the completion work.
        dialog.setCancelable(false);
        dialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppLockGuideActivity.this.completeSetup(event.passcode, event.type);
                AppLockGuideActivity.this.saveRecoveryEmail(finalAccount);
                AppLockGuideActivity.this.finish();
            }
        });
        dialog.show();
    }

    private void saveRecoveryEmail(String email) {
        AppLockSettings.saveRecoveryEmail(context, email);
    }

    private void startPasscodeSetup(String enteredPasscode) {
        // Set when there is no adapter yet or nothing is checked; either case shows the select
        // toast and opens no screen.
        boolean nothingChecked = false;
        ArrayList<ApplockItem> checkedItems;
        if (this.adapter != null) {
            checkedItems = this.adapter.getCheckedItems();
            if (checkedItems.size() > 0) {
                ArrayList<String> packageNames = new ArrayList<>();
                for (ApplockItem item : checkedItems) {
                    packageNames.add(item.pkgName);
                }
                // The chosen packages are kept in AppLockManager while the passcode screen is
                // open.
                AppLockManager.getInstance().setPendingLockPackages(packageNames);
                AppLockNavigator.startPasswordActivity(this, AppLockPasswordActivity.PasscodeType.SET, "", true, false);
                // For example, two checked apps are reported as "2" together with the list printed
                // as "[a, b]".
                StatsReporter.report(33003, String.valueOf(packageNames.size()), packageNames.toString());
            } else {
                nothingChecked = true;
            }
        } else {
            nothingChecked = true;
        }
        if (nothingChecked) {
            ToastHelper.getInstance().show(R.string.applock_toast_select);
        }
    }

    private void saveQuestion(String question, String answer) {
        AppLockSettings.saveQuestion(context, question, answer);
    }

    private void completeSetup(String passcode, int type) {
        // Order matters: the passcode is stored before lock states are applied and before the
        // success event is posted.
        AppLockSettings.savePasscode(context, passcode, type);
        applyLockStates();
        EventBus.getDefault().post(PasscodeEvent.SET_SUECESS);
        // Turned off and then back on, in that order, so app lock ends up enabled.
        AppLockToggle.disableAppLock(context);
        AppLockToggle.enableAppLock(context);
        AppLockNavigator.startAppListActivity(context, true);
    }

    // Only the first checked item seen while the checker reports true decides the lock state.
    private void applyLockStates() {
        // Worked case: with three checked items, where isAvailable returns false for the first and
        // true for the second, only the second item's checkStatus is used (0 writes true, anything
        // else false); if isAvailable never returns true, nothing is written.
        if (this.adapter != null) {
            ArrayList<ApplockItem> checkedItems = this.adapter.getCheckedItems();
            if (checkedItems.size() > 0) {
                for (ApplockItem item : checkedItems) {
                    if (this.lockChecker.isAvailable()) {
                        if (item.checkStatus == 0) {
                            LockStateHelper.update(context, true, true);
                        } else {
                            LockStateHelper.update(context, false, true);
                        }
                        return;
                    }
                }
            }
        }
    }

    private void updateLockButton(int lockedCount) {
        // Uses the same applock_lock format as onCreate, with the given count in place of 0.
        this.lockButton.setText(this.localeManager.getString(R.string.applock_lock, Integer.valueOf(lockedCount)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.appLockLoader != null) {
            // With the listener removed, the loader no longer calls onLoaded on this destroyed
            // activity.
            this.appLockLoader.removeListener(this.loadListener);
        }
        if (this.serviceConnection != null) {
            // Unbinds from the same application context used for binding in onCreate.
            Utils.unbindService("AppLockGuideActivity", AppContextHolder.getContext(), this.serviceConnection);
        }
    }
}
