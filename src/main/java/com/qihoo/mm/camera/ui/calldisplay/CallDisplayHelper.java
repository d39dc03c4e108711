/*
 * Watches the phone for call activity and turns the newest call-log entry into a call reminder.
 * The phone-state listener and the outgoing-call receiver prefetch an ad and set the reminder
 * pending. The listener also marks the call log as pending. The content observer then reads the
 * newest row only while that log flag is set, clears the flag, and hands the row to
 * CallReminderUtil.showCallReminder. The helper is a process-wide singleton bound to the
 * application context, and release undoes the registrations made by the three register/start
 * methods.
 */
package com.qihoo.mm.camera.ui.calldisplay;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meldabex.adv.help.AdvDataHelper;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.telephonyInterface.DualPhoneStateListener;
import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;

import java.util.Date;

public class CallDisplayHelper {

    /**
     * Created lazily inside getInstance under the class lock, so every caller shares one helper.
     */
    private static CallDisplayHelper instance;
    private Context context;
    private ContentResolver contentResolver;
    private Handler handler;
    private CallLogObserver callLogObserver;
    private PhoneCallListener phoneStateListener;
    /**
     * Reused buffer for the newest call-log row; queryLatestCall overwrites its fields in place
     * and passes the same object on.
     */
    private CallLogBean latestCallLog;
    private Uri callLogUri = CallLog.Calls.CONTENT_URI;
    private CallStateReceiver callStateReceiver;
    /**
     * Only its date is used: it remembers the last row that produced a reminder, so repeat
     * observer callbacks for the same call can be skipped.
     */
    CallLogBean lastNotifiedLog = new CallLogBean();

    private CallDisplayHelper(Context context) {
        this.context = context;
    }

    /**
     * Locking on the class object makes the null check and the construction one step, so two
     * threads cannot build two helpers.
     */
    public static CallDisplayHelper getInstance() {
        synchronized (CallDisplayHelper.class) {
            if (instance == null) {
                instance = new CallDisplayHelper(AppContextHolder.getContext());
            }
            return instance;
        }
    }

    /**
     * when the call log changes, query the latest call log to show the call reminder
     */
    private void queryLatestCall() {

        // The sort text "date desc limit 1" relies on the provider appending it to its ORDER BY
        // clause, which returns just the newest row.
        String[] statement = new String[]{CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.DURATION};
        // release sets contentResolver to null, so it is fetched again here rather than assumed.
        if (null == contentResolver) {
            contentResolver = context.getContentResolver();
        }
        Cursor cursor = contentResolver.query(callLogUri, statement, null, null, "date desc limit 1");
        if (null == latestCallLog)
            latestCallLog = new CallLogBean();
        if (null != cursor) {
            if (cursor.moveToFirst()) {

                latestCallLog.callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                latestCallLog.callNum = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                // When the cached name is empty, the number is looked up in the contacts table,
                // which yields "" if nothing matches.
                latestCallLog.callName = TextUtils.isEmpty(name) ? getContactName(context, latestCallLog.callNum) : name;
                latestCallLog.date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                latestCallLog.callData = new Date(latestCallLog.date);
                latestCallLog.callDuration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));

                // The observer may fire more than once for one call, so the row's timestamp is
                // compared to drop the repeats. For example, two changes for a call dated 1000 ms
                // give one reminder, because the second finds lastNotifiedLog.date already equal
                // to 1000.
                if (null != lastNotifiedLog && String.valueOf(lastNotifiedLog.date).equals(String.valueOf(latestCallLog.date))) {
                    cursor.close();
                    return;
                }
                lastNotifiedLog.date = latestCallLog.date;

                // Clears the pending flag that requestCallAd set, since the reminder is shown now.
                CallReminderUtil.setReminderPending(false);
                CallReminderUtil.showCallReminder(latestCallLog);
            }
            cursor.close();
        }

    }

    /**
     * get contact name or "" if not exist
     */
    public String getContactName(Context context, String phoneNum) {
        String contactName = "";
        // The "=" match compares the number exactly as stored, so a differently formatted number
        // finds no contact and gives "".
        Cursor cursor = context.getContentResolver().query(ContactsContract
                .CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{phoneNum}, null);
        // Only the first matching row is read, and the cursor is closed on both branches.
        if (cursor != null && cursor.moveToFirst()) {
            contactName = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return contactName;
    }


    public void startListeningPhoneState() {

        phoneStateListener = new PhoneCallListener();
        // Errors thrown by the telephony wrapper are caught and printed, so the caller continues
        // without call-state updates.
        try {
            OperatorInterface.getDefault(AppContextHolder.getContext()).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void registerCallLogObserver(){
        contentResolver = context.getContentResolver();
        // The Handler binds to the calling thread's Looper, so onChange runs on that thread; this
        // method must be called from a thread that has a Looper.
        handler = new Handler();
        callLogObserver = new CallLogObserver(handler);
        if (null != contentResolver && null != callLogUri) {
            // notifyForDescendants is true, so changes to single rows under the calls URI also
            // reach the observer.
            contentResolver.registerContentObserver(callLogUri, true, callLogObserver);
        }
        latestCallLog = new CallLogBean();
    }

    public void registerOutgoingCallReceiver(){
        callStateReceiver = new CallStateReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        context.registerReceiver(callStateReceiver, intentFilter);
    }

    /**
     * Static, so the previous state survives across listener instances; it is used to detect the
     * idle-to-ringing change.
     */
    private static int lastCallState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * request ad for the call reminder when a call starts or changes state
     */
    void requestCallAd() {

        // Ads are prefetched only for non-VIP users so that one is ready when the reminder opens;
        // the pending flag is set either way.
        if (!VipUtil.isVip()) {
            AdvDataHelper.getInstance().beginRequestAdvGroup(CallReminderUtil.AD_CALL_PLACE_ID);
        }
        CallReminderUtil.setReminderPending(true);

    }

    private class PhoneCallListener extends DualPhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber, int slotId) {
            // When the feature is off, the event is ignored entirely, including the lastCallState
            // update.
            if (CallReminderUtil.shouldShowCallReminder()) {


                requestCallAd();
                // Only the IDLE to RINGING change, a new incoming call, sends an event to
                // CallReminderView; later changes such as RINGING to OFFHOOK do not.
                if (lastCallState == TelephonyManager.CALL_STATE_IDLE && state == TelephonyManager.CALL_STATE_RINGING) {
                    new CallReminderView(context).handleEvent("CallReminderView", null);
                }
                // Arms the observer, so the next call-log change after this event is read and
                // shown.
                CallReminderUtil.setLogPending(true);
                lastCallState = state;
            }

        }
    }


    private class CallLogObserver extends ContentObserver {

        public CallLogObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!CallReminderUtil.shouldShowCallReminder()) {
                return;
            }
            // Call-log changes that no call event came before, such as the user deleting entries,
            // leave logPending false and are ignored.
            if (CallReminderUtil.isLogPending()) {
                queryLatestCall();
                CallReminderUtil.setLogPending(false);
            }
        }
    }

    public class CallStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                if (CallReminderUtil.shouldShowCallReminder()) {
                    requestCallAd();
                }
            }
        }
    }

    public void release() {
        if (null != phoneStateListener) {
            // LISTEN_NONE detaches the listener; the resolver and observer are cleared below so a
            // later registerCallLogObserver starts fresh.
            OperatorInterface.getDefault(AppContextHolder.getContext()).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        if (null != contentResolver && null != callLogObserver){
            contentResolver.unregisterContentObserver(callLogObserver);
        }
        if (null != callStateReceiver){
            context.unregisterReceiver(callStateReceiver);
        }
        contentResolver = null;
        callLogObserver = null;
    }
}
