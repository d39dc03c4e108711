package com.qihoo.mm.camera.applock.item;

/**
 * A row of the app lock lists: a section (level 1) or an app (level 2).
 */
public class ApplockItem {
    /** 0 locked or selected, 1 not. */
    public int checkStatus;
    /** 0 for an app row; a section is 1 when open and 2 when closed. */
    public int isExpand;
    public int level;
    public String label;
    public String pkgName;
    /** 1 for an app recommended for locking. */
    public int showType;
}
