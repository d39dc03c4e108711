package com.qihoo.mm.camera.ui.fu.helper;

import android.text.TextUtils;

import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;

import java.util.List;

/**
 * Copies a sticker's new state onto its cells in every group, since one sticker can show in
 * several groups (its set, New, My).
 */
public class StickerStateUpdater {

    public static void updateNotDownloaded(DynStickerItem item, List<DynStickerGroup> groups) {
        for (DynStickerItem cell : cellsOf(item, groups)) {
            cell.downloadStatus = item.downloadStatus;
            cell.downloadSize = 0;
            cell.selected = false;
        }
        for (DynStickerGroup group : groups) {
            if (group.dataType == DynStickerGroup.DataType.My) {
                group.dataList.removeAll(cellsOf(item, group));
            }
        }
    }

    public static void updateDownloading(DynStickerItem item, List<DynStickerGroup> groups) {
        for (DynStickerItem cell : cellsOf(item, groups)) {
            cell.downloadStatus = item.downloadStatus;
            cell.downloadSize = item.downloadSize;
            cell.zipSize = item.zipSize;
        }
    }

    /**
     * Also adds the sticker to the My group, after its manage button, when it is not there yet.
     */
    public static void updateDownloaded(DynStickerItem item, List<DynStickerGroup> groups) {
        for (DynStickerItem cell : cellsOf(item, groups)) {
            cell.downloadStatus = item.downloadStatus;
            cell.downloadSize = item.downloadSize;
            cell.selected = false;
        }
        for (DynStickerGroup group : groups) {
            if (group.dataType == DynStickerGroup.DataType.My && cellsOf(item, group).isEmpty()) {
                group.dataList.add(Math.min(1, group.dataList.size()), item);
            }
        }
    }

    /**
     * Marks the sticker's cells selected or not in the groups of the given type.
     */
    public static void updateSelection(DynStickerItem item, List<DynStickerGroup> groups, DynStickerGroup.DataType type) {
        for (DynStickerGroup group : groups) {
            if (group.dataType == type) {
                for (DynStickerItem cell : cellsOf(item, group)) {
                    cell.selected = item.selected;
                }
            }
        }
    }

    private static List<DynStickerItem> cellsOf(DynStickerItem item, List<DynStickerGroup> groups) {
        List<DynStickerItem> cells = new java.util.ArrayList<>();
        if (groups != null) {
            for (DynStickerGroup group : groups) {
                cells.addAll(cellsOf(item, group));
            }
        }
        return cells;
    }

    private static List<DynStickerItem> cellsOf(DynStickerItem item, DynStickerGroup group) {
        List<DynStickerItem> cells = new java.util.ArrayList<>();
        if (group.dataList != null) {
            for (DynStickerItem cell : group.dataList) {
                if (cell == item || (item.id != null && TextUtils.equals(cell.id, item.id))) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }
}
