package com.prirara.module.inset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.meldabex.adv.help.AdsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MagicNativeServiceTest {
    @Test
    public void clientLearnsThatASlotWithoutAdCannotShow() throws Exception {
        AdsTestSupport.start(RuntimeEnvironment.getApplication());
        MagicNativeService service = Robolectric.buildService(MagicNativeService.class).create().get();
        IBinder binder = service.onBind(new Intent(NativeClient.ACTION_INSET));
        INativeService remote = INativeService.Stub.asInterface(binder);
        final List<String> heard = new ArrayList<>();
        remote.registerListener(new IAdListener.Stub() {
            public void onAdLoaded(int slotId) { heard.add("loaded " + slotId); }
            public void onError(int slotId) { heard.add("error " + slotId); }
            public void onAdDisplayed(int slotId) { heard.add("displayed " + slotId); }
            public void onAdClicked(int slotId) { heard.add("clicked " + slotId); }
            public void onAdClosed(int slotId) { heard.add("closed " + slotId); }
        });
        remote.showInterstitial(4243);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error 4243]", heard.toString());
    }

    @Test
    public void onlyTheInsetActionBinds() {
        MagicNativeService service = Robolectric.buildService(MagicNativeService.class).create().get();
        assertNull(service.onBind(new Intent("other")));
    }
}
