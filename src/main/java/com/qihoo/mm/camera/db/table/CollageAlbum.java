package com.qihoo.mm.camera.db.table;

/**
 * A stored collage album; fullname is the JSON of its names by language, icon is relative to resDir.
 */
public class CollageAlbum {
    public String albumId;
    public String fullname;
    public String resDir;
    public String icon;
    public int source;
    public String version;
    public float price;
    public boolean isAdded;
    public long addTime;
}
