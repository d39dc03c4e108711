package com.qihoo.mm.camera.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.qihoo.mm.camera.TapOnScreen.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.meldabex.adv.help.AdsTestSupport;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LuckyActivityTest {

    @Test
    public void backIsIgnoredAndCloseLeaves() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyActivity.class).putExtra("type", 1);
        LuckyActivity lucky = Robolectric.buildActivity(LuckyActivity.class, intent).setup().get();
        // While the gift box is loading, back does not leave the page; only the close button does.
        lucky.onBackPressed();
        assertFalse(lucky.isFinishing());
        // The close button is tapped where it shows on the screen.
        tap(lucky.findViewById(R.id.close));
        assertTrue(lucky.isFinishing());
    }

    @Test
    public void withNoAdForItsPositionThePageOffersARefreshThatLoadsAgain() throws Exception {
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyActivity.class).putExtra("type", 1);
        LuckyActivity lucky = Robolectric.buildActivity(LuckyActivity.class, intent).setup().get();
        View loading = lucky.findViewById(R.id.lucky_anim_Image);
        View refresh = lucky.findViewById(R.id.refresh_container);
        // The ad server has nothing for this position: once the loading time is over, the refresh panel shows.
        for (int i = 0; i < 1000 && refresh.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, lucky.findViewById(R.id.adv_container).getVisibility());

        lucky.findViewById(R.id.refresh).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());
    }
}
