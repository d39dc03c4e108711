package com.qihoo.mm.camera.ui.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.service.CoreService;
import com.qihoo.mm.camera.ui.weather.WeatherLocalUtils;
import com.qihoo.mm.camera.ui.weather.binder.WeatherBinderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherSearchCityActivityTest {
    private WeatherSearchCityActivity activity;

    /** The ripple views take their clicks from touches, once the press animation ends. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Types the words, searches, and waits (at most 30 s) for the first result row to show the expected text. */
    private TextView search(String words, String expected) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.ed_content)).setText(words);
        tap(activity.findViewById(R.id.fl_search));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        TextView row = null;
        for (int i = 0; i < 3000 && (row == null || !row.getText().toString().startsWith(expected)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
            row = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.tv_content);
        }
        return row;
    }

    @Test
    public void searchedCityIsPickedAndStoredAsTheChosenOne() throws Exception {
        WeatherServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the weather service the app binds (CoreService's weather binder)
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                new WeatherBinderFactory().getBinder());
        WeatherLocalUtils.getInstance();
        activity = Robolectric.buildActivity(WeatherSearchCityActivity.class).setup().get();

        assertEquals("No results ", search("zzz", "No results").getText().toString());
        // beside typed words the delete button shows, and clears them
        View delete = activity.findViewById(R.id.im_delete);
        assertTrue(delete.isShown() && delete.getWidth() > 0);
        delete.performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.ed_content)).getText().toString());
        TextView row = search("lond", "London");
        assertTrue(row.getText().toString().startsWith("London"));
        tap(row);
        assertEquals("London", WeatherLocalUtils.getSelectedCityName());
        assertTrue(activity.isFinishing());
    }
}
