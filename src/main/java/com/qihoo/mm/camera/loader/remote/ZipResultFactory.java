package com.qihoo.mm.camera.loader.remote;

public interface ZipResultFactory<R> {
    /**
     * 创建结果对象
     *  @param oldDir       本地旧特效压缩包目录
     * @param newDir       本地新特效压缩包目录
     * @param themeId      特效包主题ID
     * @param cachedOnFail 失败后是否需要使用本地缓存
     * @param allowStale   新特效包可用前是否使用本地缓存
     * @return 结果对象
     */
    R create(String oldDir, String newDir, String themeId, boolean cachedOnFail, boolean allowStale);
}
