package com.qihoo.mm.camera.ui.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChallengePreviewActivityTest {

    @Test
    public void showsThePhotoNameAndLikesAndCloses() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengePreviewActivity.class)
                .putExtra("extra_img_name", "Sunset")
                .putExtra("extra_img_url", "http://127.0.0.1:1/big.jpg")
                .putExtra("extra_placeholder_url", "http://127.0.0.1:1/small.jpg")
                .putExtra("extra_like_num", "42");
        ChallengePreviewActivity activity = Robolectric.buildActivity(ChallengePreviewActivity.class, intent).setup().get();
        assertEquals("Sunset", ((TextView) activity.findViewById(R.id.challenge_preview_name)).getText().toString());
        assertEquals("42", ((TextView) activity.findViewById(R.id.challenge_preview_like)).getText().toString());
        activity.findViewById(R.id.challenge_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
