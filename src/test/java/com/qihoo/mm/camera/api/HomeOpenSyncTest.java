package com.qihoo.mm.camera.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.mm.camera.HomeActivity;
import com.qihoo.mm.camera.api.cache.OutsideConfigManager;
import com.qihoo.mm.camera.api.cache.OutsideRequestCache;
import com.qihoo.mm.camera.bean.OutsideConfig;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;
import com.qihoo.mm.camera.download.dysticker.db.DynStickerGroupStore;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapGroup;
import com.qihoo.mm.camera.download.faceswap.db.FaceSwapGroupDao;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeOpenSyncTest {
    private OutsideConfig campaign;

    private static String lastStickerGroup() {
        List<DynStickerGroup> groups = DynStickerGroupStore.loadGroups();
        return groups == null || groups.isEmpty() ? null : groups.get(groups.size() - 1).setId;
    }

    private static String firstFaceGroup() {
        List<FaceSwapGroup> groups = FaceSwapGroupDao.queryAllGroups();
        return groups.isEmpty() ? null : groups.get(0).setId;
    }

    @Test
    public void openingHomeKeepsTheStickerAndFaceGroupsAndTheCampaignTheScreensRead() throws Exception {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        SharedPrefs.putLong(RuntimeEnvironment.getApplication(), "key_home_camera_guide_animator", System.currentTimeMillis());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        for (int i = 0; i < 1500 && (lastStickerGroup() == null || firstFaceGroup() == null
                || OutsideRequestCache.getCacheKey() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("dys_set_1", lastStickerGroup());
        assertEquals("fs_stars", firstFaceGroup());
        OutsideConfigManager.getInstance().fetchConfig(new OutsideConfigManager.ConfigCallback() {
            @Override
            public void onConfig(OutsideConfig config) {
                campaign = config;
            }
        });
        for (int i = 0; i < 1500 && campaign == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("act_summer", campaign.id);
        home.pause().stop().destroy();
    }
}
