package com.qihoo.mm.camera.db.table;

/**
 * A stored collage template; file names are relative to resDir, images and stickers hold the
 * placeholders as JSON.
 */
public class CollageTemplate {
    public String templateId;
    public String albumId;
    public float width;
    public float height;
    public String resDir;
    public String bgImage;
    public int fillStyle;
    public String bgColor;
    public String sample;
    public String icon;
    public int imageSize;
    public String images;
    public String stickers;
    public long addTime;
    public int priority;
}
