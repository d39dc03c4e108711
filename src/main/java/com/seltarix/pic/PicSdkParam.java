/*
 * Immutable settings for the picture code; PicIndex sends cid, versionCode, uiVersion and poolSize
 * in its list query, stores entries under picDir and passes testUrlPath to UrlHelper.
 */
package com.seltarix.pic;

public class PicSdkParam {

    public final String cid;
    public final String picDir;

    public final int exceptPoolSize;
    // 版本号
    public final int versionCode;
    // UI版本
    public final int uiVersion;

    // 拉取列表时的长度
    public final int poolSize;

    public final boolean autoPreload;

    public final boolean autoMarkShow;


    public final long timeOut;

    public final int maxWidth;


    public final String testUrlPath;

    /**
     * The parameter order differs from the field order: poolSize comes first and cid fourth, so
     * positional calls must follow this signature.
     */
    public PicSdkParam(int poolSize, String picDir, boolean autoPreload, String cid, int versionCode, int uiVersion,
                       int exceptPoolSize, boolean autoMarkShow, long timeOut, int maxWidth, String testUrlPath) {
        this.poolSize = poolSize;
        this.picDir = picDir;
        this.autoPreload = autoPreload;
        this.cid = cid;
        this.versionCode = versionCode;
        this.uiVersion = uiVersion;
        this.exceptPoolSize = exceptPoolSize;
        this.autoMarkShow = autoMarkShow;
        this.timeOut = timeOut;
        this.maxWidth = maxWidth;
        this.testUrlPath = testUrlPath;
    }

    @Override
    public String toString() {
        // Labels each field with an m prefix, in an order that differs from both the fields and
        // the constructor.
        return "PicSdkParam{" +
                "mPoolSize=" + poolSize +
                ", mPicDir='" + picDir + '\'' +
                ", mAutoPreload=" + autoPreload +
                ", mExceptPoolSize=" + exceptPoolSize +
                ", mAutoMarkShow=" + autoMarkShow +
                ", mCid='" + cid + '\'' +
                ", mVersionCode=" + versionCode +
                ", mUiVersion=" + uiVersion +
                ", mTimeOut=" + timeOut +
                ", mMaxWidth=" + maxWidth +
                ", mTestUrlPath='" + testUrlPath + '\'' +
                '}';
    }

}
