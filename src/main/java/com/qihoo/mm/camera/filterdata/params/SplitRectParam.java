/*
 * Drives a two-position effect from one on-screen rectangle. parseParams, run during FilterParam's
 * constructor, reads the ranges "x0", "x1" and "y" plus the strength key "m". layout sets x0 and
 * x1 at fixed fractions of rect[0]'s width and y at its vertical centre, then clamps them, and
 * apply sends all three. FilterEditor pushes the strength from setProgress through getKey and
 * getCurrValue.
 */
package com.qihoo.mm.camera.filterdata.params;

import android.graphics.Rect;

import com.evrovo.xcamera.xfilter.XGLSurfaceView;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.Map;

public class SplitRectParam extends RectFilterParam {
    /**
     * Filled during the super constructor; having no initializers keeps those values from being
     * reset afterwards.
     */
    private float defaultX0;
    private float currentX0;
    private float maxX0;
    private float minX0;
    private float defaultX1;
    private float currentX1;
    private float maxX1;
    private float minX1;
    private float defaultY;
    private float currentY;
    private float maxY;
    private float minY;

    public SplitRectParam(int type, String path) {
        super(type, path);
    }

    /**
     * Only rect[0] is read. Example with w 1000, h 1000 and left 100, right 600, top 300, bottom
     * 700: x0 = (100 + 500 / 5) / 1000 = 0.2, x1 = (100 + 400) / 1000 = 0.5, y = 1 - 500 / 1000 =
     * 0.5, before clamping.
     */
    @Override
    public void layout(int w, int h, Rect... rect) {

        // x0 and x1 sit at one and four fifths of the rect width
        currentX0 = (rect[0].left + ((float) rect[0].right - rect[0].left) / 5f) / w;
        currentX1 = (rect[0].left + 4f * ((float) rect[0].right - rect[0].left) / 5f) / w;
        currentY = (1 - (((float) rect[0].top + rect[0].bottom) / 2) / h);

        // clamp takes max first; a range never parsed leaves both bounds at 0 and so yields 0.
        currentX0 = clamp(maxX0, minX0, currentX0);
        currentX1 = clamp(maxX1, minX1, currentX1);
        currentY = clamp(maxY, minY, currentY);
    }

    @Override
    public void apply(XGLSurfaceView surfaceView) {
        surfaceView.setFilterFloat(getFilter(), "x0", currentX0);
        surfaceView.setFilterFloat(getFilter(), "x1", currentX1);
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

            // Unknown keys are ignored. Only "m" sets key, and without it apply is never reached
            // from FilterEditor.
            if ("x0".equals(key)) {
                defaultX0 = ScreenUtil.parseFloat(value.get("default"));
                currentX0 = defaultX0;
                minX0 = ScreenUtil.parseFloat(value.get("min"));
                maxX0 = ScreenUtil.parseFloat(value.get("max"));
            } else if ("x1".equals(key)) {
                defaultX1 = ScreenUtil.parseFloat(value.get("default"));
                currentX1 = defaultX1;
                minX1 = ScreenUtil.parseFloat(value.get("min"));
                maxX1 = ScreenUtil.parseFloat(value.get("max"));
            } else if ("y".equals(key)) {
                defaultY = ScreenUtil.parseFloat(value.get("default"));
                currentY = defaultY;
                minY = ScreenUtil.parseFloat(value.get("min"));
                maxY = ScreenUtil.parseFloat(value.get("max"));
            } else if ("m".equals(key)) {
                this.key = "m";
                defaultValue = ScreenUtil.parseFloat(value.get("default"));
                currValue = defaultValue;
                minValue = ScreenUtil.parseFloat(value.get("min"));
                maxValue = ScreenUtil.parseFloat(value.get("max"));
            }
        }
    }

    /**
     * Inverted: progress 0 gives max and 1 gives min. For example, min 0, max 1 and progress 0.2
     * give 0.8. The type argument is not used.
     */
    @Override
    protected void setProgress(float progress, int type) {
        currValue = minValue + (1 - progress) * (maxValue - minValue);
    }
}
