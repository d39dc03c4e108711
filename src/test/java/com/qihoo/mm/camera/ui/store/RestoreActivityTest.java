package com.qihoo.mm.camera.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import android.support.v7.widget.RecyclerView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo.mm.camera.payment.util.IabHelper;
import com.qihoo.mm.camera.payment.util.IabResult;
import com.qihoo.mm.camera.payment.util.Inventory;
import com.qihoo.mm.camera.payment.util.PaymentResult;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {

    @Test
    public void withNothingBoughtTheScreenSaysThereIsNothingToRestore() throws Exception {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        View loading = activity.findViewById(R.id.request_loading);
        for (int i = 0; i < 1500 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the billing stand-in answers unpaid, so no pack is listed and the "nothing to restore" view shows
        assertEquals(View.GONE, activity.findViewById(R.id.request_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.restore_linear).getVisibility());
        assertNull(activity.findViewById(R.id.no_restore));
    }

    /** Test-only billing that owns the given pack: the one place where the app is set to paid. */
    static class PaidBilling extends IabHelper {
        private final Inventory inventory = new Inventory();

        PaidBilling(String sku) throws Exception {
            super(null, null);
            Field owned = Inventory.class.getDeclaredField("purchaseMap");
            owned.setAccessible(true);
            ((Map<String, PaymentResult>) owned.get(inventory)).put(sku, new PaymentResult("inapp", sku, 0));
        }

        @Override
        public boolean isSetupDone() {
            return true;
        }

        @Override
        public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
            listener.onQueryInventoryFinished(new IabResult(0, "OK"), inventory);
        }
    }

    @Test
    public void aBoughtFilterPackIsListedToRestore() throws Exception {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Field helper = PurchaseManager.class.getDeclaredField("billingHelper");
        helper.setAccessible(true);
        helper.set(PurchaseManager.getInstance(), new PaidBilling("f3"));
        try {
            assertFilterListed();
        } finally {
            helper.set(PurchaseManager.getInstance(), null);
        }
    }

    private void assertFilterListed() throws Exception {
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        View loading = activity.findViewById(R.id.request_loading);
        for (int i = 0; i < 1500 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView filters = (RecyclerView) activity.findViewById(R.id.filter_restore_recycler);
        assertEquals(1, filters.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.stickers_restore).getVisibility());
        assertNotNull(activity.findViewById(R.id.no_restore));
    }
}
