/*
 * Drives a one-circle effect from a single on-screen rectangle. parseParams, run during
 * FilterParam's constructor, reads the ranges "radius", "x" and "y" plus the strength key "a".
 * layout fills the current centre and radius from rect[0] and clamps them, and apply sends them
 * under the same names. The strength from setProgress reaches the view through FilterEditor, using
 * getKey and getCurrValue.
 */
package com.qihoo.mm.camera.filterdata.params;

import android.graphics.Rect;

import com.evrovo.xcamera.xfilter.XGLSurfaceView;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.Map;

public class SingleRectParam extends RectFilterParam {
    /**
     * Filled during the super constructor; these fields have no initializers, so those values are
     * not reset afterwards.
     */
    private float defaultRadius;
    private float currentRadius;
    private float maxRadius;
    private float minRadius;
    private float currentX;
    private float defaultX;
    private float maxX;
    private float minX;
    private float currentY;
    private float defaultY;
    private float maxY;
    private float minY;

    public SingleRectParam(int type, String path) {
        super(type, path);
    }

    /**
     * Only rect[0] is read. Example with w 1000, h 2000 and left 200, right 600, top 400, bottom
     * 800: x = 800 / 1000 / 2 = 0.4, y = 1 - 1200 / 2000 / 2 = 0.7, radius = 400 / 2 / 1000 = 0.2,
     * before clamping.
     */
    @Override
    public void layout(int w, int h, Rect... rect) {

        float fw = (float) w;
        float fh = (float) h;
        // Centre and radius relative to the view size, y counted from the bottom
        currentX = ((((float) rect[0].left + rect[0].right) / fw) / 2);
        currentY = 1 - ((((float) rect[0].top + rect[0].bottom) / fh) / 2);
        // The radius uses the rect width over the view width only.
        currentRadius = ((float) rect[0].right - rect[0].left) / 2 / fw;

        // A range that was never parsed leaves min and max at 0, so clamping yields 0.
        currentX = clamp(maxX, minX, currentX);
        currentY = clamp(maxY, minY, currentY);
        currentRadius = clamp(maxRadius, minRadius, currentRadius);

    }

    @Override
    public void apply(XGLSurfaceView surfaceView) {
        surfaceView.setFilterFloat(getFilter(), "radius", currentRadius);
        surfaceView.setFilterFloat(getFilter(), "x", currentX);
        surfaceView.setFilterFloat(getFilter(), "y", currentY);
    }

    @Override
    protected void parseParams(final Map<String, Map<String, String>> params) {
        if (params == null || params.size() <= 0) {
            return;
        }
        for (Map.Entry<String, Map<String, String>> entry : params.entrySet()) {
            String key = entry.getKey();
            Map<String, String> value = entry.getValue();
            if (value == null || value.size() <= 0) {
                continue;
            }

            // Unknown keys are ignored. Only "a" sets key, and without it FilterEditor never calls
            // apply.
            if ("radius".equals(key)) {
                defaultRadius = ScreenUtil.parseFloat(value.get("default"));
                currentRadius = defaultRadius;
                minRadius = ScreenUtil.parseFloat(value.get("min"));
                maxRadius = ScreenUtil.parseFloat(value.get("max"));
            } else if ("x".equals(key)) {
                defaultX = ScreenUtil.parseFloat(value.get("default"));
                currentX = defaultX;
                minX = ScreenUtil.parseFloat(value.get("min"));
                maxX = ScreenUtil.parseFloat(value.get("max"));
            } else if ("y".equals(key)) {
                defaultY = ScreenUtil.parseFloat(value.get("default"));
                currentY = defaultY;
                minY = ScreenUtil.parseFloat(value.get("min"));
                maxY = ScreenUtil.parseFloat(value.get("max"));
            } else if ("a".equals(key)) {
                this.key = "a";
                defaultValue = ScreenUtil.parseFloat(value.get("default"));
                currValue = defaultValue;
                minValue = ScreenUtil.parseFloat(value.get("min"));
                maxValue = ScreenUtil.parseFloat(value.get("max"));
            }
        }
    }

    /**
     * Inverted: progress 0 gives max and 1 gives min. For example, min 0, max 1 and progress 0.25
     * give 0.75. The type argument is not used.
     */
    @Override
    protected void setProgress(float progress, int type) {
        currValue = minValue + (1 - progress) * (maxValue - minValue);
    }
}
