package com.qihoo.mm.camera.filterdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.SQLException;
import android.net.Uri;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(FilterProvider.class, "pola.cam.video.android.provider.filter");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues filter(String id, String theme, String name, boolean added) {
        FilterResources resources = new FilterResources();
        resources.mName = name;
        resources.mThemeId = theme;
        resources.mThemeName = theme;
        resources.mThumbnail = "/thumbs/" + id + ".png";
        return FilterDao.toContentValues(new CameraFilter.CameraFilterBuilder().setId(id).setCostType(1)
                .setCodePath("/filters/" + id).setFilterType(1).setAdded(added).setSource(2)
                .setResources(resources).build());
    }

    @Test
    public void savedFilterIsReadBackUpdatedAndDeletedWithItsTheme() {
        assertEquals(1, FilterDao.updateFilter("f1", filter("f1", "t1", "Fresh", true)));
        assertTrue(shadowOf(resolver).getNotifiedUris().get(0).uri.toString().startsWith(FilterProvider.filterUri.toString()));
        assertEquals("Fresh", FilterDao.findByFilterId("f1").getResources().mName);
        assertEquals("f1", FilterDao.findByDataPath("/filters/f1").getId());

        FilterDao.updateFilter("f1", filter("f1", "t1", "Fresh 2", false));
        List<CameraFilter> added = FilterDao.queryAddedBySource(true, 2);
        assertTrue(added.isEmpty());
        assertEquals("Fresh 2", FilterDao.findByFilterId("f1").getResources().mName);

        FilterDao.deleteByThemeId("t1");
        assertNull(FilterDao.findByFilterId("f1"));
    }

    @Test
    public void anUnknownTableIsNotServed() {
        Uri unknown = Uri.parse("content://pola.cam.video.android.provider.filter/unknown");
        assertNull(resolver.query(unknown, null, null, null, null));
        assertEquals(0, resolver.delete(unknown, null, null));
        try {
            resolver.insert(unknown, new ContentValues());
            fail();
        } catch (SQLException expected) {
        }
    }

    @Test
    public void builtInFiltersAreTheFaceUnityOnes() {
        List<CameraFilter> filters = FilterTempDataManager.getFilterItems();
        assertEquals(5, filters.size());
        assertEquals("delta", filters.get(0).getId());
        assertEquals(FilterTempDataManager.FaceUnityFilter.TOKYO, FilterTempDataManager.findFilter(filters.get(3).getId()));
        assertTrue(filters.get(4).getResources().mThumbnail.startsWith("android.resource://"));
    }
}
