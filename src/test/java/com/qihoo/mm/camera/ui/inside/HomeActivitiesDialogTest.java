package com.qihoo.mm.camera.ui.inside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.OutsideConfig;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeActivitiesDialogTest {

    @Test
    public void campaignImageOpensTheCampaignStore() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OutsideConfig config = new OutsideConfig();
        config.id = "act_summer";
        config.imga = "a.png";
        config.imgb = "b.png";
        HomeActivitiesDialog dialog = new HomeActivitiesDialog();
        Bundle args = new Bundle();
        args.putSerializable("outsideConfig", config);
        dialog.setArguments(args);
        dialog.show(home.getFragmentManager(), "HomeActivitiesDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) dialog.getDialog().findViewById(R.id.vp);
        TapOnScreen.tap(pager);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(InsideStoreActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("act_summer", ((OutsideConfig) started.getSerializableExtra("out_side_config")).id);
        assertTrue(SharedPrefs.getBoolean(home, "is_already_into_activities", false));
    }
}
