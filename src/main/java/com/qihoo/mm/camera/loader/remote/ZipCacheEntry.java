/*
 * Record of one downloaded pack that ZipDownloadTask saves and reads back through
 * RemoteZipChecker. It tracks the pack's zip file, unpack folder, theme and RemoteZipType code. A
 * zipStatus other than 0 or 1 makes the task treat the entry as unusable.
 */
package com.qihoo.mm.camera.loader.remote;

import android.os.SystemClock;

public class ZipCacheEntry {
    /**
     * 远程压缩包地址
     */
    public String url;
    /**
     * 特效包主题ID
     */
    public String themeId;
    /**
     * 压缩包路径
     */
    public String zipPath;
    /**
     * 解压目录路径
     */
    public String unZipPath;
    /**
     * 压缩包状态 0为已下载，1为已解压
     */
    public int zipStatus = 0;
    /**
     * 类型
     */
    public int type;
    /**
     * 记录操作时间
     */
    public long opTime = System.currentTimeMillis() * 1000;


    @Override
    public String toString() {
        // The label reads ZipCache rather than the class name, which matters when searching logs.
        return "ZipCache{" +
                "url='" + url + '\'' +
                ", themeId='" + themeId + '\'' +
                ", zipPath='" + zipPath + '\'' +
                ", unZipPath='" + unZipPath + '\'' +
                ", zipStatus=" + zipStatus +
                ", type=" + type +
                ", opTime=" + opTime +
                '}';
    }
}
