/*
 * Holds one collage album's row for the store management list. It stores a thumbnail source, a
 * series name that also acts as the album id when the album is deleted, and a local flag set from
 * the album's source. getData returns the object itself, so a holder casts the result back to this
 * class to read the fields.
 */
package com.qihoo.mm.camera.ui.store.storemanage;

public class CollageManageData extends ManageData {
    private String thumbnail;
    private String mSeriesName;
    private String mThemeShortName;
    private boolean isCollageLocal;

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public boolean isLocal() {
        // Reads this class's own flag, which setLocal writes. CollageViewHolder hides the delete
        // button when it is true.
        return isCollageLocal();
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSeriesName() {
        return mSeriesName;
    }

    public void setSeriesName(String seriesName) {
        this.mSeriesName = seriesName;
    }

    public boolean isCollageLocal() {
        return isCollageLocal;
    }

    public void setLocal(boolean local) {
        isCollageLocal = local;
    }

    @Override
    public String toString() {
        return "CollageManageData{" +
                "thumbnail='" + thumbnail + '\'' +
                ", mSeriesName='" + mSeriesName + '\'' +
                ", mThemeShortName='" + mThemeShortName + '\'' +
                ", isCollageLocal=" + isCollageLocal +
                '}';
    }
}
