/*
 * GLSurfaceView renderer that draws one bitmap through copies of a root filter and a filter list,
 * sizing the filters to a fixed output size instead of the surface. onSurfaceCreated initialises
 * the copies, reapplies their saved parameters and uploads the bitmap, and onSurfaceChanged sizes
 * them. onDrawFrame draws the root alone, the whole list, or the list up to the last filter whose
 * id is "sys-1". release frees the texture and the filters and must run while the GL context is
 * current.
 */
package com.evrovo.xcamera.xfilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.evrovo.xcamera.xfilter.bean.Filter;
import com.evrovo.xcamera.xfilter.util.GLUtil;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FilterRenderer implements GLSurfaceView.Renderer {
    private List<Filter> filters = new ArrayList<>();
    private Filter rootFilter;
    private int textureId = -1;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer flippedTexCoordBuffer;
    private Bitmap bitmap;
    private boolean forceRender;
    private int outputWidth;
    private int outputHeight;

    public FilterRenderer(
            Filter rootFilter,
            List<Filter> filters,
            FloatBuffer vertexBuffer,
            FloatBuffer texCoordBuffer,
            FloatBuffer flippedTexCoordBuffer,
            Bitmap bitmap,
            boolean forceRender,
            int outputWidth,
            int outputHeight) {

        // Init, destroy and parameter changes here act on the objects returned by copy().
        this.rootFilter = rootFilter.copy();
        for (Filter filter: filters) {
            this.filters.add(filter.copy());
        }

        this.vertexBuffer = vertexBuffer;
        this.texCoordBuffer = texCoordBuffer;
        this.flippedTexCoordBuffer = flippedTexCoordBuffer;

        this.bitmap = bitmap;
        this.forceRender = forceRender;

        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }

    /**
     * Initialises the copies and uploads the bitmap given to the constructor; textureId stays -1
     * until this runs.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        GLES20.glDisable(GL10.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GL10.GL_CULL_FACE);
        GLES20.glEnable(GL10.GL_DEPTH_TEST);

        //init
        FilterChainHelper.initFilter(rootFilter);
        for (Filter f: filters) {
            FilterChainHelper.initFilter(f);
            // Parameters saved on each filter are pushed to the freshly initialised filter.
            for (String k : f.getParams().keySet()) {
                FilterChainHelper.setFilterFloat(f, k, f.getParams().get(k));
            }
        }

        //bitmap to texture
        textureId = GLUtil.bitmapToTexture(bitmap, -1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // The viewport follows the surface, but the filters are sized to outputWidth x
        // outputHeight.
        GLES20.glViewport(0, 0, width, height);

        FilterHelper.setSize(
                1,
                outputWidth,
                outputHeight);

        //update size
        for (Filter f: filters) {
            FilterChainHelper.updateFilterSize(f);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // flippedTextureId below holds the latest offscreen result as it moves down the list.
        int textureId = this.textureId;

        if (filters.isEmpty()) {
//            just use default filter, don't need sys 0
            FilterHelper.onDrawFrame(rootFilter, textureId, vertexBuffer, texCoordBuffer);

        } else {
            int flippedTextureId = -1;
            Filter lastFilter = rootFilter;

//            取最后一个 sys-1 滤镜作为输出滤镜
            for (Filter f : filters) {
                // A later "sys-1" wins, so with two of them the second is the output.
                if (f.getId().equals("sys-1")) {
                    lastFilter = f;
                }
            }

            // Unforced with no "sys-1", only the root is drawn and the list is ignored. Forced,
            // every filter is drawn and the last reaches the screen. Unforced with a "sys-1",
            // filters run in order up to that one, which draws to the screen, and any filters
            // after it are skipped.
            if (forceRender || lastFilter != rootFilter) {
                flippedTextureId = FilterHelper.onDrawToTexture(rootFilter, textureId,  vertexBuffer, texCoordBuffer);

                // Unlike FilterChainHelper.drawFilterChain, the enabled flag is not checked here.
                for (int i = 0; i < filters.size(); i++) {
                    Filter filter = filters.get(i);

                    if (!forceRender && lastFilter == filter) {
                        //just draw to screen
                        FilterChainHelper.drawFilterToScreen(filter, flippedTextureId, vertexBuffer, flippedTexCoordBuffer);
                        break;
                    }

                    if (i < filters.size() - 1) {
                        flippedTextureId = FilterChainHelper.drawFilterToTexture(filter, flippedTextureId, vertexBuffer, flippedTexCoordBuffer);
                    } else {
                        FilterChainHelper.drawFilterToScreen(filter, flippedTextureId, vertexBuffer, flippedTexCoordBuffer);
                    }
                }
            } else {
                FilterHelper.onDrawFrame(rootFilter, textureId, vertexBuffer, texCoordBuffer);
            }
        }


    }

    public void release() {
        // -1 marks no texture, so a second release skips the delete.
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }

        for (Filter f: filters) {
            FilterChainHelper.destroyFilter(f);
        }
        FilterChainHelper.destroyFilter(rootFilter);
    }
}
