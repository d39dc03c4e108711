/*
 * Holds the serializable capture settings that CameraController keeps across activity recreation
 * by storing the whole object in the saved-state Bundle. Nearly every accessor is a plain getter
 * or setter without validation. The exception is getFlashMode, which reports flash as unsupported
 * whenever the front camera is selected. The controller reads cameraId when opening and switching
 * cameras, and forces flash off on a switch.
 */
package com.qihoo.mm.camera.capture;

import android.hardware.Camera;

import java.io.Serializable;

/**
 * 相机配置信息
 * 保存相机的配置信息，如闪光灯模式、美化参数、比例、滤镜等。
 */
public class CameraConfig implements Serializable {

    /**
     * Flash mode codes. These ints are only compared with each other and have no link to the
     * Camera.Parameters string constants.
     */
    public static final int FLASH_MODE_NOT_SUPPORT = -1;
    public static final int FLASH_MODE_OFF = 1;
    public static final int FLASH_MODE_TORCH = 3;

    public static final String FILTER_ID_DEFAULT = "";
    /**
     * The ratio codes are labels, not numeric ratios: 1 means 9:16, 2 means 3:4 and 3 means 1:1.
     */
    public static final int FRAME_RATIO_1_1 = 3;
    public static final int FRAME_RATIO_3_4 = 2;
    public static final int FRAME_RATIO_9_16 = 1;

    /**闪光灯模式*/
    private int flashMode = FLASH_MODE_OFF;

    /**美化参数配置*/
    private boolean liquefaction = false;//瘦脸
    private boolean darkCorner = false; //暗角
    private boolean enableBeauty = false; //美颜
    /**
     * Defaults to 0.5; setBrightness enforces no range.
     */
    private float brightness = 0.5f; //磨皮
    /**相机输出帧的宽高比*/
    private int frameRatio = FRAME_RATIO_9_16;
    /**前后置摄像头id*/
    private int cameraId = 0;
    /**滤镜id*/
    private String filterId = FILTER_ID_DEFAULT;
    /**自定义本地滤镜配置路径*/
    private String filterPath = null;

    public CameraConfig() {
    }

    /*
        闪光灯
     */
    public int getFlashMode() {
        // Masks the stored value only while the front camera is selected. The stored flashMode
        // itself is left unchanged.
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? FLASH_MODE_NOT_SUPPORT : flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    /*
        瘦脸
     */
    public boolean isLiquefaction() {
        return liquefaction;
    }

    public void setLiquefaction(boolean enable) {
        liquefaction = enable;
    }

    /*
        暗角
     */
    public boolean isDarkCorner() {
        return darkCorner;
    }

    public void setDarkCorner(boolean enable) {
        darkCorner = enable;
    }

    /*
        美颜
     */
    public boolean isEnableBeauty() {
        return enableBeauty;
    }

    public void setEnableBeauty(boolean enable) {
        enableBeauty = enable;
    }

    /*
        磨皮
     */
    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    /*
        相机宽高比
     */
    public int getFrameRatio() {
        return frameRatio;
    }

    public void setFrameRatio(final int ratio) {
        frameRatio = ratio;
    }

    /*
        前后置摄像头
     */
    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int id) {
        cameraId = id;
    }

    /*
        滤镜配置
     */
    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String id) {
        filterId = id;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setFilterPath(String path) {
        filterPath = path;
    }

    @Override
    public String toString() {
        // Multi-line dump of the settings, one "name=value" per line, for logging.
        return  "\n flashMode=" + flashMode +
                "\n isLiquefaction=" + liquefaction +
                "\n isDarkCorner=" + darkCorner +
                "\n brightness=" + brightness +
                "\n frameRatio=" + frameRatio +
                "\n cameraId=" + cameraId +
                "\n filterId=" + filterId +
                "\n filterPath=" + filterPath;
    }
}
