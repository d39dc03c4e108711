package com.qihoo.mm.camera.ui.store.storemanage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.ConfirmDialog;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.loader.remote.RemoteGoodsSet;
import com.qihoo.mm.camera.loader.remote.RemoteGoodsSetManager;
import com.qihoo.mm.camera.utils.FileUtil2;
import com.qihoo.mm.camera.sticker.StickerStore;
import com.qihoo.mm.camera.eventbus.EventFactory;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.common.DrawableUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Row holder for one sticker in the store manage list. The delete button is hidden for built-in
 * stickers.
 */
public class StoreStickerViewHolder extends BaseViewHolder {

    private Context context;
    private ImageView orderView;
    private LocaleTextView nameView;
    private ImageView deleteView;
    private ImageView imageView;

    private Drawable placeholder = null;

    public StoreStickerViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        // Fetched once per holder and reused for every row this holder binds.
        this.placeholder = DrawableUtils.getPlaceholder();
        orderView = (ImageView) itemView.findViewById(R.id.sticker_manage_order);
        nameView = (LocaleTextView) itemView.findViewById(R.id.manage_sticker_name);
        deleteView = (ImageView) itemView.findViewById(R.id.manage_sticker_delete);
        imageView = (ImageView) itemView.findViewById(R.id.item_sticker_img);
    }

    @Override
    public void bind(final ManageItem manageItem, int position) {
        // Both branches set visibility because recycled rows keep the previous item's state.
        if (manageItem.isBuiltIn()) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }
        // getData() is cast to StickerInfo, so only sticker items may be bound here.
        nameView.setText(((StickerInfo) manageItem.getData()).getName());
        Glide.b(context).a(((StickerInfo) manageItem.getData()).getIconUrl()).j().a(placeholder).b(placeholder).a().a(imageView);

        // Re-registered on each bind so the captured id matches the row's current item.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(context.getResources().getString(R.string.delete_sticker),
                        context, ((StickerInfo) manageItem.getData()).getId());
            }
        });
    }

    public void showDeleteDialog(final String title, final Context context, final String stickerId) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(title);
        dialog.setCancelText(context.getResources().getString(R.string.dialog_cancel));
        dialog.setConfirmText(context.getResources().getString(R.string.delete));
        dialog.show();
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteStickers(stickerId);
                // The value 1 marks a sticker delete; filter deletes log 0 under the same event.
                StatsReporter.logValue(20056, 1L);
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void deleteStickers(final String stickerId) {

        // Disk deletion happens on a named worker thread, and the completion event is posted from
        // that thread.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Type 1 selects sticker sets; the same value must be passed to delete below.
                List<RemoteGoodsSet> result = RemoteGoodsSetManager.query(stickerId, 1);
                if (result != null && !result.isEmpty()) {
                    for (RemoteGoodsSet set : result) {
                        // The first null entry stops the loop; later entries keep their files.
                        if (set == null) {
                            break;
                        }
                        String path = set.path;
                        String thumbPath = set.thumbPath;
                        // Each path is checked first, so a set whose files are already gone is
                        // skipped without error.
                        if (FileUtil2.exists(path)) {
                            FileUtil2.deleteDirectory(path);
                        }
                        if (FileUtil2.exists(thumbPath)) {
                            FileUtil2.deleteFile(thumbPath);
                        }
                    }
                }
                // Records are removed whether or not any files were found. The event goes out only
                // after both removals.
                StickerStore.deleteSticker(stickerId);
                RemoteGoodsSetManager.delete(stickerId, 1);
                EventBus.getDefault().post(EventFactory.create(11));
            }
        });
        thread.setName("deleteStickersThread");
        thread.start();
    }

}
