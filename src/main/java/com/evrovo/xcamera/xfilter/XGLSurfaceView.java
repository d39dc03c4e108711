/*
 * Abstract GLSurfaceView that is its own renderer and draws only when a render is requested. Each
 * frame runs the runOnDraw queue, then clearScreen, which subclasses override to draw, then the
 * draw-end queue. Filter list changes and parameter updates go to the GL thread through
 * queueEvent. onSurfaceChanged and onResume rebuild the filters and reapply their saved
 * parameters. captureBitmap tells a filter to capture, requests a render and blocks on BitmapPool
 * for the result. A HandlerThread started with the view gives subclasses a background looper tied
 * to window attachment.
 */
package com.evrovo.xcamera.xfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;

import com.evrovo.xcamera.xfilter.bean.Filter;
import com.evrovo.xcamera.xfilter.util.GLUtil;
import com.evrovo.xcamera.xfilter.util.TextureCoords;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class XGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Held for a whole capture and by onPause, so a pause cannot begin while a capture is waiting.
     */
    public static final Object captureLock = new Object();
    public static final Object runOnDrawLock = new Object();
    public static final Object runOnDrawEndLock = new Object();
    /**
     * Guarded by runOnDrawLock and drained at the start of each frame on the GL thread.
     */
    public List<Runnable> runOnDrawQueue = new ArrayList<>();
    /**
     * Guarded by runOnDrawEndLock and drained after clearScreen each frame.
     */
    public List<Runnable> runOnDrawEndQueue = new ArrayList<>();
    public int surfaceHeight, imageWidth, imageHeight;
    /**
     * Changed on the GL thread and read by captures on other threads (the caller of captureBitmap,
     * OSThread's copy for a full-size capture), which iterate a snapshot of it.
     */
    public List<Filter> filters = new CopyOnWriteArrayList<>();
    /**
     * Set by subclasses; drawFilterChain always draws it first.
     */
    public Filter rootFilter;
    /**
     * -1 means no texture; onPause resets it after deleting.
     */
    protected int textureId = -1;  //外部纹理ID
    /**
     * -1 until the first onSurfaceChanged, which tells a first sizing apart from a resize.
     */
    public int surfaceWidth = -1;
    protected int glContextVersion = 2;
    //    定义了一个匿名类，实现了 Comparator 接口，sys- 滤镜排在前面
    Comparator<Filter> filterComparator = new Comparator<Filter>() {
        @Override
        public int compare(Filter lhs, Filter rhs) {
            return compareFilters(lhs, rhs);
        }

        // Ids containing "sys-" come first and all others tie; Collections.sort is stable, so [a,
        // sys-1, b] becomes [sys-1, a, b].
        private int compareFilters(Filter lhs, Filter rhs) {
            if (lhs.getId().contains("sys-") && !rhs.getId().contains("sys-")) {
                return -1;
            } else if (rhs.getId().contains("sys-") && !lhs.getId().contains("sys-")) {
                return 1;
            } else {
                return 0;
            }
        }

    };
    /**
     * Direct buffer in native order, 4 bytes per float, as GL needs for client arrays; it is
     * filled in the constructor.
     */
    protected final FloatBuffer vertexBuffer = ByteBuffer
            .allocateDirect(TextureCoords.VERTEX_COORDS.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    protected final FloatBuffer textureBuffer;
    protected final FloatBuffer flippedTextureBuffer;
    private HandlerThread handlerThread;
    protected Handler handler;

    public XGLSurfaceView(final Context context) {
        this(context, null);
    }

    public XGLSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        vertexBuffer.put(TextureCoords.VERTEX_COORDS).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(TextureCoords.TEXTURE_COORDS).position(0);

        flippedTextureBuffer = ByteBuffer
                .allocateDirect(TextureCoords.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Same coordinates with the flipV flag set; drawFilterChain uses them for every pass after
        // the root.
        flippedTextureBuffer.put(TextureCoords.getTextureCoords(0, false, true)).position(0);


        // Requests an OpenGL ES 2.0 context, which must happen before setRenderer in initRenderer.
        setEGLContextClientVersion(2);

        // Background looper for subclass messages, which arrive in handleWorkerMessage.
        startHandlerThread();
    }

    /**
     * Makes a new thread and handler on each call; handler still points at the quit looper after a
     * detach until the next attach.
     */
    private void startHandlerThread() {
        handlerThread = new HandlerThread("BGThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleWorkerMessage(msg);
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already started a thread, so one is made here only after a detach
        // cleared it.
        if (handlerThread == null) {
            startHandlerThread();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handlerThread.quit();
        handlerThread = null;
        super.onDetachedFromWindow();
    }

    /**
     * Runs on the background thread; the handler above ignores the return value.
     */
    protected boolean handleWorkerMessage(Message msg) {
        return false;
    }

    /**
     * Call once to start rendering; after that, frames come only from requestRender.
     */
    public void initRenderer() {
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GL10.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GL10.GL_CULL_FACE);
        GLES20.glEnable(GL10.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

//        尺寸已设置过且发生变化时，重建所有滤镜
        boolean isChanged = surfaceWidth != -1 && (surfaceWidth != width || surfaceHeight != height);
        // The new size is stored before the rebuild, so filters initialised below see it; the
        // first call only records the size.
        setSurfaceSize(width, height);
        if (isChanged) {
            for (Filter f : filters) {
                FilterChainHelper.destroyFilter(f);
            }
            FilterChainHelper.destroyFilter(rootFilter);

            FilterChainHelper.initFilter(rootFilter);
            for (Filter f : filters) {
                FilterChainHelper.initFilter(f);

                FilterChainHelper.updateFilterSize(f);

                //update params
                for (String k : f.getParams().keySet()) {
                    FilterChainHelper.setFilterFloat(f, k, f.getParams().get(k));
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Cleanup is queued for the GL thread before super.onPause(), under captureLock so it
        // never overlaps a capture waiting for its bitmap.
        synchronized (captureLock) {

            queueEvent(new Runnable() {
                @Override
                public void run() {
                    // After this the texture has to be uploaded again; XImageGLSurfaceView does
                    // that in onSurfaceCreated.
                    if (textureId != -1) {
                        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                        textureId = -1;
                    }

                    for (Filter f : filters) {
                        FilterChainHelper.destroyFilter(f);
                    }
                    FilterChainHelper.destroyFilter(rootFilter);

                }
            });

            super.onPause();
        }
    }

    @Override
    public void onResume() {
        // The rebuild waits for the start of the next onDrawFrame, so it runs on the GL thread
        // with the context current.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                FilterChainHelper.initFilter(rootFilter);

                for (Filter f : filters) {
                    FilterChainHelper.initFilter(f);

                    FilterChainHelper.updateFilterSize(f);

                    //update params
                    for (String k : f.getParams().keySet()) {
                        FilterChainHelper
                                .setFilterFloat(f, k, f.getParams().get(k));
                    }
                }
            }
        });

        super.onResume();
    }

    /**
     * Callable from any thread; the runnable runs only when the next frame is drawn.
     */
    public void runOnDraw(final Runnable runnable) {
        synchronized (runOnDrawLock) {
            runOnDrawQueue.add(runnable);
        }
    }

    public void runPendingDraw() {
        synchronized (runOnDrawLock) {
            // Runnables run in insertion order, each removed before it runs; the lock is held
            // throughout, so runOnDraw callers on other threads wait until the queue is drained.
            Iterator<Runnable> iterator = runOnDrawQueue.iterator();
            while (iterator.hasNext()) {
                Runnable runnable = iterator.next();
                iterator.remove();
                runnable.run();
            }
        }
    }

    /**
     * The base only clears colour and depth; subclasses override it to draw after clearing.
     */
    public void clearScreen(GL10 gl) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    public void runPendingDrawEnd() {
        synchronized (runOnDrawEndLock) {
            Iterator<Runnable> iterator = runOnDrawEndQueue.iterator();
            while (iterator.hasNext()) {
                Runnable runnable = iterator.next();
                iterator.remove();
                runnable.run();
            }
        }
    }

    /**
     * Empty hook for subclasses that own a bitmap.
     */
    public void releaseBitmap() {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        runPendingDraw();

        clearScreen(gl);

        runPendingDrawEnd();

    }

    //通用的。适用于所有的子类。
    public void drawFilters() {
        // Draws rootFilter and then the enabled filters with this view's texture and buffers;
        // subclasses call it from clearScreen.
        FilterChainHelper.drawFilterChain(rootFilter, filters, textureId, vertexBuffer, textureBuffer, flippedTextureBuffer);
        onFrameDrawn();
    }

    /**
     * Empty hook called after each drawFilters.
     */
    public void onFrameDrawn() {

    }

    /**
     * 用于返回获得当前最后一个filter
     */
    private Filter getLastFilter() {
        Filter ret;
        // Works on a snapshot, so the GL thread can change filters meanwhile. Disabled filters are
        // not skipped; a trailing combination yields its last sub-filter, and one with no
        // sub-filters throws.
        List<Filter> filters = new ArrayList<>(this.filters);
        if (filters.isEmpty()) {
            ret = rootFilter;
        } else {
            Filter lastFilter = filters.get(filters.size() - 1);
//            可能是一个主filter，也可能是一个组合filter，组合filter取最后一个子filter
            if (lastFilter.getType() == 2) {
//                AB组合filter
                List<Filter> cfs = lastFilter.getSubFilters();
                int size = cfs.size();
                if (size > 0) {
                    ret = cfs.get(size - 1);
                } else {
                    throw new RuntimeException("combine filter do not have sub filters");
                }
            } else {
                ret = lastFilter;
            }
        }
        return ret;
    }

    /**
     * Returns the last filter whose id is exactly "sys-1", or rootFilter if there is none.
     */
    private Filter getOutputFilter() {
        Filter filter = rootFilter;

        for (Filter f : filters) {
            if (f.getId().equals("sys-1")) {
                filter = f;
            }
        }

        return filter;
    }

    public Bitmap captureCurrentFrame() {
        return captureBitmap(true);
    }

    /**
     * 通知滤镜截取下一帧，并等待截取到的 Bitmap
     */
    public Bitmap captureBitmap(boolean lastFilter) {
        // Must not run on the GL thread, because the requested frame cannot be drawn while this
        // call waits. It returns BitmapPool's newest pooled bitmap, or null after about 4 seconds.
        synchronized (captureLock) {

            if (!lastFilter) {
                FilterHelper.notifyCapture(getOutputFilter());
            } else {
                FilterHelper.notifyCapture(getLastFilter());
            }
            requestRender();
            return BitmapPool.takeBitmap();
        }
    }

    /**
     * Runs on the GL thread. An id containing "sys-0" destroys and clears every filter and is not
     * added itself; any other filter is added only once (by equals), then initialised, sized, and
     * the list is re-sorted with sys- filters first.
     */
    public void addFilter(final Filter f) {
        //调用 queueEvent(Runnable)，以确保代码在 OpenGL 线程执行
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (f.getId().contains("sys-0")) {
                    for (Filter cf : filters) {
                        FilterChainHelper.destroyFilter(cf);
                    }
                    filters.clear();
                } else {
                    if (!filters.contains(f)) {
                        FilterChainHelper.initFilter(f);
                        filters.add(f);
                        FilterChainHelper.updateFilterSize(f);
                        Collections.sort(filters, filterComparator);
                    }
                }
            }
        });
        requestRender();
    }

    /**
     * The filter is destroyed even if it is not in the list.
     */
    public void removeFilter(final Filter f) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                FilterChainHelper.destroyFilter(f);
                filters.remove(f);
            }
        });

        requestRender();
    }

    public void clearFilters() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                for (Filter cf : filters) {
                    FilterChainHelper.destroyFilter(cf);
                }

                filters.clear();
            }
        });

        requestRender();
    }

    /**
     * Returns the live list, not a copy; changes made through it do not go through the GL thread.
     */
    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * For a plain filter the value is saved in its params, which onResume and onSurfaceChanged
     * reapply after a rebuild; for a combination it goes into the named sub-filter's params.
     */
    public void setFilterFloat(final Filter f, final String name, final float value) {
        if (f.getType() == 2) {
//            combine filter，更新子filter
//            AB-x##width
            String[] fs = name.split("##");
//            必须有2部分。一个filter-name，一个param-name
            if (fs.length != 2) {
                // A malformed name returns before anything is queued or rendered.
                return;
            }
            for (Filter cf : f.getSubFilters()) {
                if (fs[0].equals(cf.getName())) {
                    cf.getParams().put(fs[1], value);
                    break;
                }
            }
        } else {
            f.getParams().put(name, value);
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                FilterChainHelper.setFilterFloat(f, name, value);
            }
        });


        requestRender();
    }

    /**
     * Also sets GLUtil's static width and height, so they follow the last sized surface.
     */
    public void setSurfaceSize(final int width, int height) {
        FilterHelper.setSize(1, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        GLUtil.width = width;
        GLUtil.height = height;
    }


    /**
     * Only records the size; nothing here redraws.
     */
    public void setImageSize(final int width, final int height) {
        imageWidth = width;
        imageHeight = height;
    }


    /**
     * Takes effect on the next drawFilters call; no render is requested.
     */
    public void setFilterEnabled(final Filter f, final boolean enabled) {
        FilterChainHelper.setFilterEnabled(f, enabled);
    }


}
