/*
 * Inflates the wheel screen, styles the lost panel and the start button with gradients, and turns
 * LuckPan's stop events into coin outcomes. Each stopped slot indexes the slot_coin_value integer
 * array: negative values go to onLost, others to onWin, and onSpinEnd follows either way. The
 * start button only forwards a click, so the owner decides when to call spinToLost, startSpin or
 * stopPan.
 */
package com.qihoo.mm.camera.ui.slots.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.GradientUtils;

/**
 * 转盘
 */
public class LuckPanLayout extends FrameLayout {
    private OnLuckPanLayoutListener listener;

    public interface OnLuckPanLayoutListener {
        void onSpinStart();

        void onSpinEnd();

        void onStartClick();

        void onWin(int coins);

        void onLost(int coins);
    }

    private LuckPan luckPan;
    private View mask;
    private View startButton;
    private int[] coinValues;
    private View lostRoot;
    private LocaleTextView lostMsg;

    /**
     * Coin value of the last stopped slot; 0 before any stop.
     */
    private int lastCoin;

    public LuckPanLayout(Context context) {
        super(context);
        loadCoinValues(context);
        initViews(context);
    }

    public LuckPanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadCoinValues(context);
        initViews(context);
    }

    private void loadCoinValues(Context context) {
        // Must have at least as many entries as the wheel has sectors, since onSpinStopped indexes
        // it by slot.
        coinValues = context.getResources().getIntArray(R.array.slot_coin_value);
    }

    public void setOnLuckPanLayoutListener(OnLuckPanLayoutListener listener) {
        this.listener = listener;
    }

    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.slot_luck_pan_layout, this);
        findViewById(R.id.luck_pan_title_container).setBackgroundDrawable(AppContextHolder.getResources().getDrawable(R.drawable.ic_title_turntable));
        mask = root.findViewById(R.id.mask);
        startButton = root.findViewById(R.id.start);
        lostMsg = (LocaleTextView) root.findViewById(R.id.lost_msg);
        luckPan = (LuckPan) root.findViewById(R.id.pan);
        lostRoot = root.findViewById(R.id.lost_root);

        int startColor1 = Color.parseColor("#F1DC3A");
        int endColor1 = Color.parseColor("#FF27B6");
        float radius1 = 50.0f;
        GradientDrawable.Orientation orientation1 = GradientDrawable.Orientation.BL_TR;
        GradientUtils.setGradientBackground(lostRoot, startColor1, endColor1, orientation1, radius1);

        int startColor2 = Color.parseColor("#863EFF");
        int endColor2 = Color.parseColor("#FF41B1");
        float radius2 = 100.0f;
        GradientDrawable.Orientation orientation2 = GradientDrawable.Orientation.LEFT_RIGHT;
        GradientUtils.setGradientBackground(startButton, startColor2, endColor2, orientation2, radius2);

        luckPan.setLuckPanListener(new LuckPan.LuckPanListener() {
            @Override
            public void onSpinStarted() {
                if (listener != null) {
                    listener.onSpinStart();
                }
            }

            @Override
            public void onSpinStopped(int slot) {
                // The slot is the sector at 12 o'clock. A value of 0 counts as a win here but not
                // as a prize in hasPrize.
                int coins = coinValues[slot];
                lastCoin = coins;
                if (coins < 0) {
                    // 根据金币数量区分是否lost
                    if (listener != null) {
                        listener.onLost(coins);
                    }
                } else {
                    if (listener != null) {
                        listener.onWin(coins);
                    }
                }
                // Runs after the win or lost callback, including when stopPan cancels a settle.
                if (listener != null) {
                    listener.onSpinEnd();
                }
            }
        });

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onStartClick();
                }
            }
        });
    }


    public void stopPan() {
        if (luckPan != null) {
            // Cancelling a running settle fires LuckPan's end callback, so onWin or onLost and
            // onSpinEnd still run for the slot at the top.
            luckPan.cancelSettle();
        }
        clearAnimation();
    }

    public void showMask() {
        mask.setVisibility(View.VISIBLE);
        // Setting any click listener makes the mask clickable, so while visible it consumes taps
        // meant for the views beneath it.
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 吞掉touch事件
            }
        });
    }

    public void hideMask() {
        // Removing the listener leaves the view clickable, but a GONE view receives no touches.
        mask.setOnClickListener(null);
        mask.setVisibility(View.GONE);
    }

    public void startSpin() {
        // Starts only the border light animation; the wheel itself does not turn until settleOn.
        luckPan.startSpinDefault();
    }

    public void stopSpin() {
        luckPan.stopSpin();
    }

    public boolean hasPrize() {
        // Only positive values count, so both 0 and losses return false.
        return lastCoin > 0;
    }

    public boolean isSpinning() {
        return luckPan.isSettling();
    }

    public void spinToLost() {
        // A slot of -1 makes LuckPan stop at a random angle; the outcome still comes from
        // coinValues at whichever slot ends on top.
        int prize = -1;
        luckPan.settleOn(prize);
    }
}
