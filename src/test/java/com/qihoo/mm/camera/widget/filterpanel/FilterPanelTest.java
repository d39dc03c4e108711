package com.qihoo.mm.camera.widget.filterpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterTempDataManager;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterPanelTest {

    /** A swipe on the camera preview steps through the filters, wrapping round at both ends, passing over the pro entry. */
    @Test
    public void swipingStepsThroughTheFiltersAndWrapsRound() {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(context);
        List<CameraFilter> filters = FilterTempDataManager.getFilterItems();
        int count = filters.size();
        String last = filters.get(count - 1).getId();

        FilterPanel panel = new FilterPanel(context);
        panel.setFilters(filters, "");
        final List<String> chosen = new ArrayList<>();
        panel.setOnFilterSelectedListener(new ItemCallback<CameraFilter>() {
            @Override
            public void onBind(CameraFilter data) {
                chosen.add(data.getId());
            }

            @Override
            public void onSelect(CameraFilter data) {
            }
        });

        panel.selectDefault();
        panel.showPreviousFilter();
        panel.showNextFilter();
        panel.showNextFilter();

        List<String> expected = new ArrayList<>();
        // The panel opens with the no-filter item, then the "pro" item (goods, passed over), then the filters given.
        expected.add("id_origin");
        expected.add(last);
        expected.add("id_origin");
        expected.add(filters.get(0).getId());
        assertEquals(expected, chosen);
    }

    /** With one filter beside the original and pro entries, the random button picks that filter every time. */
    @Test
    public void randomPickWithOneFilterKeepsPickingIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(context);
        List<CameraFilter> filters = new ArrayList<>(FilterTempDataManager.getFilterItems().subList(0, 1));
        FilterPanel panel = new FilterPanel(context);
        panel.setFilters(filters, "");
        final List<String> chosen = new ArrayList<>();
        panel.setOnFilterSelectedListener(new ItemCallback<CameraFilter>() {
            @Override
            public void onBind(CameraFilter data) {
                chosen.add(data.getId());
            }

            @Override
            public void onSelect(CameraFilter data) {
                chosen.add(data.getId());
            }
        });
        final View random = panel.findViewById(R.id.filter_random_select);
        // Two taps on a thread of their own, so a pick that never ends fails the test instead of hanging it.
        Thread taps = new Thread(new Runnable() {
            @Override
            public void run() {
                random.performClick();
                random.performClick();
            }
        });
        taps.setDaemon(true);
        taps.start();
        taps.join(20000);
        assertFalse("the random pick never ends", taps.isAlive());
        List<String> expected = new ArrayList<>();
        expected.add(filters.get(0).getId());
        expected.add(filters.get(0).getId());
        assertEquals(expected, chosen);
    }
}
