/*
 * Shows the current time, the day and the battery percentage with a charging or battery icon. The
 * owner calls the update methods once, then registerTimeReceiver, so that minute ticks and power
 * connect or disconnect broadcasts keep the text current until unregisterTimeReceiver is called.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarix.lockscreen.systemobserver.Charge;
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver;
import com.seltarix.lockscreen.systemobserver.SystemStatus;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.utils.TimeWindowUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SWTDateView extends LinearLayout {
    /**
     * The HH:mm pattern gives 24-hour time; for example, 9:05 in the evening is shown as 21:05.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private TextView timeView;
    private TextView dayView;
    BroadcastReceiver timeReceiver;
    private TextView chargingPercentView;

    public SWTDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dayView = (TextView) findViewById(R.id.day_tv);
        chargingPercentView = (TextView) findViewById(R.id.charging_percent);

        timeView = (TextView) findViewById(R.id.time);
        // The 2dp radius is also used as the vertical shadow offset.
        float shadowRadius = ScreenUtil.dpToPx(getContext(), 2f);
        dayView.setShadowLayer(shadowRadius, 0, shadowRadius, 0x26000000);
        timeView.setShadowLayer(shadowRadius, 0, shadowRadius, 0x26000000);
        chargingPercentView.setShadowLayer(shadowRadius, 0, shadowRadius, 0x26000000);
        timeView.setShadowLayer(shadowRadius, 0, shadowRadius, 0x26000000);
    }

    public static final String formatTime(long millis) {
        Date date = new Date(millis);
        return timeFormat.format(date);
    }

    public static final String formatDay(long millis) {
        return TimeWindowUtils.formatDay(millis);
    }

    public void updateTimeAndDay() {
        timeView.setText(formatTime(System.currentTimeMillis()));
        dayView.setText(formatDay(System.currentTimeMillis()));
    }

    public void updateBatteryStatus() {
        SystemStatus status = SystemStatusObserver.getInstance.getSystemStatus();
        status.refreshBatteryLevel(getContext());
        Charge charge = status.getCharge();
        // The level is treated as a fraction of full; for example, 0.876 × 100 rounds to 88 and is
        // shown as "88%".
        int percent = Math.round(charge.getLevel() * 100);
        chargingPercentView.setText(percent + "%");
        Drawable drawbale;
        if (charge.isCharging()) {
            drawbale = getResources().getDrawable(R.mipmap.ic_charge);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds must be
            // set to the intrinsic size or the icon would not appear.
            drawbale.setBounds(0, 0, drawbale.getIntrinsicWidth(), drawbale.getIntrinsicHeight());
            chargingPercentView.setCompoundDrawables(drawbale, null, null, null);
        } else {
            drawbale = getResources().getDrawable(R.mipmap.ic_battery);
            drawbale.setBounds(0, 0, drawbale.getIntrinsicWidth(), drawbale.getIntrinsicHeight());
            chargingPercentView.setCompoundDrawables(drawbale, null, null, null);
        }
    }

    /**
     * ACTION_TIME_TICK is sent once a minute and only to receivers registered at runtime, which is
     * why registration is done here in code.
     */
    public void registerTimeReceiver() {
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (Intent.ACTION_TIME_TICK.equals(action)) {
                    updateTimeAndDay();
                } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                    updateBatteryStatus();
                } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                    updateBatteryStatus();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        mContext.registerReceiver(timeReceiver, intentFilter);
    }

    /**
     * Must follow registerTimeReceiver; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void unregisterTimeReceiver() {
        mContext.unregisterReceiver(timeReceiver);
    }

}
