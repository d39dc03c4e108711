package com.meldabex.location.base;

/**
 * Lifecycle: start, optionally stop and start again, then destroy to release the listener.
 */
public interface ILocation {

    /**
     * 开始定位
     *
     * @param isSingleLocation 是否为单次定位
     */
    void startLocation(boolean isSingleLocation);

    /**
     * 停止定位
     */
    void stopLocation();

    /**
     * 销毁定位
     */
    void destroyLocation();
}
