/*
 * Turns a flat sticker list into element and section rows for the panel, and gives null for a null
 * or empty list. Stickers without a theme or thumbnail are dropped first. Two fixed rows come
 * first, then each remaining sticker becomes an element, and each theme seen for the first time
 * becomes a section that points at its first element.
 */
package com.qihoo.mm.camera.widget.stickerpanel;

import com.qihoo.mm.camera.sticker.Sticker;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class StickerDataBuilder {

    public static StickerDataBuilder getInstance() {
        // Holder idiom: the JVM creates the instance when SingletonHolder is first loaded, which
        // happens on the first getInstance call.
        return StickerDataBuilder.SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        public static StickerDataBuilder instance = new StickerDataBuilder();
    }

    public StickerData buildStickerData(List<Sticker> stickers) {
        if (stickers == null || stickers.isEmpty()) {
            return null;
        }

        final StickerData data = new StickerData();
        data.elements = new ArrayList<>();
        data.sections = new ArrayList<>();

        final List<String> themes = new ArrayList<>();
        // This removes bad entries from the caller's own list, so the list must support removal
        // and shrinks for the caller too. If every entry is dropped, the result still has the two
        // fixed rows and no sections.
        final ListIterator<Sticker> iterator = stickers.listIterator();
        for (Sticker sticker ; iterator.hasNext() ; ) {
            sticker = iterator.next();
            if (sticker == null || sticker.themeShortName == null || sticker.thumbnail == null) {
                iterator.remove();
            }
        }

        // Element 0 is an empty sticker marked selected and element 1 is the promotional one, so
        // real stickers start at position 2.
        final StickerElementItem keepElement = new StickerElementItem();
        final Sticker keepSticker = new Sticker(); // Just for keep sticker
        keepSticker.isEmpty = true;
        keepElement.data = keepSticker;
        keepElement.position = 0;
        keepElement.selected = true;
        data.elements.add(keepElement);

        final StickerElementItem listElement = new StickerElementItem();
        listElement.data = Sticker.createPromotionalSticker(); // Just for promotion sticker
        listElement.position = 1;
        data.elements.add(listElement);

        int position = 2;
        int sectionPosition = 0;
        for (Sticker sticker : stickers) {
            // Each section points at the first element of its theme. Example: themes
            // A, A, B give A firstElementPosition 2 and B 4.
            if (!themes.contains(sticker.themeShortName)) {
                final StickerSectionItem sectionItem = new StickerSectionItem();
                sectionItem.data = sticker.thumbnail;
                sectionItem.position = sectionPosition++;
                sectionItem.firstElementPosition = position;
                sectionItem.themeName = sticker.themeShortName;
                themes.add(sticker.themeShortName);
                data.sections.add(sectionItem);
            }

            final StickerElementItem elementItem = new StickerElementItem();
            elementItem.data = sticker;
            elementItem.position = position++;
            data.elements.add(elementItem);
        }
        themes.clear();
        return data;
    }

    public static class StickerData {
        public List<StickerElementItem> elements;
        public List<StickerSectionItem> sections;
    }
}
