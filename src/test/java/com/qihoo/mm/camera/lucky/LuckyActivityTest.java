package com.qihoo.mm.camera.lucky;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        lucky.findViewById(R.id.close).performClick();
        assertTrue(lucky.isFinishing());
    }
}
