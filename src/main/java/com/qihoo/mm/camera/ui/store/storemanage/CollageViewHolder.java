/*
 * Binds one collage album row in the management list and lets the user delete an album that is not
 * local. bind hides the delete button for local albums, loads the thumbnail with Glide and links
 * the button to a confirmation dialog. Confirming starts a background thread that removes the
 * album's zip and unzipped files and drops it from the template and zip registries. The thread
 * then posts event messages, and StoreCollageFragment rebuilds its list when it receives type 12.
 */
package com.qihoo.mm.camera.ui.store.storemanage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.loader.remote.RemoteZipChecker;
import com.qihoo.mm.camera.loader.remote.ZipCacheEntry;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.widget.template.ColorFilterImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CollageViewHolder extends ManageViewHolder {
    private Drawable placeholder;

    private ColorFilterImageView colorFilterImage;
    private LocaleTextView nameText;
    private ImageView deleteButton;
    private ImageView orderButton;
    private Context context;

    /**
     * The context is kept for Glide, resource strings and the dialog. The placeholder is created
     * once per holder and reused for both the loading image and the error image.
     */
    public CollageViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        placeholder = DrawableUtils.createLogoPlaceholder();
        colorFilterImage = (ColorFilterImageView) itemView.findViewById(R.id.item_collage_img);
        nameText = (LocaleTextView) itemView.findViewById(R.id.manage_collage_name);
        deleteButton = (ImageView) itemView.findViewById(R.id.manage_collage_delete);
        orderButton = (ImageView) itemView.findViewById(R.id.collage_manage_order);
    }

    @Override
    public void bind(final ManageData data, int position) {
        // Rows are recycled, so visibility is set in both branches. If only one branch set it, a
        // reused holder would keep the previous row's button state.
        if(data.isLocal()){
            deleteButton.setVisibility(View.GONE);
        }else{
            deleteButton.setVisibility(View.VISIBLE);
        }
        // getData returns the CollageManageData itself, so the cast holds for rows built by
        // StoreCollageFragment. A thumbnail that fails to load falls back to the same placeholder.
        Glide.with(context)
                .load(((CollageManageData) data.getData()).getThumbnail())
                .asBitmap()
                .centerCrop()
                .dontAnimate()
                .placeholder(placeholder)
                .error(placeholder)
                .into(colorFilterImage);
        colorFilterImage.applyWhiteFilter();
        nameText.setText(((CollageManageData) data.getData()).getSeriesName());
        // Each bind replaces the listener, so a click always refers to the album currently bound
        // to this holder.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The series name carries the album id, which deleteCollage uses as the key for
                // the zip entries and the template registry.
                showDeleteDialog(context.getResources().getString(R.string.delete_collage), context, ((CollageManageData) data.getData()).getSeriesName());
            }
        });
    }

    public void showDeleteDialog(String tip, Context context, final String id) {
        final StandardDialog dialog = new StandardDialog(context);
        dialog.setMessage(tip);
        dialog.setNoButtonText(context.getResources().getString(R.string.dialog_cancel));
        dialog.setYesButtonText(context.getResources().getString(R.string.delete));
        dialog.show();
        // The dialog is dismissed before deletion starts, and the deletion itself runs off the
        // main thread, so the click returns at once.
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteCollage(id);
                StatsReporter.report(20056, 2L);
            }
        });
        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * File deletion runs on a named worker thread so disk I/O stays off the main thread. The UI
     * learns that it finished only through the EventBus posts at the end, which
     * StoreCollageFragment receives on the main thread.
     */
    private void deleteCollage(final String id) {
        Thread deleteCollage = new Thread(new Runnable() {
            @Override
            public void run() {
                List<ZipCacheEntry> list = RemoteZipChecker.getEntries(id, 2);
                // With a null or empty entry list, file cleanup is skipped, but the registry
                // removal and the events below still run.
                if (null != list && !list.isEmpty()) {
                    for (ZipCacheEntry entry : list) {
                        if (null == entry) {
                            break;
                        }
                        String zipPath = entry.zipPath;
                        String unzipPath = entry.unZipPath;
                        // Each path is checked before deleting. The zip is removed as a single
                        // file, while the unzipped path is removed recursively.
                        if (FileUtils.fileExists(zipPath))
                            FileUtils.deleteFile(zipPath);
                        if (FileUtils.fileExists(unzipPath))
                            FileUtils.deleteRecursively(unzipPath);
                    }
                }

                // Registries are cleared only after the files, and the events are posted last, so
                // listeners reload from the updated registries.
                TemplateProvider.TemplateChecker.remove(id);
                RemoteZipChecker.removeEntries(id, 2);
                EventBus.getDefault().post(EventMessage.obtain(12));
                EventBus.getDefault().post(EventMessage.obtain(8));
            }
        });
        deleteCollage.setName("deleteCollageThread");
        deleteCollage.start();
    }
}
