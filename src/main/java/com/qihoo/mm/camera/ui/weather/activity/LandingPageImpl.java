/*
 * Drives a landing page. On request it loads a daily sentence and a time-of-day focus image,
 * fetches a background picture through PicSdk and blurs it on a lazily created worker thread. It
 * also requests an ad group whose result arrives as an AdvEvent on EventBus. The current State is
 * pushed to a StateRenderer as each result lands, and the mode rolled in updateMode decides
 * whether an ad shows at once or waits for markReady. The renderer and listeners are dereferenced
 * without null checks, so they need to be set before results arrive. attach registers for events,
 * and detach unregisters and stops the worker.
 */
package com.qihoo.mm.camera.ui.weather.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.seltarix.lockscreen.view.StackBlur;
import com.seltarix.pic.LoadCallback;
import com.seltarix.pic.PicResult;
import com.seltarix.pic.PicSdk;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.prirara.module.ads.card.AdReporter;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.weather.RandomChance;
import com.qihoo.mm.camera.utils.vip.VipUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LandingPageImpl implements LoadCallback, DailySentenceLoader.SentenceCallback {
    /**
     * Rolled in updateMode. Mode 0 makes isReady true without markReady.
     */
    private int mode; // 0: normal mode, 1: chosen by RandomChance
    private Context context;

    private IContract.IAdvView adView;
    private List<AdvData> adList = new ArrayList<>();
    /**
     * Tri-state read by markReady: TRUE shows pendingAd, FALSE shows the default state, and null
     * (still loading) does nothing.
     */
    private Boolean adLoaded = null; // null: 加载中; true: 已经加载完成;  false: 加载完成，未找到广告数据
    /**
     * Set by handleAd only when the page is not ready yet. markReady shows it later.
     */
    private AdvData pendingAd; // 延迟显示广告

    private HandlerThread workerThread;
    private Handler workerHandler;
    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;
    private Bitmap focusBitmap;

    private BlurListener blurListener;
    private TextListener textListener;

    private State state = State.PROGRESS;
    /**
     * Only matters in mode 1, since isReady ORs it with normal mode.
     */
    private boolean ready = false; // set by markReady()
    private LandingPageStrategy strategy;
    /**
     * Bound to the Looper of the constructing thread. Message 2 comes from requestBlur and carries
     * the blur radius in arg1.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // The worker thread is created on the first blur request and reused for later
                    // ones until detach.
                    if (workerThread == null) {
                        startWorkerThread();
                    }
                    final int pixels = msg.arg1;
                    // Hands the blur to the worker so StackBlur does not run on this handler's
                    // thread.
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyBlur(pixels);
                        }
                    });
                    break;
            }
        }
    };

    private LandingPageView viewCallback;
    private StateRenderer stateRenderer;
    /**
     * Guards blurredBitmap between the worker's write in applyBlur and reads in getBlurredBitmap.
     */
    public Object lock = new Object();

    public LandingPageImpl(Context context) {
        this.context = context;
    }

    // Landing page view callback.
    public void setViewCallback(LandingPageView callback) {
        this.viewCallback = callback;
        // The mode is re-rolled each time a callback is set, using the strategy held at that
        // moment, so setStrategy must come first to pick the scene-specific key.
        updateMode();
    }

    public boolean isNormalMode() {
        return mode == 0;
    }

    /**
     * Scene 2 rolls the lock-screen key. Every other scene, or a missing strategy, rolls the
     * blur-image frequency key, and a hit gives mode 1.
     */
    private void updateMode() {
        boolean randomHit;
        if (strategy != null) {
            switch (strategy.getScene()) {
                case 1:
                    randomHit = RandomChance.isHitByChance("tag_landing_page", "key_landing_show_blur_image_frequency");
                    break;
                case 2:
                    randomHit = RandomChance.isHitByChance("tag_landing_page", "key_landing_lock_screen_show");
                    break;
                default:
                    randomHit = RandomChance.isHitByChance("tag_landing_page", "key_landing_show_blur_image_frequency");
                    break;
            }
        } else {
            randomHit = RandomChance.isHitByChance("tag_landing_page", "key_landing_show_blur_image_frequency");
        }
        if (randomHit) {
            mode = 1;
        } else {
            mode = 0;
        }
    }

    private void startWorkerThread() {
        workerThread = new HandlerThread("Worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    //region request focus image and daily sentence
    public void showLandingPage(final LandingPageType type) {
        // A zero delay defers the work to the next turn of the handler's loop. The sentence then
        // loads on the executor while the focus image decodes synchronously on this handler's
        // thread.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DailySentenceLoader.loadDailySentence(LandingPageImpl.this);
                loadFocusImage(type);
            }
        }, 0);
    }

    private void loadFocusImage(LandingPageType type) {
        int resId = getFocusImageResId(type);
        // Starts at full size; decodeFocusBitmap halves resolution on memory failure.
        focusBitmap = decodeFocusBitmap(resId, 1);
        if (focusBitmap != null) {
            if (viewCallback != null) {
                viewCallback.onFocusLoaded(true);
            }
        } else {
            if (viewCallback != null) {
                viewCallback.onFocusLoaded(false);
            }
        }
    }

    @Override
    public void onResult(PicResult result) {
        // Only a result with index 1 and a non-null bitmap counts as loaded. Anything else reports
        // failure and switches to the share state.
        if (result.index == 1) {
            sourceBitmap = result.bitmap;
            if (sourceBitmap != null) {
                if (viewCallback != null) {
                    viewCallback.onImageLoaded(true);
                }
                return;
            }
        }
        if (viewCallback != null) {
            viewCallback.onImageLoaded(false);
        }
        showShareState();
    }

    @Override
    public void onSentence(String sentence) {
        // textListener must already be set, because this runs whenever the sentence loader
        // delivers.
        textListener.onText(sentence);
    }

    //endregion

    private int getFocusImageResId(LandingPageType enterType) {
        int resId;
        switch (enterType) {
            case MORNING:
                resId = R.mipmap.focus_morning;
                break;

            case AFTERNOON:
                resId = R.mipmap.focus_afternoon;
                break;

            case EVENING:
                resId = R.mipmap.focus_evening;
                break;

            default:
                // TWO_HOURS and any other value use the two-hour image.
                resId = R.mipmap.focus_two_hour;
                break;
        }
        return resId;
    }

    // Retries with a doubled sample size after each OutOfMemoryError, up to 16.
    private Bitmap decodeFocusBitmap(int resId, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = null;
        // Each OutOfMemoryError doubles the sample size, so attempts run at 1, 2, 4, 8 and 16.
        // After the fifth failure it becomes 32, the loop ends and null is returned.
        while (options.inSampleSize <= 16) {
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
                break;
            } catch (OutOfMemoryError e) {
                options.inSampleSize <<= 1;
            }
        }
        return bitmap;
    }


    //region blur
    public void startBlur() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runBlur();
            }
        }, 0);
    }

    private void runBlur() {
        // Passing this makes the result arrive in onResult, which stores sourceBitmap.
        PicSdk.requestPic(this);
    }

    public void requestBlur() {
        // What 2 routes to the blur case of uiHandler with a radius of 80; arg2 is unused.
        Message.obtain(uiHandler, 2, 80, 0).sendToTarget();
    }

    // Worker thread
    private void applyBlur(int pixels) {
        // An OutOfMemoryError leaves blurred null, which falls through to using the unblurred
        // source with success false.
        Bitmap blurred = null;
        try {
            blurred = blurBitmap(pixels);
        } catch (OutOfMemoryError error) {
        }
        boolean success = true;
        if (blurred == null) {
            blurred = sourceBitmap;
            success = false;
        }
        // Published under lock so getBlurredBitmap on another thread sees a complete reference.
        synchronized (lock) {
            this.blurredBitmap = blurred;
        }

        // The listener and stateRenderer are called on the UI thread, not the worker thread.
        final int appliedPixels = pixels;
        final boolean applied = success;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A successful blur moves to the weather state, and a failed one to the share
                // state.
                blurListener.onBlurApplied(appliedPixels, applied);
                if (applied) {
                    showWeatherState();
                } else {
                    showShareState();
                }
            }
        });
    }

    // Worker thread
    private Bitmap blurBitmap(int pixels) {
        // A radius of 0 returns the source bitmap itself without blurring.
        if (pixels == 0) {
            return sourceBitmap;
        }
        return StackBlur.blur(sourceBitmap, 1f, pixels, false);
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getBlurredBitmap() {
        synchronized (lock) {
            return blurredBitmap;
        }
    }

    public Bitmap getFocusBitmap() {
        return focusBitmap;
    }
    //endregion

    // callback
    public void setBlurListener(BlurListener l) {
        this.blurListener = l;
    }

    public void setTextListener(TextListener l) {
        this.textListener = l;
    }

    public void setStrategy(LandingPageStrategy strategy) {
        this.strategy = strategy;
    }


    //region ads
    public void attach() {
        // Registration lets onEventMainThread receive AdvEvent. VIP users skip the request and go
        // straight to the no-ad path.
        EventBus.getDefault().register(this);
        if (!VipUtil.isVip()) { // 普通用户才显示广告
            requestAdGroup();
        } else {
            onNoAd();
        }
    }

    public void detach() {
        // Quitting the worker resets it to null, so a later requestBlur creates a new one.
        EventBus.getDefault().unregister(this);
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
            workerHandler = null;
        }
    }

    private void requestAdGroup() {
        // Normal mode requests group 819, and mode 1 requests 820 for every scene.
        int mid = 819;
        if (isNormalMode()) {
            if (strategy != null) {
                switch (strategy.getScene()) {
                default:
                    break;
                }
            }
        } else {
            if (strategy != null) {
                switch (strategy.getScene()) {
                    case 1:
                        mid = 820;
                        break;
                    case 2:
                        mid = 820;
                        break;
                    default:
                        mid = 820;
                        break;
                }
            } else {
                mid = 820;
            }
        }
        if (mid != -1) {
            AdvDataHelper.getInstance().beginRequestAdvGroup(mid);
        }
    }

    /**
     * EventBus delivers this on the main thread by its method-name convention. Only groups 819 and
     * 820 are handled.
     */
    public void onEventMainThread(AdvEvent event) {
        switch (event.getMid()) {
            case 819:
            case 820:
                // The list is reused, so it is cleared before getAdvData fills it, and only the
                // first entry is shown.
                adList.clear();
                AdvDataHelper.getInstance().getAdvData(event.getMid(), adList);
                if (adList != null && adList.size() > 0) {
                    handleAd(adList.get(0));
                } else {
                    onNoAd();
                }
                break;
        }
    }

    public void onNoAd() {
        // If the page is not ready yet, markReady later sees FALSE and shows the default state.
        adLoaded = false;
        if (isReady()) {
            showDefaultState();
        }
    }

    private boolean isReady() {
        return isNormalMode() || ready;
    }

    /**
     * adLoaded is set before the check so markReady can replay the ad if it is deferred here.
     */
    private void handleAd(AdvData adv) {
        adLoaded = true;
        if (isReady()) {
            showAdCard(adv);
        } else {
            pendingAd = adv;
        }
    }

    /**
     * A null ad is skipped. For example, if the ad was shown at once, pendingAd stays null, and a
     * later markReady call does nothing here.
     */
    private void showAdCard(AdvData adv) {
        if (adv != null) {
            AdvCardConfig config = new AdvCardConfig();
            config.isComplain = false;
            adView = MagicAds.getAdCardView(context, adv, config, R.layout.weather_ad_card_layout);
            if (viewCallback != null) {
                viewCallback.showAdView(adView);
            }
            // An empty button label falls back to a localized string.
            String action = TextUtils.isEmpty(adv.btnName) ? LocaleManager.getInstance().getString(R.string.app_box_app_is_not_installed) : adv.btnName;
            showCustomAction(action);
            AdReporter.reportShow(context, adv);
        }
    }

    private void showDefaultState() {
        // With no ad, normal mode shows the share state and mode 1 shows the weather state.
        if (isNormalMode()) {
            showShareState();
        } else {
            showWeatherState();
        }
    }

    public void onAdClick() {
        // The reported stats id depends on whether markReady has been called.
        if (ready) {
            StatsReporter.report(24043);
        } else {
            StatsReporter.report(24038);
        }
        if (strategy != null) {
            strategy.onConfirm();
        }
    }
    //endregion

    //region other events
    public void onDismiss() {
        StatsReporter.report(24044);
        if (viewCallback != null) {
            viewCallback.onClosed();
        }
    }

    public void onShareClick() {
        StatsReporter.report(24039);
        IntentLauncher.startAppEnterTask(context, 17);
    }

    public void onPageReady() {
        if (viewCallback != null) {
            viewCallback.onContentReady();
        }
    }
    //endregion


    //region state
    public void setStateRenderer(StateRenderer renderer) {
        // Renders the stored state immediately, so a renderer set after a transition still catches
        // up.
        this.stateRenderer = renderer;
        renderState();
    }

    private void renderState() {
        // CUSTOM_ACTION has no case here because the action text is not stored, so a renderer set
        // afterwards receives nothing for it.
        switch (state) {
            case PROGRESS:
                stateRenderer.renderProgress();
                break;
            case SHARE:
                stateRenderer.renderShare();
                break;
            case WEATHER:
                stateRenderer.renderWeather();
                break;
        }
    }

    private void showShareState() {
        state = State.SHARE;
        stateRenderer.renderShare();
    }

    private void showWeatherState() {
        state = State.WEATHER;
        stateRenderer.renderWeather();
    }

    private void showCustomAction(String action) {
        state = State.CUSTOM_ACTION;
        stateRenderer.renderCustomAction(action);
    }

    public State getState() {
        return state;
    }

    public void markReady() {
        // Setting ready first makes isReady true for mode 1, so an ad or no-ad result arriving
        // later is handled directly. A result that arrived earlier is replayed here.
        ready = true;
        if (Boolean.TRUE.equals(adLoaded)) {
            showAdCard(pendingAd);
        } else if (Boolean.FALSE.equals(adLoaded)) {
            showDefaultState();
        }
    }
    //endregion

    public interface LandingPageView {

        void onContentReady();
        void showAdView(IContract.IAdvView viewHolder);
        void onImageLoaded(boolean success);
        void onFocusLoaded(boolean success);
        void onClosed();

    }

    public interface BlurListener {

        void onBlurApplied(int pixels, boolean success);

    }

    public interface TextListener {

        void onText(String text);

    }

    public interface StateRenderer {

        void renderProgress();

        void renderShare();

        void renderWeather();

        void renderCustomAction(String action);

    }

    public interface LandingPageStrategy {
        int getScene();
        void onConfirm();
    }

    public enum LandingPageType {
        MORNING,
        AFTERNOON,
        EVENING,
        TWO_HOURS;

        // 翻译type
        public static LandingPageType obtain (int type) {
            // Matches by ordinal, so 2 gives EVENING. An out-of-range value returns null, which
            // the switch in getFocusImageResId cannot take.
            LandingPageType enterType = null;
            LandingPageType[] enterTypes = LandingPageType.values();
            for (LandingPageType et : enterTypes) {
                if (et.ordinal() == type) {
                    enterType = et;
                }
            }
            return enterType;
        }
    }

    public enum State {
        PROGRESS,
        SHARE,
        WEATHER,
        CUSTOM_ACTION,
    }
}
