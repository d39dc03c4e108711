package com.qihoo.mm.camera.ui.calldisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CallReminderActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
    }

    private CallLogBean call(int type, String name) {
        CallLogBean bean = new CallLogBean();
        bean.callType = type;
        bean.callName = name;
        bean.callNum = "5550100";
        bean.callData = new Date();
        bean.callDuration = 65;
        return bean;
    }

    @Test
    public void showsTheLastCallAndCallsBack() {
        Intent intent = new Intent(app, CallReminderActivity.class).putExtra("call_record_data", call(CallLog.Calls.MISSED_TYPE, ""));
        CallReminderActivity activity = Robolectric.buildActivity(CallReminderActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.security_apk_unknown),
                ((TextView) activity.findViewById(R.id.tv_call_reminder_call_name)).getText().toString());
        assertEquals(app.getString(R.string.A_missed_call),
                ((TextView) activity.findViewById(R.id.tv_call_reminder_call_type_and_duration)).getText().toString());
        activity.findViewById(R.id.all_call_reminder_call).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reminderIsDrawnOverAppsOrOpensTheScreenWithoutThatPermission() {
        android.view.WindowManager wm = (android.view.WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE);
        CallReminderUtil.showCallReminder(call(CallLog.Calls.INCOMING_TYPE, "Ann"));
        assertTrue(((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().get(0) instanceof CallReminderView);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        android.app.AppOpsManager ops = (android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(24, app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        CallReminderUtil.showCallReminder(call(CallLog.Calls.INCOMING_TYPE, "Ann"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallReminderActivity.class.getName(), started.getComponent().getClassName());
        CallLogBean passed = started.getParcelableExtra("call_record_data");
        assertEquals("Ann", passed.callName);
    }

    public static class CallLogProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{CallLog.Calls.INCOMING_TYPE, "5550100", "Ann", 1000L, 42});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void callWatcherShowsTheReminderWhenTheCallLogChangesAfterACall() {
        org.robolectric.Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        CallReminderUtil.setUserSwitchOn(true);
        CallReminderUtil.setSwitchStatus(true);
        // the core service sets the call watcher going
        org.robolectric.android.controller.ServiceController<com.qihoo.mm.camera.service.CoreService> core =
                Robolectric.buildService(com.qihoo.mm.camera.service.CoreService.class).create();
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING);
        shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.WindowManager wm = (android.view.WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE);
        java.util.List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        CallReminderView view = (CallReminderView) views.get(views.size() - 1);
        assertEquals("Ann", ((TextView) view.findViewById(R.id.tv_call_reminder_call_name)).getText().toString());
        core.destroy();
    }
}
