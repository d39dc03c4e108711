/*
 * Drives a two-circle effect from two on-screen rectangles. parseParams runs while FilterParam's
 * constructor loads the filter, and it reads the ranges named radius0, x0, y0, radius1, x1 and y1
 * plus the strength key "a". layout turns rect[0] and rect[1] into view-relative centres and
 * radii, clamped to those ranges, and apply pushes the six values to the view under the same
 * names. FilterEditor pushes the strength from setProgress separately, through getKey and
 * getCurrValue.
 */
package com.qihoo.mm.camera.filterdata.params;

import android.graphics.Rect;

import com.evrovo.xcamera.xfilter.XGLSurfaceView;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.Map;

public class DualRectParam extends RectFilterParam {
    /**
     * parseParams fills these fields during the super constructor. They carry no initializers,
     * because an initializer would run after that constructor and reset them.
     */
    private float defaultRadius0;
    private float currentRadius0;
    private float maxRadius0;
    private float minRadius0;
    private float currentX0;
    private float defaultX0;
    private float maxX0;
    private float minX0;
    private float currentY0;
    private float defaultY0;
    private float maxY0;
    private float minY0;
    private float defaultRadius1;
    private float currentRadius1;
    private float maxRadius1;
    private float minRadius1;
    private float currentX1;
    private float defaultX1;
    private float maxX1;
    private float minX1;
    private float currentY1;
    private float defaultY1;
    private float maxY1;
    private float minY1;

    public DualRectParam(int type, String path) {
        super(type, path);
    }

    /**
     * Needs at least two rects, or rect[1] throws ArrayIndexOutOfBoundsException. Example with w
     * 1080, h 1920 and rect[0] left 240, right 840, top 600, bottom 1200: x0 = 540 / 1080 = 0.5,
     * y0 = 1 - 900 / 1920 = 0.53125, radius0 = 300 / 1080 ≈ 0.278. Each value is then clamped.
     */
    @Override
    public void layout(int w, int h, Rect... rect) {
        // Centres and radii relative to the view size, y counted from the bottom
        currentX0 = (((float) rect[0].left + rect[0].right) / 2) / w;
        currentY0 = 1 - (((float) rect[0].top + rect[0].bottom) / 2) / h;
        // The radius comes from the rect width over the view width alone; the rect height plays no
        // part.
        currentRadius0 = ((((float) rect[0].right - (float) rect[0].left) / 2) / w);

        // clamp takes max first. A range that was never parsed leaves min and max at 0, which pins
        // the value to 0.
        currentX0 = clamp(maxX0, minX0, currentX0);
        currentY0 = clamp(maxY0, minY0, currentY0);
        currentRadius0 = clamp(maxRadius0, minRadius0, currentRadius0);

        currentX1 = (((float) rect[1].left + rect[1].right) / 2) / w;
        currentY1 = 1 - (((float) rect[1].top + rect[1].bottom) / 2) / h;
        currentRadius1 = ((float) rect[1].right - (float) rect[1].left) / 2 / w;

        currentX1 = clamp(maxX1, minX1, currentX1);
        currentY1 = clamp(maxY1, minY1, currentY1);
        currentRadius1 = clamp(maxRadius1, minRadius1, currentRadius1);
    }

    @Override
    public void apply(XGLSurfaceView surfaceView) {
        // The names passed here are the same keys that parseParams reads from the filter's ranges.
        surfaceView.setFilterFloat(getFilter(), "radius0", currentRadius0);
        surfaceView.setFilterFloat(getFilter(), "x0", currentX0);
        surfaceView.setFilterFloat(getFilter(), "y0", currentY0);
        surfaceView.setFilterFloat(getFilter(), "radius1", currentRadius1);
        surfaceView.setFilterFloat(getFilter(), "x1", currentX1);
        surfaceView.setFilterFloat(getFilter(), "y1", currentY1);
    }

    @Override
    protected void parseParams(final Map<String, Map<String, String>> params) {
        // With no ranges, key stays null, so FilterEditor.applyRectParam never calls apply for
        // this effect.
        if (params == null || params.size() <= 0) {
            return;
        }
        for (Map.Entry<String, Map<String, String>> entry : params.entrySet()) {
            String key = entry.getKey();
            Map<String, String> value = entry.getValue();
            if (value == null || value.size() <= 0) {
                continue;
            }

            // Unknown keys are ignored. Each known key sets default, min and max, and resets the
            // current value to the default.
            if ("radius0".equals(key)) {
                defaultRadius0 = ScreenUtil.parseFloat(value.get("default"));
                currentRadius0 = defaultRadius0;
                minRadius0 = ScreenUtil.parseFloat(value.get("min"));
                maxRadius0 = ScreenUtil.parseFloat(value.get("max"));
            } else if ("x0".equals(key)) {
                defaultX0 = ScreenUtil.parseFloat(value.get("default"));
                currentX0 = defaultX0;
                minX0 = ScreenUtil.parseFloat(value.get("min"));
                maxX0 = ScreenUtil.parseFloat(value.get("max"));
            } else if ("y0".equals(key)) {
                defaultY0 = ScreenUtil.parseFloat(value.get("default"));
                currentY0 = defaultY0;
                minY0 = ScreenUtil.parseFloat(value.get("min"));
                maxY0 = ScreenUtil.parseFloat(value.get("max"));
            } else if ("radius1".equals(key)) {
                defaultRadius1 = ScreenUtil.parseFloat(value.get("default"));
                currentRadius1 = defaultRadius1;
                minRadius1 = ScreenUtil.parseFloat(value.get("min"));
                maxRadius1 = ScreenUtil.parseFloat(value.get("max"));
            } else if ("x1".equals(key)) {
                defaultX1 = ScreenUtil.parseFloat(value.get("default"));
                currentX1 = defaultX1;
                minX1 = ScreenUtil.parseFloat(value.get("min"));
                maxX1 = ScreenUtil.parseFloat(value.get("max"));
            } else if ("y1".equals(key)) {
                defaultY1 = ScreenUtil.parseFloat(value.get("default"));
                currentY1 = defaultY1;
                minY1 = ScreenUtil.parseFloat(value.get("min"));
                maxY1 = ScreenUtil.parseFloat(value.get("max"));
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
     * Linear from min at progress 0 to max at 1; for example, min 0, max 2 and progress 0.25 give
     * 0.5. The type argument is not used.
     */
    @Override
    protected void setProgress(float progress, int type) {
        currValue = minValue + (maxValue - minValue) * progress;
    }
}
