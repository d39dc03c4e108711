package com.qihoo.mm.camera.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.collage.pick.photo.SelectPhotosActivity;
import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.collage.template.ui.view.CollageLayout;
import com.qihoo.mm.camera.collage.template.ui.view.CollagePhotoView;
import com.qihoo.mm.camera.collage.template.ui.view.TemplateWorkSpace;
import com.qihoo.mm.camera.loader.AlbumLoader;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TemplateWorkSpaceActivityTest {

    private Template template;

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // A collage pack as it is unpacked: two photo slots side by side.
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "collage/template/a1");
        write(new File(pack, "album.json"), "{\"albumId\":\"a1\",\"version\":\"1\",\"icon\":\"icon.png\"}");
        write(new File(pack, "icon.png"), "png");
        write(new File(pack, "templates/t1/template.json"), "{\"albumId\":\"a1\",\"templateId\":\"t1\",\"icon\":\"t.png\",\"width\":200,"
                + "\"height\":100,\"bgColor\":\"#FFFFFF\",\"imageSize\":2,\"images\":["
                + "{\"left\":0,\"top\":0,\"width\":100,\"height\":100},{\"left\":100,\"top\":0,\"width\":100,\"height\":100}]}");
        write(new File(pack, "templates/t1/t.png"), "png");
        AlbumLoader.loadAlbum(pack, 1, 1);
        TemplateReposity.INSTANCE.loadTemplates();
        Album album = TemplateReposity.INSTANCE.getAlbumById("a1").get(0);
        template = album.templates.get(0);
    }

    @Test
    public void anEmptySlotAsksForPhotosAndShowsThePicked() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startTemplateWorkSpace(caller, template);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        TemplateWorkSpaceActivity collage = Robolectric.buildActivity(TemplateWorkSpaceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TemplateWorkSpace workSpace = (TemplateWorkSpace) collage.findViewById(R.id.template_workspace);
        CollageLayout slots = workSpace.getImagesCollageLayout();
        assertEquals(2, slots.getChildCount());
        CollagePhotoView first = (CollagePhotoView) slots.getChildAt(0);
        assertTrue(first.isPhotoEmpty());

        // The empty slot offers "add", which opens the photo picker on this slot.
        first.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().performClick();
        Intent pick = shadowOf(collage).getNextStartedActivity();
        assertEquals(SelectPhotosActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(0, pick.getIntExtra("focus_index", -1));

        shadowOf(collage).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("select_photos_result", new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"}));
        assertEquals("/sdcard/a.jpg", first.getPlaceholder().src);
        assertEquals("/sdcard/b.jpg", ((CollagePhotoView) slots.getChildAt(1)).getPlaceholder().src);
    }
}
