package com.qihoo.mm.camera.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private final Locale deviceLocale = Locale.getDefault();

    @Before
    public void setUp() {
        AppContextHolder.setContext(context);
    }

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void noChoiceFollowsTheDeviceAndAChoiceWins() {
        LocaleManager manager = LocaleManager.getInstance();
        Locale.setDefault(Locale.FRANCE);
        assertEquals("", manager.getSavedLocale());
        assertEquals("fr", manager.getCurrentLanguage());
        assertFalse(LocaleChecker.isDomestic(context));

        SharedPrefs.putString(context, "language", "de_DE");
        assertEquals("de", manager.getCurrentLanguage());
        // no German strings: the default ones are shown
        assertEquals("Camera", manager.getString(R.string.app_name));

        Locale.setDefault(Locale.CHINA);
        SharedPrefs.putString(context, "language", "");
        assertEquals("zh", manager.getCurrentLanguage());
        assertTrue(LocaleChecker.isDomestic(context));
    }
}
