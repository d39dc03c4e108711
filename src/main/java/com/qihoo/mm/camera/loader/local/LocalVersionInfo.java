/*
 * Plain holder for a current and a last version number, both 0 until set; LocalStickerLoader
 * passes it unchanged to its base zip loader.
 */
package com.qihoo.mm.camera.loader.local;

public class LocalVersionInfo {
    private int currVersion;
    private int lastVersion;


    public int getCurrVersion() {
        return currVersion;
    }

    public void setCurrVersion(int currVersion) {
        this.currVersion = currVersion;
    }

    public int getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(int lastVersion) {
        this.lastVersion = lastVersion;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix that the fields lack, so log searches must use mCurrVersion
        // and mLastVersion.
        return "LocalVersionInfo{"
                +"mCurrVersion="+currVersion
                +", mLastVersion="+lastVersion
                +"}";
    }

}
