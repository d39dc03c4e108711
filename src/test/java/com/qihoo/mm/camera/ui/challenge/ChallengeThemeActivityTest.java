package com.qihoo.mm.camera.ui.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.qihoo.mm.camera.TapOnScreen.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.PhotoFromType;
import com.qihoo.mm.camera.album.PhotosActivity;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChallengeThemeActivityTest {

    private ChallengeThemeActivity open(int function) {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startChallengeTheme(caller, function, "12", "t1", "Sunset");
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

    @Test
    public void theGridShowsTheFirstPageAndJoinOpensTheGalleryAfterTheRules() throws Exception {
        ChallengeThemeActivity theme = open(3);
        RecyclerView grid = (RecyclerView) theme.findViewById(R.id.challenge_theme_recycler);
        for (int i = 0; i < 2000 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The header, then a full page of 12 of the theme's 14 photos.
        assertEquals(13, grid.getAdapter().getItemCount());

        // The first join shows the rules; closing them goes on to the gallery.
        tap(theme.findViewById(R.id.join_now));
        assertNull(shadowOf(theme).getNextStartedActivity());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete));
        Intent gallery = shadowOf(theme).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(PhotoFromType.FROM_CHALLENGE, gallery.getSerializableExtra("keyFromWhichPage"));
    }
}
