package com.qihoo.mm.camera.ui.store.storemanage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.ConfirmDialog;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.loader.remote.RemoteGoodsSet;
import com.qihoo.mm.camera.loader.remote.RemoteGoodsSetManager;
import com.qihoo.mm.camera.utils.FileUtil2;
import com.qihoo.mm.camera.filterdata.FilterDataStore;
import com.qihoo.mm.camera.eventbus.EventFactory;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.widget.filterpanel.SectionView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Row holder for one filter in the store manage list. Built-in filters get no delete button, so
 * only downloaded ones can be removed here.
 */
public class StoreFilterViewHolder extends BaseViewHolder{

  private Context context;

  private ImageView orderView;
  private SectionView breviaryView;
  private LocaleTextView nameView;
  private ImageView deleteView;

  public StoreFilterViewHolder(View itemView, Context context) {
    super(itemView);
    this.context = context;
    orderView = (ImageView) itemView.findViewById(R.id.filter_manage_order);
    breviaryView = (SectionView) itemView.findViewById(R.id.store_filters_breviary);
    nameView = (LocaleTextView) itemView.findViewById(R.id.manage_filter_name);
    deleteView = (ImageView) itemView.findViewById(R.id.manage_filter_delete);
  }

  @Override
  public void bind(final ManageItem manageItem, int position) {
    // getData() is cast to FilterInfo, so this holder must only be bound to filter items or the
    // cast throws.
    breviaryView.setText(((FilterInfo) manageItem.getData()).getBreviary());
    nameView.setText(((FilterInfo) manageItem.getData()).getName());

    // The listener is set again on every bind so it captures the item this recycled row now shows,
    // not an earlier one.
    deleteView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDeleteDialog(context.getResources().getString(R.string.delete_filter),
                context, ((FilterInfo) manageItem.getData()).getId());
      }
    });

    // Both branches set visibility because a recycled row keeps whatever visibility its previous
    // item left.
    if (manageItem.isBuiltIn()) {
      deleteView.setVisibility(View.GONE);
    } else {
      deleteView.setVisibility(View.VISIBLE);
    }
  }

  public void showDeleteDialog(final String title, final Context context, final String id) {
    final ConfirmDialog dialog = new ConfirmDialog(context);
    dialog.setTitle(title);
    dialog.setCancelText(context.getResources().getString(R.string.dialog_cancel));
    dialog.setConfirmText(context.getResources().getString(R.string.delete));
    dialog.show();
    dialog.setConfirmListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        deleteFilters(id);
        // Filters log 0 under this event; the sticker holder logs 1 under the same event.
        StatsReporter.logValue(20056,0L);
      }
    });
    dialog.setCancelListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

  }

  private void deleteFilters(final String id) {

    // File deletion runs off the UI thread. The finishing event is therefore posted from this
    // worker thread.
    final Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Type 0 is used for filters in both query and delete; the sticker holder uses 1.
        List<RemoteGoodsSet> result = RemoteGoodsSetManager.query(id, 0);
        if (result != null && !result.isEmpty()) {
          for (RemoteGoodsSet set : result) {
            // A null entry ends the loop, so the files of any entries after it are left in place.
            if (set == null) {
              break;
            }
            String path = set.path;
            String thumbPath = set.thumbPath;
            if (FileUtil2.exists(path)) {
              FileUtil2.deleteDirectory(path);
            }
            if (FileUtil2.exists(thumbPath)) {
              FileUtil2.deleteFile(thumbPath);
            }
          }
        }
        // The store record and the goods entry are removed even when the query returned null or
        // nothing. The event is posted last so listeners see the data already gone.
        FilterDataStore.deleteFilter(id);
        RemoteGoodsSetManager.delete(id, 0);
        EventBus.getDefault().post(EventFactory.create(10));
      }
    });
    thread.setName("deleteFiltersThread");
    thread.start();
  }
}
