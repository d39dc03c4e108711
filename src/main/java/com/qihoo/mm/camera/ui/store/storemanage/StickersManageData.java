/*
 * Holds one sticker theme's row for the store management list. It stores the theme id, short name
 * and thumbnail from the theme's first sticker, the theme's full name as its series name, and a
 * local flag from that sticker's source. getData returns the object itself and isLocal reads this
 * class's own flag, so a holder casts getData back to this class to read the fields.
 */
package com.qihoo.mm.camera.ui.store.storemanage;

public class StickersManageData extends ManageData {
    private String themeId;
    private String thumbnail;
    private String seriesName;
    private String themeShortName;
    private boolean isStickerLocal;

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public boolean isLocal() {
        // Reads this class's own flag, which setLocal writes.
        return isStickerLocal();
    }


    public void setThemeShortName(String themeShortName) {
        this.themeShortName = themeShortName;
    }

    public String getThumbnail() {
        return thumbnail;
    }


    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public boolean isStickerLocal() {
        return isStickerLocal;
    }

    public void setLocal(boolean local) {
        isStickerLocal = local;
    }

    @Override
    public String toString() {
        return "StickersManageData{" +
                "themeId='" + themeId + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", mSeriesName='" + seriesName + '\'' +
                ", mThemeShortName='" + themeShortName + '\'' +
                ", isStickersLocal=" + isStickerLocal +
                '}';
    }
}
