/*
 * Runs the sticker editor's tool bar: a sticker panel plus close and finish buttons, wired up
 * after the layout XML is inflated, with user actions passed to one StickerActionListener. The
 * panel is filled from StickerListUtil.getAllStickers. Taps in the panel either go to the listener
 * or open the sticker store, and some actions are reported to StatsReporter. hidePanel and
 * showPanel slide the panel and the bottom bar out of or into view, using animations built on
 * first use and reused. scheduleHide runs showPanel after a 200 ms delay through a handler.
 */
package com.qihoo.mm.camera.widget.editimg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.widget.stickerpanel.StatisticianListener;
import com.qihoo.mm.camera.widget.stickerpanel.StickerPanel;
import com.qihoo.mm.camera.widget.stickerpanel.StickerSelectListener;
import com.qihoo360.mobilesafe.util.MessageHandlerWrapper;

import java.util.List;

public class StickerToolLayout extends LinearLayout {
    private static String TAG = StickerToolLayout.class.getSimpleName();
    private StickerPanel stickerPanel;
    private View closeButton;
    private View finishButton;
    private StickerActionListener actionListener;
    private View bottomLayout;
    /**
     * Posted by scheduleHide and removed by cancelScheduledHide; when it runs it calls showPanel.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            showPanel();
        }
    };
    private MessageHandlerWrapper handler = new MessageHandlerWrapper();
    private AnimationSet panelEnterAnimation;
    private AnimationSet bottomEnterAnimation;
    private AnimationSet bottomExitAnimation;
    private AnimationSet panelExitAnimation;
    private AnimationListener panelEnterListener;
    private AnimationListener bottomEnterListener;
    private AnimationListener bottomExitListener;
    private AnimationListener panelExitListener;
    
    /**
     * Callbacks for the tool bar: close and finish buttons, the panel's shop-opened statistic,
     * previews of an entry whose isEmpty flag is set, and previews of a real sticker. Every call
     * is skipped while no listener is set.
     */
    public interface StickerActionListener {
        void onEditClosed();
        void onEditFinished();
        void onPanelStatistic();
        void onAddClicked();
        void onStickerClicked(final View stickerLayout, final int position, Sticker sticker);
    }

    public StickerToolLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Child views exist only after inflation, so the findViewById lookups in initViews run here
     * rather than in the constructor; the inflated XML must contain those ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
    public void scheduleHide() {
        // Removing any queued run before posting makes repeated calls within 200 ms collapse into
        // one, timed from the last call.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 200);
    }

    public void selectTheme(String theme) {
        stickerPanel.selectTheme(theme);
    }

    private void initViews() {
        stickerPanel = (StickerPanel) findViewById(R.id.sticker_panel);
        closeButton = findViewById(R.id.edit_sticker_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onEditClosed();
                }
            }
        });
        finishButton = findViewById(R.id.edit_sticker_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onEditFinished();
                }
            }
        });
        bottomLayout = findViewById(R.id.sticker_botton_layout);
        
        stickerPanel.setOnStickerSelectedListener(new StickerSelectListener() {
            @Override
            public void onStickerPreview(Object sticker) {
                // Previewing an entry whose isEmpty flag is set counts as the add action; any
                // other sticker is passed on with no view and position -1.
                Sticker st = (Sticker) sticker;
                if (st.isEmpty) {
                    if (actionListener != null) {
                        actionListener.onAddClicked();
                    }
                } else if (actionListener != null) {
                    actionListener.onStickerClicked(null, -1, st);
                }
            }
            @Override
            public void onStickerSelected(Object sticker) {
                // Opens the store detail page for the sticker's Goods when it has one and the
                // general sticker list otherwise; the stats event is reported in both cases.
                Sticker st = (Sticker) sticker;
                StatsReporter.report(20158);
                Goods goods = st.getExtraData();
                if(goods != null) {
                    IntentLauncher.startStoreDetailFull(getContext(), goods, GoodsType.STICKER, false, false,true);
                } else {
                    IntentLauncher.startStickers(getContext());
                }
            }
        });
        stickerPanel.setStatisticianListener(new StatisticianListener() {
            @Override
            public void onSectionSelected() {
            }
            @Override
            public void onElementSelected() {
                StatsReporter.report(21045);
            }
            @Override
            public void onShopOpened() {
                if (actionListener != null) {
                    actionListener.onPanelStatistic();
                }
            }
        });
        // The panel is filled once at inflation; loadStickers can be called again to refresh it
        // after the database changes.
        loadStickers();
        // Being clickable, the layout consumes touches on its empty areas so they do not fall
        // through to views behind it.
        setClickable(true);
    }

    public void loadStickers() {
        // Recent stickers come first, then theme stickers, each group in StickerListUtil's order.
        List<Sticker> stickers = StickerListUtil.getAllStickers();
        stickerPanel.setStickers(stickers);
    }

    public void setOnStickerClickListener(StickerActionListener listener) {
        actionListener = listener;
    }

    public void hidePanel() {
        // Listeners and animations are created on the first call and reused afterwards.
        if (panelExitListener == null) {
            panelExitListener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel's exit lasts 300 ms against 200 ms for the bottom bar, so the
                    // whole layout is hidden only after both slides have finished.
                    setVisibility(GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }
        if (bottomExitListener == null) {
            bottomExitListener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLayout.setVisibility(GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }
        if (bottomExitAnimation == null) {
            bottomExitAnimation = new AnimationSet(true);
            // Slides from its laid-out position down by one full height of its own (fromY 0 to toY
            // 1.0 relative to self).
            TranslateAnimation translateDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 1.f);
            bottomExitAnimation.setDuration(200);
            bottomExitAnimation.addAnimation(translateDown);
            bottomExitAnimation.setAnimationListener(bottomExitListener);
        }
        if (panelExitAnimation == null) {
            panelExitAnimation = new AnimationSet(true);
            TranslateAnimation translateDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 1.f);
            panelExitAnimation.setDuration(300);
            panelExitAnimation.setAnimationListener(panelExitListener);
            panelExitAnimation.addAnimation(translateDown);
            
        }
        // Both exits start together; the bottom bar goes GONE at 200 ms and the whole layout at
        // 300 ms.
        bottomLayout.startAnimation(bottomExitAnimation);
        stickerPanel.startAnimation(panelExitAnimation);
    }

    public void showPanel() {
        if (bottomEnterListener == null) {
            bottomEnterListener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }
        if (panelEnterListener == null) {
            panelEnterListener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }
        if (panelEnterAnimation == null) {
            panelEnterAnimation = new AnimationSet(true);
            // Mirror of the exit: starts one own height below and slides up to its laid-out
            // position.
            TranslateAnimation translateDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 1.f
                    , TranslateAnimation.RELATIVE_TO_SELF, 0);
            panelEnterAnimation.setDuration(200);
            panelEnterAnimation.addAnimation(translateDown);
            panelEnterAnimation.setAnimationListener(panelEnterListener);
        }
        if (bottomEnterAnimation == null) {
            bottomEnterAnimation = new AnimationSet(true);
            TranslateAnimation translateDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 1.f
                    , TranslateAnimation.RELATIVE_TO_SELF, 0);
            // Timings are swapped here compared with hidePanel: the panel enters in 200 ms and the
            // bottom bar in 300 ms.
            bottomEnterAnimation.setDuration(300);
            bottomEnterAnimation.addAnimation(translateDown);
            bottomEnterAnimation.setAnimationListener(bottomEnterListener);
        }
        // Visibility is restored before the animations start, because a GONE view is not drawn and
        // its entry would not be seen.
        setVisibility(VISIBLE);
        bottomLayout.setVisibility(VISIBLE);
        stickerPanel.startAnimation(panelEnterAnimation);
        bottomLayout.startAnimation(bottomEnterAnimation);
    }

    public void cancelScheduledHide() {
        // Stops a queued scheduleHide run so showPanel is not triggered by it.
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }
}
