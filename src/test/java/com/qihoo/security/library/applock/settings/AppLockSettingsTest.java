package com.qihoo.security.library.applock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.security.library.applock.util.AppLockUtil;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLockSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pinAndPatternAreCheckedAgainstTheKindInUse() {
        assertFalse(AppLockUtil.isPasswordSet(context));
        AppLockSettings.savePasscode(context, "2580", AppLockSettings.TYPE_PIN);
        assertTrue(AppLockUtil.isPasswordSet(context));
        assertTrue(AppLockSettings.verifyPin(context, "2580"));
        assertFalse(AppLockSettings.verifyPin(context, "2581"));
        assertFalse(AppLockSettings.verifyPattern(context, "2580"));
        assertFalse("stored as a digest", SharedPrefs.getString(context, "app_lock_pin").contains("2580"));

        AppLockSettings.savePasscode(context, "14789", AppLockSettings.TYPE_PATTERN);
        assertEquals(AppLockSettings.TYPE_PATTERN, AppLockSettings.getLockType(context));
        assertTrue(AppLockSettings.verifyPasscode(context, "14789"));
        assertFalse(AppLockSettings.verifyPasscode(context, "2580"));
        assertFalse(AppLockSettings.verifyPasscode(context, null));
    }

    @Test
    public void answerMustMatchTheStoredQuestion() {
        AppLockSettings.saveQuestion(context, "What is your birthday?", "19900101");
        assertTrue(AppLockSettings.checkAnswer(context, "What is your birthday?", "19900101"));
        assertFalse(AppLockSettings.checkAnswer(context, "What is your birthday?", "19900102"));
        assertFalse(AppLockSettings.checkAnswer(context, "Another question?", "19900101"));
        assertFalse(AppLockSettings.checkAnswer(context, null, "19900101"));
    }
}
