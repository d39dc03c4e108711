/*
 * Holds one age effect's display state: resource ids for its normal and selected icons, a title, a
 * selection flag, and the years passed to adjustAge when it is chosen.
 */
package com.qihoo.mm.camera.oldify;

public class EffectItem {
    private int selectedIconRes;
    private int normalIconRes;
    private String title;
    /**
     * EffectAdapter clears this on all items before setting one, keeping a single selection.
     */
    private boolean selected;
    private int years;

    public int getSelectedIconRes() {
        return selectedIconRes;
    }

    public void setSelectedIconRes(int selectedIconRes) {
        this.selectedIconRes = selectedIconRes;
    }

    public int getNormalIconRes() {
        return normalIconRes;
    }

    public void setNormalIconRes(int normalIconRes) {
        this.normalIconRes = normalIconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getYears() {
        return years;
    }

    public void setYears(int years) {
        this.years = years;
    }
}
