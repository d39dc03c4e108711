/*
 * Holds one filter theme's row for the store management list. It stores the theme id and full
 * series name taken from the theme's first filter, the theme short name used as the grouping key,
 * and a local flag from that filter's source. getData returns the object itself and isLocal reads
 * this class's own flag, so holders cast getData back to this class.
 */
package com.qihoo.mm.camera.ui.store.storemanage;

public class FilterManageData extends ManageData {
    private String mThemeID;
    private String mThemeShort;
    private String mSeriesName;
    private boolean isFilterLocal;

    public String getThemeId() {
        return mThemeID;
    }

    public void setThemeId(String themeId) {
        this.mThemeID = themeId;
    }

    public String getThemeShortName() {
        return mThemeShort;
    }

    public void setThemeShortName(String themeShortName) {
        this.mThemeShort = themeShortName;
    }

    public String getSeriesName() {
        return mSeriesName;
    }

    public void setSeriesName(String seriesName) {
        this.mSeriesName = seriesName;
    }

    public boolean isFilterLocal() {
        return isFilterLocal;
    }

    public void setLocal(boolean local) {
        isFilterLocal = local;
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public boolean isLocal() {
        return isFilterLocal();
    }

    @Override
    public String toString() {
        return "FilterManageData{" +
                "mThemeID='" + mThemeID + '\'' +
                ", mThemeShort='" + mThemeShort + '\'' +
                ", mSeriesName='" + mSeriesName + '\'' +
                ", isFilterLocal=" + isFilterLocal +
                '}';
    }
}
