/*
 * Hosts the store as four swipeable tabs for hot, filter, sticker and collage goods, with buttons
 * for back, restore, manage and a lucky page. Pages register with it to answer back presses and to
 * follow loading state, and the pager can be locked through PlayControlListener. Billing results
 * are forwarded to PurchaseManager. How it leaves depends on the extras_from value read from each
 * intent: it stores whether to return home, may reopen the editor and chooses the exit animation.
 */
package com.qihoo.mm.camera.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.eventbus.EventUpdateHome;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.lucky.LuckyPageManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.coin.NoCoinDialog;
import com.qihoo.mm.camera.ui.slots.PlayControlListener;
import com.qihoo.mm.camera.utils.DateUtils2;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo.mm.camera.widget.QihooViewPager;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo.mm.camera.payment.PurchaseManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Store activity.
 */
public class NewStoreActivity extends BaseActivity implements
        View.OnClickListener, PlayControlListener {
    private TabLayout tabLayout;
    private QihooViewPager viewPager;
    private ImageView backButton;
    private ImageButton restoreButton, luckyButton, manageButton;
    private StorePagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private List<String> pageTitles;
    private LocaleManager localizer;
    private ImageView luckyPoint;
    /**
     * Caller of the store, from the extras_from extra, and 1 when absent; finish() branches on 2
     * and 3.
     */
    private int fromSource = 1;
    /**
     * Pages currently answering back presses; FilterFragment adds itself while visible and removes
     * itself when hidden.
     */
    List<Paginated> backPressCallbacks = new ArrayList<>();
    /**
     * Pages that show a loading state for the store while they are visible.
     */
    List<StoreLoadingListener> loadingListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sotre_layout);
        parseIntent(getIntent());
        initViews();
    }

    /**
     * Initialize stores fragmentns.
     */
    private void initViews() {
        localizer = LocaleManager.getInstance();
        tabLayout = (TabLayout) findViewById(R.id.new_store_tab);
        viewPager = (QihooViewPager) findViewById(R.id.new_store_viewpager);
        backButton = (ImageView) findViewById(R.id.store_back);
        restoreButton = (ImageButton) findViewById(R.id.restore_update);
        manageButton = (ImageButton) findViewById(R.id.store_manage);
        backButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);

        luckyButton = (ImageButton) findViewById(R.id.lucky);
        luckyPoint = (ImageView) findViewById(R.id.lucky_point);
        refreshLuckyViews();
        luckyButton.setOnClickListener(this);

        // 设置页面
        StoreFragment hots = new StoreFragment();
        FilterFragment filters = new FilterFragment();
        StickersFragment stickers = new StickersFragment();
        CollagesFragment collages = new CollagesFragment();

        // List order sets tab order and must match pageTitles index for index.
        fragments = new ArrayList<>();
        fragments.add(hots);
        fragments.add(filters);
        fragments.add(stickers);
        fragments.add(collages);

        pageTitles = new ArrayList<>();
        pageTitles.add(localizer.getString(R.string.store_hot));
        pageTitles.add(localizer.getString(R.string.store_filters));
        pageTitles.add(localizer.getString(R.string.store_stickers));
        pageTitles.add(localizer.getString(R.string.store_collages));

        pagerAdapter = new StorePagerAdapter(getSupportFragmentManager(), fragments, pageTitles);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page's fragment alive while swiping.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            // Called from both onCreate and onNewIntent, so a reused activity follows its newest
            // caller.
            fromSource = intent.getIntExtra("extras_from", 1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lucky:
                // 打开Lucky
                StatsReporter.report(20129);
                luckyPoint.setVisibility(View.GONE);
                // The stored click time hides the lucky point for the rest of that day in
                // refreshLuckyViews.
                SharedPrefs.putLong(this, "key_store_point_clicktime", System.currentTimeMillis());
                IntentLauncher.startLucky(this, 5);
                break;
            case R.id.store_back:
                finish();
                break;
            case R.id.store_manage:
                StatsReporter.report(20055);
                IntentLauncher.startStoreManage(this);
                break;
            case R.id.restore_update:
                StatsReporter.report(20046);
                IntentLauncher.startRestore(this);
                break;
        }
    }

    public void onEventMainThread(EventUpdateHome event) {
        if (event == null) return;
        int type = event.getEventType();
        if (type == 2) {
            refreshLuckyViews();
        }
    }

    private void refreshLuckyViews() {
        // The lucky button needs page 2 enabled and a non-VIP user. The point also needs no click
        // recorded on the same day, and -1 is read when no click was ever stored.
        boolean luckyAvaiable = LuckyPageManager.getInstance().isPageEnabled(2);
        luckyButton.setVisibility(luckyAvaiable && VipUtil.isVip() == false ? View.VISIBLE :
                View.GONE);
        long clickTime = SharedPrefs.getLong(this,
                "key_store_point_clicktime", -1L);
        luckyPoint.setVisibility(luckyAvaiable && VipUtil.isVip() == false
                && DateUtils2.isSameDay(this, clickTime) == false ?
                View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results reach PurchaseManager before the base class sees them.
        PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // For example, fromSource 2 stores false, reopens the editor and plays the out_from_top
        // exit, while fromSource 3 stores true and keeps the default transition.
        if (fromSource == 3) {
            SharedPrefs.putBoolean(context, "key_store_back_to_home", true);
        } else {
            SharedPrefs.putBoolean(context, "key_store_back_to_home", false);
        }

        if (fromSource == 2) {
            // Back to editor.
            IntentLauncher.backToEditor(this);
        }

        if (fromSource != 3) {
            overridePendingTransition(0, R.anim.out_from_top);
        }
    }

    @Override
    public void enableControls() {
        // Lets a page lock or unlock swiping between tabs.
        viewPager.setCanScroll(true);
    }

    @Override
    public void disableControls() {
        viewPager.setCanScroll(false);
    }

    @Override
    public void selectPage(int position) {

    }

    public void addBackPressCallback(Paginated paginated) {
        // Null is ignored, and adding the same page twice keeps two entries.
        if (paginated != null) {
            backPressCallbacks.add(paginated);
        }
    }

    public void removeBackPressCallback(Paginated paginated) {
        if (backPressCallbacks != null && !backPressCallbacks.isEmpty()
                && backPressCallbacks.contains(paginated)) {
            backPressCallbacks.remove(paginated);
        }
    }

    public void addLoadingListener(StoreLoadingListener listener) {
        if (listener != null) {
            loadingListeners.add(listener);
        }
    }

    public void removeLoadingListener(StoreLoadingListener listener) {
        // Removing a listener that was never added has no effect.
        loadingListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        // With no registered page the press does nothing. Otherwise super.onBackPressed runs once
        // for each registered page whose canLoadMore returns false, so the store closes only when
        // such a page exists.
        if (backPressCallbacks == null || backPressCallbacks.isEmpty()) {
            return;
        }
        for (Paginated paginated : backPressCallbacks) {
            if (paginated == null) continue;
            if (!paginated.canLoadMore()) {
                super.onBackPressed();
            }
        }
    }

    public void showNoCoinDialog() {
        NoCoinDialog dialog = new NoCoinDialog();
        dialog.show(getFragmentManager(), "NoCoinDialogFragment");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 后台时 关闭global coins dialog.
        EventBus.getDefault().post(new NoCoinDialog.DismissEvent());
    }
}
