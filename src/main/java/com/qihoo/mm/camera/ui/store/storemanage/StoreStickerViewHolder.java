/*
 * Binds one row of the store's sticker management list, showing the series name and a Glide-loaded
 * thumbnail, with a delete button only for stickers that are not local. The delete flow mirrors
 * the filter holder. A confirm dialog starts a worker thread that removes the theme's unzipped
 * folders and zip files, its StickerDatabase rows and its RemoteZipChecker entries under type 1,
 * then posts event 11 on the default EventBus.
 */
package com.qihoo.mm.camera.ui.store.storemanage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.loader.remote.ZipCacheEntry;
import com.qihoo.mm.camera.loader.remote.RemoteZipChecker;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.sticker.StickerDatabase;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class StoreStickerViewHolder extends ManageViewHolder {

    private Context context;
    private ImageView orderView;
    private LocaleTextView nameView;
    private ImageView deleteView;
    private ImageView imageView;

    /**
     * Built once per holder in the constructor and reused by every bind, both while loading and
     * when a load fails.
     */
    private Drawable placeholder = null;

    public StoreStickerViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.placeholder = DrawableUtils.createLogoPlaceholder();
        orderView = (ImageView) itemView.findViewById(R.id.sticker_manage_order);
        nameView = (LocaleTextView) itemView.findViewById(R.id.manage_sticker_name);
        deleteView = (ImageView) itemView.findViewById(R.id.manage_sticker_delete);
        imageView = (ImageView) itemView.findViewById(R.id.item_sticker_img);
    }

    /**
     * Visibility is set before the text, image and listener. The payload is cast to
     * StickersManageData, so any other payload throws ClassCastException.
     */
    @Override
    public void bind(final ManageData manageItem, int position) {
        if (manageItem.isLocal()) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }
        nameView.setText(((StickersManageData) manageItem.getData()).getSeriesName());
        // asBitmap decodes the thumbnail as a still bitmap, and dontAnimate drops Glide's fade.
        // Loading into imageView also cancels any earlier request on the same recycled view, so a
        // late image cannot land in the wrong row.
        Glide.with(context).load(((StickersManageData) manageItem.getData()).getThumbnail()).asBitmap().placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);

        // Replaced on every bind so the captured manageItem is always the row's current item; for
        // local items the button is GONE and takes no taps.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(context.getResources().getString(R.string.delete_sticker),
                        context, ((StickersManageData) manageItem.getData()).getThemeId());
            }
        });
    }

    /**
     * Only Yes deletes and reports 20056 with 1, the filter holder's 0. Both buttons dismiss the
     * dialog first.
     */
    public void showDeleteDialog(final String title, final Context context, final String stickerId) {
        final StandardDialog dialog = new StandardDialog(context);
        dialog.setMessage(title);
        dialog.setNoButtonText(context.getResources().getString(R.string.dialog_cancel));
        dialog.setYesButtonText(context.getResources().getString(R.string.delete));
        dialog.show();
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteStickers(stickerId);
                StatsReporter.report(20056, 1L);
            }
        });
        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void deleteStickers(final String stickerId) {

        // The deletion runs on its own thread with no handle kept, so it finishes even if the row
        // is recycled or the screen closes.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Type 1 selects sticker entries. With a null or empty result no files are
                // touched, but the database and cache cleanup still run.
                List<ZipCacheEntry> result = RemoteZipChecker.getEntries(stickerId, 1);
                if (result != null && !result.isEmpty()) {
                    for (ZipCacheEntry set : result) {
                        // A null entry ends the loop, and entries after it keep their files.
                        if (set == null) {
                            break;
                        }
                        String path = set.unZipPath;
                        String thumbPath = set.zipPath;
                        if (FileUtils.fileExists(path)) {
                            FileUtils.deleteRecursively(path);
                        }
                        if (FileUtils.fileExists(thumbPath)) {
                            FileUtils.deleteFile(thumbPath);
                        }
                    }
                }
                // This cleanup runs only after the file loop. Event 11 is posted last, so a
                // subscriber sees it only once the rows and entries are gone.
                StickerDatabase.deleteByThemeId(stickerId);
                RemoteZipChecker.removeEntries(stickerId, 1);
                EventBus.getDefault().post(EventMessage.obtain(11));
            }
        });
        thread.setName("deleteStickersThread");
        thread.start();
    }

}
