package com.qihoo.mm.camera.ui.challenge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChallengeThemeActivityTest {

    private ChallengeThemeActivity open(int function) {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startChallengeTheme(caller, function, "12", "t9", "Sunset");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ChallengeThemeActivity theme = Robolectric.buildActivity(ChallengeThemeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return theme;
    }

    @Test
    public void theThemeIsTitledAndJoinableWhenItHasAFunction() {
        ChallengeThemeActivity theme = open(1);
        assertEquals("# Sunset", ((TextView) theme.findViewById(R.id.title_theme_name)).getText().toString());
        assertEquals(View.VISIBLE, theme.findViewById(R.id.join_now).getVisibility());
    }

    @Test
    public void aThemeWithoutAFunctionHasNoJoinButton() {
        ChallengeThemeActivity theme = open(0);
        assertEquals(View.GONE, theme.findViewById(R.id.join_now).getVisibility());
    }
}
