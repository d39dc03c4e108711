/*
 * Hosts the collage editor: a TemplateWorkSpace that shows the chosen template's photos, and a
 * SelectTemplateLayout for picking albums and templates, finishing and closing. Switching
 * templates goes through applyTemplate, which carries photo sources across before handing the
 * template to the workspace. Picking photos for a slot opens another screen and comes back through
 * onActivityResult with request code 0. Events arrive on the main thread via EventBus, registered
 * in onCreate and unregistered in onDestroy. The saved flag decides at destroy time whether the
 * interstitial shown on open is discarded.
 */
package com.qihoo.mm.camera.collage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.adv.placement.AdPlacementManager;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.collage.template.ui.view.CollageLayout;
import com.qihoo.mm.camera.collage.template.ui.view.CollagePhotoView;
import com.qihoo.mm.camera.collage.template.ui.view.PhotoSelector;
import com.qihoo.mm.camera.collage.template.ui.view.TemplateDialog;
import com.qihoo.mm.camera.collage.template.ui.view.TemplateWorkSpace;
import com.qihoo.mm.camera.eventbus.BaseEvent;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo.mm.camera.widget.template.SelectTemplateLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TemplateWorkSpaceActivity extends BaseActivity implements PhotoSelector {

    private TemplateWorkSpace workSpace;
    private SelectTemplateLayout templateLayout;
    private Template template;
    private Goods goods;
    /**
     * Set from the intent extra in onCreate or onNewIntent and cleared after the album is selected
     * on the next focus gain, so the album jump happens once per intent.
     */
    private boolean fromApply;
    /**
     * Becomes true on the first finish that captures a bitmap; onDestroy discards the interstitial
     * only while it is still false.
     */
    private boolean saved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.template_workspace_layout);
        workSpace = (TemplateWorkSpace) findViewById(R.id.template_workspace);
        workSpace.setPhotoSelector(this);
        setStatusBarColor(0xFF1A1A1A);

        templateLayout = (SelectTemplateLayout) findViewById(R.id.select_template_layout);
        templateLayout.setOnClickListener(new SelectTemplateLayout.SelectTemplateActionListener() {
            @Override public void onShopClick() {
                StatsReporter.report(30004);
                IntentLauncher.startTemplates(TemplateWorkSpaceActivity.this);
            }

            @Override public void onCloseClick() {
                showTemplateDialog();
            }

            @Override public void onFinishClick() {
                // Finishing stops with a toast when storage is low, and does nothing when every
                // slot of the workspace is empty.
                if (CameraStorage.isStorageLow()) {
                    ToastHelper.getInstance().show(R.string.edit_free_space_low_tips_text);
                    return;
                }
                if (!workSpace.isAllEmpty()) {
                    if (!saved) {
                        saved = true;
                    }

                    IntentLauncher.startSaveImageResult(TemplateWorkSpaceActivity.this, false, workSpace.captureBitmap(), true, null,
                            SaveImageType.Collage);
                    // Reports the template id and the number of slots holding a drawable, joined
                    // by a bar, e.g. an id of abc with three filled slots gives abc|3.
                    StatsReporter
                            .report(30005, String.format("%s|%d", template.templateId, countPhotos()), "");
                }
            }
        });
        templateLayout.setOnSelcetTemplateListener(new SelectTemplateLayout.OnTemplateSelectedListener() {
            @Override public void onTemplateSelected(Template template) {
                applyTemplate(template);
            }
        });

        Intent intent = getIntent();
        List<Album> albums = TemplateReposity.INSTANCE.getAlbumList();
        templateLayout.setAlbums(albums);
        if (intent != null) {
            template = (Template) intent.getParcelableExtra("TEMPLATE_EXTRA");
            fromApply = intent.getBooleanExtra("bool_extra_from_apply", false);
            if (fromApply) {
                goods = (Goods) intent.getSerializableExtra("extra_apply_goods");
            }
            // Throws if the album list is empty. The passed template is applied here only when it
            // is the first template of the first album; an apply start passes no template.
            Album album = albums.get(0);
            if (album != null && album.templates != null) {
                Template t = album.templates.get(0);
                if (template != null && template.templateId.equals(t.templateId)) {
                    applyTemplate(template);
                }
            }
        }

        // Non-VIP users see the interstitial for placement 423 on open, and the collage result ad
        // is preloaded; onDestroy discards 423 if nothing was saved.
        if (!VipUtil.isVip()) {
            InterstitialAds.showAdForAction(this, 423, "ACTION_COLLAGE_RESULT");
            AdPlacementManager.preload(SaveImageType.Collage);
        }
    }

    /**
     * Only updates the apply extras; the album switch itself waits for the next
     * onWindowFocusChanged with focus.
     */
    @Override protected void onNewIntent(Intent intent) {
        if (intent != null) {
            fromApply = intent.getBooleanExtra("bool_extra_from_apply", false);
            if (fromApply) {
                goods = (Goods) intent.getSerializableExtra("extra_apply_goods");
            }
        }
    }

    /**
     * Counts child views of the collage layout that are CollagePhotoView with a non-null drawable;
     * other children and empty slots are skipped, and a missing layout gives zero.
     */
    private int countPhotos() {
        CollageLayout layout = workSpace.getImagesCollageLayout();
        int count = 0;
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View v = layout.getChildAt(i);
                if (v instanceof CollagePhotoView) {
                    if (((CollagePhotoView) v).getDrawable() != null) {
                        count++;
                    }
                }
            }
        }

        return count;
    }

    private void showTemplateDialog() {
        TemplateDialog dialog = new TemplateDialog();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialog.show(transaction, "template");
    }

    /**
     * Each focus gain reselects the current template in the picker; the goods album is selected at
     * most once per apply intent because fromApply is cleared first.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (template != null && templateLayout != null) {
                templateLayout.selectTemplate(template);
            }
            if (fromApply && goods != null) {
                fromApply = false;
                templateLayout.selectAlbum(goods.set_id);
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Request code 0 comes from onSourceSelected; the returned array must hold
                    // exactly template.imageSize paths, or a RuntimeException is thrown before the
                    // workspace is touched.
                    String[] sources = data.getStringArrayExtra("select_photos_result");
                    if (sources == null || sources.length != template.imageSize) {
                        throw new RuntimeException("选择的图片和数和总数对不上");
                    }
                    // The workspace gets the same template, then the new images, and then its
                    // sources are cleared and synced, in this order.
                    workSpace.setTemplateNoHandle(template);
                    workSpace.refreshImages(sources);
                    workSpace.clearSources();
                    workSpace.syncSources();
                    break;
                default:
                    break;
            }
        }
    }

    @Override public void onSourceSelected(String[] urls, int index) {
        IntentLauncher.startSelectPhotosForResult(this, 0, urls, index);
    }

    /**
     * Copies photo sources slot by slot from the current template into the incoming one for the
     * first min(old, new) slots, then makes it current. For example, a 4-slot template moved to a
     * 2-slot one keeps the first 2, and moved to a 6-slot one fills the first 4 and leaves the
     * rest as they were. A null template is ignored.
     */
    private void applyTemplate(Template until) {
        if (until != null) {
            if (this.template != null && this.template.images != null && until.images != null) {
                int i;
                if (until.images.size() >= template.images.size()) {
                    i = this.template.images.size();
                } else {
                    i = until.images.size();
                }
                for (int index = 0; index < i; index++) {
                    until.images.get(index).src = this.template.images.get(index).src;
                }
            }
            this.template = until;
            workSpace.setTemplate(until);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (!saved) {
            InterstitialAds.discardAd(423);
        }
    }

    /**
     * Each WorkSpaceEvent carries its own handling, which is run against this activity.
     */
    public void onEventMainThread(WorkSpaceEvent event) {
        if (event != null) {
            event.handle(this);
        }
    }

    /**
     * Back does not finish directly; it opens the same template dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        showTemplateDialog();
    }

    public void onEventMainThread(EventMessage event){
        switch (event.getType()){
            // Type 8 reloads the album list from the repository into the picker.
            case 8:
                List<Album> albums = TemplateReposity.INSTANCE.getAlbumList();
                templateLayout.setAlbums(albums);
                break;
        }
    }

    /**
     * 海报合成页使用的类型
     */
    public static class WorkSpaceEvent extends BaseEvent {

    }

}
