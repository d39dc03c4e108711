package com.qihoo.mm.camera.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import server.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private Application app;

    @Before
    public void setUp() {
        FeedbackServer.start();
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
    }

    private List<FeedbackServer.Feedback> awaitPosts(int count) throws InterruptedException {
        for (int i = 0; i < 3000 && FeedbackServer.received().size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return FeedbackServer.received();
    }

    @Test
    public void categoryTextEmailAndImageReachTheServer() throws Exception {
        Activity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.feedback_list);
        // row 0 is the header, so row 3 is the third category
        listView.performItemClick(listView.getChildAt(3), 3, 3);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("feedback_index", -1));

        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        ((EditText) feedback.findViewById(R.id.etContent)).setText("The camera freezes");
        ((EditText) feedback.findViewById(R.id.etAddress)).setText("user@example.com");
        feedback.findViewById(R.id.feedback_image_1).performClick();
        File png = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        int before = FeedbackServer.received().size();
        feedback.findViewById(R.id.custom_button_text).performClick();

        FeedbackServer.Feedback post = awaitPosts(before + 1).get(before);
        assertEquals("withanother", post.query.get("k4"));
        assertEquals("user@example.com", post.query.get("k8"));
        assertEquals("The camera freezes", new String(Base64.decode(post.query.get("k9"), Base64.DEFAULT), "UTF-8"));
        assertTrue(post.files.get("feedback0").length > 0);
        // the screen closes once the reply has come back
        for (int i = 0; i < 3000 && !feedback.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void invalidEmailIsNotSent() {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class).putExtra("feedback_index", 3)).setup().get();
        ((EditText) feedback.findViewById(R.id.etContent)).setText("Please add more stickers");
        ((EditText) feedback.findViewById(R.id.etAddress)).setText("not-an-address");
        int before = FeedbackServer.received().size();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        feedback.findViewById(R.id.custom_button_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, FeedbackServer.received().size());
        assertTrue(!feedback.isFinishing());
    }
}
