package com.qihoo.mm.camera.collage.pick.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.collage.pick.photo.SelectPhotosActivity;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.loader.AlbumLoader;
import com.qihoo.mm.camera.loader.local.LocalZipTask;
import com.qihoo.mm.camera.loader.local.LocalZipType;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SelectTemplateActivityTest {

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void withoutInstalledCollagePacksThePickerCloses() {
        TemplateReposity.INSTANCE.loadTemplates();
        SelectTemplateActivity select = Robolectric.buildActivity(SelectTemplateActivity.class).setup().get();
        assertTrue(select.isFinishing());
    }

    @Test
    public void eachInstalledPackIsOnePageAndTheStoreOpensFromTheTopBar() throws Exception {
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "collage/template/s1");
        write(new File(pack, "album.json"), "{\"albumId\":\"s1\",\"version\":\"1\",\"icon\":\"icon.png\"}");
        write(new File(pack, "icon.png"), "png");
        write(new File(pack, "templates/s1t1/template.json"), "{\"albumId\":\"s1\",\"templateId\":\"s1t1\",\"icon\":\"t.png\","
                + "\"width\":100,\"height\":100,\"bgColor\":\"#FFFFFF\",\"imageSize\":1,\"images\":["
                + "{\"left\":0,\"top\":0,\"width\":100,\"height\":100}]}");
        write(new File(pack, "templates/s1t1/t.png"), "png");
        AlbumLoader.loadAlbum(pack, 1, 1);
        TemplateReposity.INSTANCE.loadTemplates();

        SelectTemplateActivity select = Robolectric.buildActivity(SelectTemplateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(select.isFinishing());
        ViewPager pages = (ViewPager) select.findViewById(R.id.select_template_content);
        assertEquals(1, pages.getAdapter().getCount());

        select.findViewById(R.id.select_template_store).performClick();
        assertEquals("com.qihoo.mm.camera.ui.store.TemplateActivity",
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aTappedBundledTemplateOpensThePhotoPickerWithIt() {
        // What LocalZipInitializer.loadCollageTemplates runs on its pool, here on this thread.
        new LocalZipTask(LocalZipType.COLLAGE_TEMPLATE).run();
        TemplateReposity.INSTANCE.loadTemplates();
        SelectTemplateActivity select = Robolectric.buildActivity(SelectTemplateActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = (ViewPager) select.findViewById(R.id.select_template_content);
        RecyclerView list = (RecyclerView) pages.getChildAt(0);
        // The template grid gets the room below the top bar and the album tabs; a template is tapped where it shows.
        View row = list.getChildAt(0);
        TapOnScreen.tap(row);

        Intent picker = shadowOf(select).getNextStartedActivity();
        assertEquals(SelectPhotosActivity.class.getName(), picker.getComponent().getClassName());
        Template picked = picker.getParcelableExtra("photos_template");
        int row0 = list.getChildAdapterPosition(row);
        assertEquals(TemplateReposity.INSTANCE.getAlbumById("a_basic").get(0).templates.get(row0).templateId, picked.templateId);
    }
}
