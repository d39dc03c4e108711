package com.qihoo.mm.camera.ui.calldisplay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;

/**
 * The call reminder drawn over other apps after a call: who called, when and how long, with call
 * back and close. Only one is shown at a time.
 */
public class CallReminderView extends FrameLayout implements View.OnClickListener {
    private static CallReminderView shown;
    private CallLogBean call;

    public CallReminderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.call_reminder_view, this, true);
        findViewById(R.id.all_call_reminder_call).setOnClickListener(this);
        findViewById(R.id.all_call_reminder_cancle).setOnClickListener(this);
    }

    public void setData(CallLogBean call) {
        this.call = call;
        LocaleManager localizer = LocaleManager.getInstance();
        String unknown = localizer.getString(R.string.security_apk_unknown);
        ((TextView) findViewById(R.id.tv_call_reminder_call_name)).setText(TextUtils.isEmpty(call.callName) ? unknown : call.callName);
        ((TextView) findViewById(R.id.tv_call_reminder_call_num)).setText(TextUtils.isEmpty(call.callNum) ? unknown : call.callNum);
        ((TextView) findViewById(R.id.tv_call_reminder_call_time)).setText(CallReminderUtil.formatDate(call.callData, "HH:mm"));
        ((TextView) findViewById(R.id.tv_call_reminder_call_type_and_duration)).setText(call.callType == CallLog.Calls.MISSED_TYPE
                ? localizer.getString(R.string.A_missed_call)
                : String.format(localizer.getString(R.string.call_time), CallReminderUtil.formatDuration(call.callDuration)));
    }

    /** Shows this view over other apps, in place of the one shown before. */
    @SuppressWarnings("deprecation")
    public void initWindowParams() {
        dismiss();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        windowManager().addView(this, params);
        shown = this;
    }

    /** A new call rang ("CallReminderView"): the reminder of the last one goes away. */
    public void handleEvent(String event, Object data) {
        if ("CallReminderView".equals(event)) {
            dismiss();
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private void dismiss() {
        try {
            if (shown != null && shown.getParent() != null) {
                windowManager().removeView(shown);
            }
        } catch (IllegalArgumentException e) {
            // its window is already gone
        }
        shown = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all_call_reminder_call && call != null) {
            CallReminderUtil.dialNumber(getContext(), call.callNum);
        }
        dismiss();
    }
}
