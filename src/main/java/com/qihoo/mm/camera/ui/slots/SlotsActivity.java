/*
 * Hosts the slots screen: a swipeable pager of four cards, a coin counter and store and settings
 * buttons. The "extras_from" intent value decides whether the cards are built at once or after
 * CardDataLoader finishes, which page opens first, whether the store button shows and whether
 * finish also opens the home screen. Notification actions carried by the intent are cancelled and
 * handed to NotifyManager2. The activity implements CoinCountListener and PlayControlListener, so
 * other code can update the coin label, lock the pager and header buttons during play, and switch
 * pages. The first back press shows a one-time exit dialog.
 */
package com.qihoo.mm.camera.ui.slots;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.ConfirmDialog;
import com.qihoo.mm.camera.eventbus.VideoEvent;
import com.qihoo.mm.camera.helper.card.CardDataLoader;
import com.qihoo.mm.camera.kt.video.VideoLoader;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.notify.NotifyManager2;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.widget.QihooViewPager;
import com.qihoo.mm.camera.widget.viewpager.pageIndicator.PageIndicatorView;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SlotsActivity extends BaseActivity implements View.OnClickListener, CoinCountListener, PlayControlListener {

    private View storeButton;
    private View settingButton;
    private LocaleTextView coinCountView;
    private QihooViewPager viewPager;
    private PageIndicatorView pageIndicator;
    private List<Fragment> fragments;
    private boolean initialized = false;
    private View loadingView;
    /**
     * The "extras_from" value of the latest intent, or 0 when it is absent.
     */
    private int sourceFrom;
    /**
     * The action of the latest intent; finish compares it with the slots-play notification action.
     */
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        // handleIntent returns true on every path shown, so the content is always set up here.
        if(!handleIntent(getIntent())){
            finish();
        }else{
            setContentView(R.layout.activity_slots);
            // Cleared each time the screen opens successfully.
            SharedPrefs.putBoolean(this, "first_use_slots_function", false);
            initViews();
            StatsReporter.report(32000);
            VideoLoader.Companion.load(528);
        }
    }


    private boolean handleIntent(Intent intent) {
        sourceFrom = intent.getIntExtra("extras_from", 0);
        // On the first create, viewPager is still null, so this jump only takes effect for intents
        // delivered through onNewIntent. The first page shown is chosen in setupCards.
        if ((sourceFrom == 3 || sourceFrom == 4 ||sourceFrom == 5) && viewPager != null) {
            viewPager.setCurrentItem(2);
        }

        action = intent.getAction();
        // An intent with an action cancels the notification and forwards the action to
        // NotifyManager2.
        if (!TextUtils.isEmpty(action)) {
            NotifyManager2.cancel(context);
            NotifyManager2.handleAction(action);
        }
        return true;
    }

    private void initViews() {
        storeButton = findViewById(R.id.slots_store);
        settingButton = findViewById(R.id.slots_setting);
        coinCountView = (LocaleTextView) findViewById(R.id.slots_coin_count);
        loadingView = findViewById(R.id.loading);
        // Shows the stored coin total right away, before the cards exist.
        coinCountView.setText(String.valueOf(SlotsPrefs.getAvailableCoins()));
        storeButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        pageIndicator = (PageIndicatorView) findViewById(R.id.slots_page_indicator);
        viewPager = (QihooViewPager) findViewById(R.id.slots_cards);
        viewPager.setInteceptSwipe(true);
        if (sourceFrom == 3||sourceFrom==4||sourceFrom==5) {
            storeButton.setVisibility(View.GONE);
        }
        // A source value of 1 builds the cards immediately. Every other value shows the loading
        // view and waits for CardDataLoader.
        if (sourceFrom != 1) {
            loadCardsAsync();
        } else {
            setupCards();
        }
    }

    private void loadCardsAsync() {
        loadingView.setVisibility(View.VISIBLE);
        CardDataLoader.load(this, new CardDataLoader.Callback() {
            @Override
            public void onLoaded() {
                // The cards are built inside the callback, and the loading view is hidden only
                // afterward.
                setupCards();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void setupCards() {
        // The order fixes the page positions: 0 check-in, 1 slots, 2 incentive video, 3 luck pan.
        // Position 2 is the one used for the initial selection, the handleIntent jump and the
        // event sent from selectPage.
        fragments = new ArrayList<>(4);
        fragments.add(new CheckInFragment());
        fragments.add(new SlotsFragment());
        IncentiveVideoFragment videoFragment = new IncentiveVideoFragment();
        if (sourceFrom == 3 || sourceFrom == 4) {
            videoFragment.setPendingLoad();
        }
        fragments.add(videoFragment);
        fragments.add(new LuckPanFragment());

        pageIndicator.setCount(fragments.size());
        viewPager.setPageMargin(ScreenUtil.dpToPx(this, 8.0F));
        // With four pages, a limit of 3 keeps every card alive from any position, so cards keep
        // their state while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new SlotsPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(pageIndicator);
        // Example: with source 0 and 0 plays left, the video card (page 2) opens, and with 5 plays
        // left the slots card (page 1) opens. Sources 3, 4 and 5 always open page 2.
        if(sourceFrom != 3 && sourceFrom != 4 && sourceFrom != 5) {
            if (SlotsPrefs.getAvailablePlayTimes() <= 0) {
                viewPager.setCurrentItem(2);
            } else {
                viewPager.setCurrentItem(1);
            }
        } else {
            viewPager.setCurrentItem(2);
        }
        // Touches on the surrounding container are passed to the pager, so swipes outside the page
        // area also move it.
        findViewById(R.id.vp_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.onTouchEvent(event);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (fragments != null) {
            fragments.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slots_store: {
                StatsReporter.report(32003);
                IntentLauncher.startNewStore(this);
            }
            break;
            case R.id.slots_setting: {
                StatsReporter.report(32004);
                IntentLauncher.startSlotsSetting(this);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is saved before the dialog appears, so the dialog shows once per install and
        // later back presses leave normally.
        boolean hasDialog = SharedPrefs.getBoolean(this, "key_slots_has_show_back_dialog", false);
        if (!hasDialog) {
            SharedPrefs.putBoolean(this, "key_slots_has_show_back_dialog", true);
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    public void showExitDialog() {
        StatsReporter.report(32021);
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(localeManager.getString(R.string.slots_exist_now));
        dialog.setNegativeText(localeManager.getString(R.string.dialog_no));
        dialog.setPositiveText(localeManager.getString(R.string.slots_shop_new));
        // Not cancelable, so the user must pick one of the two buttons to close it.
        dialog.setCancelable(false);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(32022);
                // The positive button opens the store and leaves this screen in place.
                IntentLauncher.startNewStore(SlotsActivity.this);
                dialog.dismiss();
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is already true by now, so this call goes on to super.onBackPressed and
                // the screen closes.
                onBackPressed();
            }
        });
        dialog.show();
    }

    @Override
    public void setCoinCount(int count) {
        coinCountView.setText(String.valueOf(count));
    }

    @Override
    public void enableControls() {
        // Pager swiping and both header buttons are switched together here and in disableControls.
        viewPager.setCanScroll(true);
        storeButton.setEnabled(true);
        settingButton.setEnabled(true);
    }

    @Override
    public void disableControls() {
        viewPager.setCanScroll(false);
        storeButton.setEnabled(false);
        settingButton.setEnabled(false);
    }

    @Override
    public void selectPage(int page) {
        // Pages beyond the list are ignored. Selecting page 2, the video card, also posts
        // VideoEvent.create(true) on the default EventBus.
        if (page < fragments.size()) {
            viewPager.setCurrentItem(page);
            if (page == 2) {
                EventBus.getDefault().post(VideoEvent.create(true));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads the extras and action, overwriting the fields, so finish acts on the most
        // recent intent.
        handleIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // After closing, source 2 or the slots-play notification action also launches the home
        // screen with the value 8.
        if(sourceFrom == 2 || "com.qihoo.mm.camera.notify.SLOTS_PLAY".equals(action)){
            IntentLauncher.startHomeWithFrom(this, 8);
        }
    }
}
