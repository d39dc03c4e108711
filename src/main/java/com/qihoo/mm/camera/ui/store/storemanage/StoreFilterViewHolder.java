/*
 * Binds one row of the store's filter management list, showing a theme's short name and series
 * name, with a delete button only for themes that are not local. Tapping delete opens a confirm
 * dialog. Confirming starts a worker thread that removes the theme's unzipped folders and zip
 * files, its FilterDao rows and its RemoteZipChecker entries, then posts event 10 on the default
 * EventBus.
 */
package com.qihoo.mm.camera.ui.store.storemanage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.loader.remote.ZipCacheEntry;
import com.qihoo.mm.camera.loader.remote.RemoteZipChecker;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.widget.filterpanel.SectionView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class StoreFilterViewHolder extends ManageViewHolder{

  /**
   * Kept from the constructor because bind and showDeleteDialog both need it, for resource strings
   * and for building the dialog.
   */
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

  /**
   * The payload is cast to FilterManageData, so the adapter must give this holder only filter
   * items; any other payload throws ClassCastException. The click listener is replaced on every
   * bind, so a recycled row always deletes the theme it currently shows.
   */
  @Override
  public void bind(final ManageData manageItem, int position) {
    breviaryView.setText(((FilterManageData) manageItem.getData()).getThemeShortName());
    nameView.setText(((FilterManageData) manageItem.getData()).getSeriesName());

    deleteView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDeleteDialog(context.getResources().getString(R.string.delete_filter),
                context, ((FilterManageData) manageItem.getData()).getThemeId());
      }
    });

    // The listener above is set even for local themes, but a GONE view cannot be tapped, so local
    // themes cannot be deleted from here.
    if (manageItem.isLocal()) {
      deleteView.setVisibility(View.GONE);
    } else {
      deleteView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Both listeners are attached after show() and both dismiss the dialog. Only Yes starts the
   * deletion and reports event 20056 with 0; the sticker holder sends 1.
   */
  public void showDeleteDialog(final String title, final Context context, final String id) {
    final StandardDialog dialog = new StandardDialog(context);
    dialog.setMessage(title);
    dialog.setNoButtonText(context.getResources().getString(R.string.dialog_cancel));
    dialog.setYesButtonText(context.getResources().getString(R.string.delete));
    dialog.show();
    dialog.setYesClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        deleteFilters(id);
        StatsReporter.report(20056,0L);
      }
    });
    dialog.setNoClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

  }

  private void deleteFilters(final String id) {

    // File and database work runs on a new named thread that nobody joins, so the dialog closes at
    // once and no failure is passed back to the row.
    final Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Type 0 selects filter entries; the sticker holder passes 1. A null or empty list skips
        // file removal, but the database and cache rows below are still deleted.
        List<ZipCacheEntry> result = RemoteZipChecker.getEntries(id, 0);
        if (result != null && !result.isEmpty()) {
          for (ZipCacheEntry set : result) {
            // A null entry ends the scan, so any entries after it keep their files.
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
        // Rows and cache entries are removed only after the files, and event 10 is posted from
        // this worker thread once all of it is done.
        FilterDao.deleteByThemeId(id);
        RemoteZipChecker.removeEntries(id, 0);
        EventBus.getDefault().post(EventMessage.obtain(10));
      }
    });
    thread.setName("deleteFiltersThread");
    thread.start();
  }
}
