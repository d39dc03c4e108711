package com.evrovo.xcamera.xfilter;

import android.support.annotation.Keep;

import com.evrovo.xcamera.xfilter.bean.Filter;
import com.evrovo.xcamera.xfilter.util.GLUtil;

import java.nio.FloatBuffer;

/**
 * Kept from shrinking because native code refers to this class and its members by name.
 */
@Keep
public class FilterHelper {

    static {
        // _init_ lives in "xfilter" and must run after it loads; it hands the Filter and GLUtil
        // classes to native code once, when this class initializes.
        System.loadLibrary("xfilter");
        _init_(Filter.class, GLUtil.class, StaticConfig.tag, StaticConfig.label);
    }

    public static native int onDrawToTexture(Filter filter, int prevTex, FloatBuffer vertexBuffer, FloatBuffer textureBuffer);

    public static native void notifyCapture(Filter filter);

    public static native void initFramebuffer(Filter filter);

    public static native void _init_(Class filterClazz, Class glUtilClazz, String tag, String label);

    public static native void setVec2(Filter filter, String name, int n, float[] p);

    public static native void setMat4(Filter filter, String name, int n, float[] p);

    public static native void init(Filter filter, int program);

    public static native int onDrawFrame(Filter filter, int prevTex, FloatBuffer vertexBuffer, FloatBuffer textureBuffer);

    public static native void setFloat(Filter filter, String name, float value);

    public static native void destroy(Filter filter);

    public static native void setInputTexture(Filter filter, int texId, int inputIndex);

    public static native void setSize(int width, int height, int size);

    public static native void notifySizeSet(int width, Filter filter);
}
