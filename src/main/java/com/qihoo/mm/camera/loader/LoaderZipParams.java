/*
 * Mutable settings for loading a zip package: its path, the extraction path, whether it comes from
 * assets, and a from value. toString prints all four values.
 */
package com.qihoo.mm.camera.loader;

public class LoaderZipParams {
    private String zipPath;
    private String unZipPath;
    private boolean inAssets;
    /**
     * Stays 1 unless setFrom is called.
     */
    private int from = 1;

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getUnZipPath() {
        return unZipPath;
    }

    public void setUnZipPath(String unZipPath) {
        this.unZipPath = unZipPath;
    }

    public boolean isInAssets(){
        return inAssets;
    }

    public void setInAssets(boolean inAssets) {
        this.inAssets = inAssets;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "LoaderZipParams{" +
                "from=" + from +
                ", zipPath='" + zipPath + '\'' +
                ", unZipPath='" + unZipPath + '\'' +
                ", isInAssets=" + inAssets +
                '}';
    }
}
