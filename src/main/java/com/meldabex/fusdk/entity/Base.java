/*
 * Common state for loadable resources: a schema-prefixed path, a name, and a removed flag and an
 * index that callers set after construction. FileHelper.readByteArray takes the path to load the
 * resource.
 */
package com.meldabex.fusdk.entity;

/**
 * 整个库的核心数据结构
 */
public class Base {

    protected String mPathWithCategory;
    protected String mName;
    protected boolean mRemoved;
    protected int mItemGlIndex;

    public Base(String pathWithCategory, String name) {
        mPathWithCategory = pathWithCategory;
        mName = name;
    }

    public String getPathWithCategory() {
        return mPathWithCategory;
    }

    public String getName() {
        return mName;
    }

    public boolean isRemoved() {
        return mRemoved;
    }

    public void setRemoved(boolean removed) {
        mRemoved = removed;
    }

    public int getItemGlIndex() {
        return mItemGlIndex;
    }

    public void setItemGlIndex(int itemGlIndex) {
        mItemGlIndex = itemGlIndex;
    }
}
