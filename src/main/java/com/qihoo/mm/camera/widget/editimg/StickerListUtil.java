/*
 * Builds the sticker lists for the editor from StickerDatabase, using the added stickers of source
 * 1 and of source 2. Each group gets its own comparator. The two public combiners join the groups
 * in opposite orders. Every call queries the database again and sorts the returned list in place.
 */
package com.qihoo.mm.camera.widget.editimg;

import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.sticker.StickerDatabase;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StickerListUtil {
    /**
     * Recent (source 2) stickers come first and theme (source 1) stickers follow, appended to the
     * list that getRecentStickers returned.
     */
    public static List<Sticker> getAllStickers() {
        List<Sticker> themeAr = getThemeStickers();
        List<Sticker> recentAr = getRecentStickers();
        recentAr.addAll(themeAr);
        return recentAr;
    }
    /**
     * Same two groups as getAllStickers in reverse order: theme stickers first, then recent ones.
     */
    public static List<Sticker> getThemeAndRecentStickers() {
        List<Sticker> themeAr = getThemeStickers();
        themeAr.addAll(getRecentStickers());
        return themeAr;
    }
    public static List<Sticker> getThemeStickers() {
        List<Sticker> list = StickerDatabase.queryByAddedAndSource(true, 1);
        //同时按主题优先级和贴纸优先级的升序排序，如果都相同的话，贴纸添加时间升序排位
        Collections.sort(list, new Comparator<Sticker>() {
            @Override
            public int compare(Sticker lhs, Sticker rhs) {
                // Example: themePri 1 sorts before themePri 3 whatever their stickerPri; only
                // equal themePri values fall through to stickerPri and then to ascending addTime.
                int themeDiff = lhs.themePri - rhs.themePri;
                if (themeDiff > 0) {
                    return 1;
                } else if (themeDiff < 0) {
                    return -1;
                }
                int stickerDiff = lhs.stickerPri - rhs.stickerPri;
                if (stickerDiff > 0) {
                    return 1;
                } else if (stickerDiff < 0) {
                    return -1;
                }
                
                return  Long.compare(lhs.addTime, rhs.addTime);
                
            }
        });
        return list;
    }
    public static List<Sticker> getRecentStickers() {
        List<Sticker> rest = StickerDatabase.queryByAddedAndSource(true, 2);
        // 按添加时间降序排序，相同时按贴纸优先级升序
        Collections.sort(rest, new Comparator<Sticker>() {
            @Override
            public int compare(Sticker lhs, Sticker rhs) {
                // Newer stickers sort first, so the sign is inverted: lhs.addTime 200 against
                // rhs.addTime 100 returns -1.
                int addTimeOrder = Long.compare(lhs.addTime, rhs.addTime);
                if (addTimeOrder > 0) {
                    return -1;
                } else if (addTimeOrder < 0) {
                    return 1;
                }
                
                int stickerDiff = lhs.stickerPri - rhs.stickerPri;
                if (stickerDiff > 0) {
                    return 1;
                } else if (stickerDiff < 0) {
                    return -1;
                }
                // Stickers equal in both keys return 0, and Collections.sort is stable, so they
                // keep the order the query gave.
                return 0;
                
            }
        });
        return rest;
    }

}
