package com.qihoo.mm.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class TitledActivity extends BaseActivity {
        View content;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            content = new View(this);
            setContentView(content);
            setTitleText(R.string.app_name);
        }
    }

    public static class PlainActivity extends TitledActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            needStatusBarTint = false;
            needTitleBar = false;
            super.onCreate(savedInstanceState);
        }
    }

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void contentGoesUnderTheTitleBarByDefault() {
        ActivityController<TitledActivity> controller = Robolectric.buildActivity(TitledActivity.class).setup();
        TitledActivity activity = controller.get();
        assertNotNull(activity.titleBar);
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.shared_title_text)).getText().toString());
        assertSame(activity.findViewById(R.id.shared_content), activity.content.getParent());
        assertEquals(activity.getResources().getColor(R.color.shared_status_bar), activity.getWindow().getStatusBarColor());
        assertTrue(ActivityTracker.isRunning(TitledActivity.class));

        activity.findViewById(R.id.shared_title_back).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertFalse(ActivityTracker.isRunning(TitledActivity.class));
    }

    @Test
    public void flagsClearedBeforeOnCreateSkipBothSetups() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        assertNull(activity.titleBar);
        assertNull(activity.findViewById(R.id.shared_title_bar));
        assertTrue(activity.content.isAttachedToWindow());
        assertFalse(activity.getWindow().getStatusBarColor()
                == activity.getResources().getColor(R.color.shared_status_bar));
    }
}
