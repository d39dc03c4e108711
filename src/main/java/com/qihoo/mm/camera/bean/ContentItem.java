/*
 * Holds one content entry with its goods, and classifies it as filter, sticker or collage by its
 * type string.
 */
package com.qihoo.mm.camera.bean;

public class ContentItem {
    public String id;
    public String name;
    public String type;
    public Goods goods;

    /**
     * Each check compares against the constant first, so a null type gives false rather than an
     * exception.
     */
    public boolean isFilter() {
        return "filter".equals(type);
    }

    public boolean isSticker() {
        return "sticker".equals(type);
    }

    public boolean isCollage() {
        return "collage".equals(type);
    }
}
