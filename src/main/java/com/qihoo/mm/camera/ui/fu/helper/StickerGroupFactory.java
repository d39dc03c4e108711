package com.qihoo.mm.camera.ui.fu.helper;

import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.download.dysticker.bean.FaceUnityDynamicSticker;
import com.qihoo.mm.camera.download.dysticker.db.DynStickerItemStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's built-in groups: My (the manage button, then the downloaded stickers), the
 * placeholder group shown while no server group is known, and the stickers that ship with the app.
 */
public class StickerGroupFactory {
    private static final int FALLBACK_CELLS = 12;

    public static DynStickerGroup createFirstGroup() {
        DynStickerGroup group = newGroup(DynStickerGroup.DataType.My);
        DynStickerItem deleteButton = new DynStickerItem();
        deleteButton.itemType = DynStickerItem.StickerItemType.DELETE_BUTTON;
        group.dataList.add(deleteButton);
        List<DynStickerItem> downloaded = DynStickerItemStore.findFinishedItems();
        if (downloaded != null) {
            group.dataList.addAll(downloaded);
        }
        return group;
    }

    public static DynStickerGroup createFallbackGroup() {
        DynStickerGroup group = newGroup(DynStickerGroup.DataType.Set);
        for (int i = 0; i < FALLBACK_CELLS; i++) {
            DynStickerItem item = new DynStickerItem();
            item.itemType = DynStickerItem.StickerItemType.DEFAULT_DRAWABLE;
            group.dataList.add(item);
        }
        return group;
    }

    public static DynStickerGroup createLocalGroup() {
        DynStickerGroup group = newGroup(DynStickerGroup.DataType.Local);
        for (FaceUnityDynamicSticker sticker : FaceUnityDynamicSticker.values()) {
            if (sticker == FaceUnityDynamicSticker.NONE) {
                continue;
            }
            DynStickerItem item = new DynStickerItem();
            item.itemType = DynStickerItem.StickerItemType.LOCAL_STICKER;
            item.id = sticker.value;
            item.faceUnitySticker = sticker;
            // The cell shows the icon resource kept in position.
            item.position = sticker.iconId;
            group.dataList.add(item);
        }
        return group;
    }

    private static DynStickerGroup newGroup(DynStickerGroup.DataType type) {
        DynStickerGroup group = new DynStickerGroup();
        group.dataType = type;
        group.dataList = new ArrayList<>();
        return group;
    }
}
