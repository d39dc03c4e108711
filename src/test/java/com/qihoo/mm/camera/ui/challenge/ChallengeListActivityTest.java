package com.qihoo.mm.camera.ui.challenge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChallengeListActivityTest {

    @Test
    public void theChallengeListOpensFromItsLauncherAndBackLeaves() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startChallengeList(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ChallengeListActivity list = Robolectric.buildActivity(ChallengeListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isFinishing());
        assertNotNull(((RecyclerView) list.findViewById(R.id.challenge_list_recycler)).getAdapter());
        list.findViewById(R.id.challenge_back).performClick();
        assertTrue(list.isFinishing());
    }
}
