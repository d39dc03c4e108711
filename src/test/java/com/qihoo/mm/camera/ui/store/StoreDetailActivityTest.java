package com.qihoo.mm.camera.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.album.PhotosActivity;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.bean.parser.GoodsParser;
import com.qihoo.mm.camera.sticker.StickerDatabase;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.widget.ProgressButton;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp")
public class StoreDetailActivityTest {
    private String base;

    @Before
    public void setUp() {
        base = ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    private Goods sticker(int index) throws Exception {
        String list = new String(Files.readAllBytes(new File(ApiServer.dataDir(), "mall/list/sticker.json").toPath()), "UTF-8");
        return GoodsParser.parseGoods(new JSONArray(list.replace("{base}", base)).getJSONObject(index));
    }

    private static StoreDetailActivity open(Goods goods) {
        StoreDetailActivity activity = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class)
                        .putExtra("goods_info", goods).putExtra("goods_type", GoodsType.STICKER.name())).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void freeStickerPackIsDownloadedInstalledAndOfferedForUse() throws Exception {
        Goods goods = sticker(0);
        StoreDetailActivity activity = open(goods);
        ProgressButton button = (ProgressButton) activity.findViewById(R.id.store_detail_purchase_btn);
        assertFalse(StickerDatabase.isThemeAdded(goods.set_id));

        TapOnScreen.tap(button);
        for (int i = 0; i < 1500 && !(StickerDatabase.isThemeAdded(goods.set_id)
                && activity.getString(R.string.store_apply).equals(button.getText().toString())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(StickerDatabase.isThemeAdded(goods.set_id));
        assertEquals(activity.getString(R.string.store_apply), button.getText().toString());

        // applying it opens the photo picker with the pack and closes the detail
        TapOnScreen.tap(button);
        Intent apply = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(goods.set_id, ((Goods) apply.getSerializableExtra("extra_apply_goods")).set_id);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coinPackNeedsTheWholePriceAndIsChargedWhenItsDownloadCompletes() throws Exception {
        Goods goods = sticker(1);
        StoreDetailActivity activity = open(goods);
        ProgressButton button = (ProgressButton) activity.findViewById(R.id.store_detail_purchase_btn);
        SlotsPrefs.setAvailableCoins(goods.coin - 1);
        TapOnScreen.tap(button);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NoCoinDialogFragment"));
        assertFalse(StickerDatabase.isThemeAdded(goods.set_id));

        SlotsPrefs.setAvailableCoins(goods.coin);
        TapOnScreen.tap(button);
        for (int i = 0; i < 1500 && !(StickerDatabase.isThemeAdded(goods.set_id) && SlotsPrefs.getAvailableCoins() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(StickerDatabase.isThemeAdded(goods.set_id));
        assertEquals(0, SlotsPrefs.getAvailableCoins());
    }

    @Test
    public void screenOpenedWithoutGoodsStaysUpAndBackClosesIt() {
        StoreDetailActivity activity = open(null);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
