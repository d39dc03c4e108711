/*
 * Base for effects placed by on-screen rectangles: layout turns view rects into clamped filter
 * coordinates, and apply pushes them to the view.
 */
package com.qihoo.mm.camera.filterdata.params;

import android.graphics.Rect;

import com.evrovo.xcamera.xfilter.XGLSurfaceView;

public abstract class RectFilterParam extends FilterParam {

    public RectFilterParam(int type, String path) {
        super(type, path);
    }

    /**
     * Takes max first; for example, clamp(1, 0, 1.3) gives 1.
     */
    public static float clamp(float max, float min, float value) {
        return value > max ? max : (value < min ? min : value);
    }

    public abstract void layout(int w, int h, Rect... rect);

    public abstract void apply(XGLSurfaceView surfaceView);
}
