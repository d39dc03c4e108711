/*
 * Caches, per camera id, a set of size choices for each Ratio, computed once from
 * Camera.Parameters with CameraSizeUtils. prepareSizes has to run for a camera id before getSizes.
 * Otherwise the outer lookup returns null and getSizes throws a NullPointerException. Ratio also
 * maps any width and height pair to the closest of its three aspect values.
 */
package com.qihoo.mm.camera.capture.fusdk;

import android.hardware.Camera;
import android.support.v4.util.ArrayMap;

/**
 * Caches preview and picture sizes per camera and frame ratio.
 */
public class CameraRatioController {

    /**
     * Outer key is the camera id, inner key is each Ratio value; an entry, once stored, is never
     * replaced or removed.
     */
    private ArrayMap<Integer, ArrayMap<Ratio, RatioSizes>> sizesByCameraId = new ArrayMap<>();

    /**
     * Computes the sizes for every ratio once per camera.
     *
     * @param cameraId camera id
     */
    public void prepareSizes(int cameraId, Camera.Parameters params) {
        if (params == null) {
            return;
        }
        // Sizes are computed once per camera id, so parameters passed on later calls for the same
        // id are ignored.
        if (sizesByCameraId.get(cameraId) != null) {
            return;
        }
        ArrayMap<Ratio, RatioSizes> sizes = new ArrayMap<>();
        Ratio[] ratios = Ratio.values();
        for (Ratio ratio : ratios) {
            Camera.Size ratioSize = CameraSizeUtils.findSize(params, ratio.ratioValue, false);
            Camera.Size ratioSizeAlt = CameraSizeUtils.findSizeAlt(params, ratio.ratioValue, false);
            RatioSizes ratioSizes = new RatioSizes();
            // When both lookups succeed, the exact and the optimal pairs hold the same sizes.
            // Otherwise ratioSize and ratioSizeAlt stay null, and the optimal pair is filled by
            // the fallback searches, with findSizeAlt now given true as its last argument.
            if (ratioSize != null && ratioSizeAlt != null) {
                ratioSizes.ratioSize = ratioSize;
                ratioSizes.ratioSizeAlt = ratioSizeAlt;
                ratioSizes.optimalSize = ratioSize;
                ratioSizes.optimalSizeAlt = ratioSizeAlt;
            } else {
                ratioSizes.optimalSize = CameraSizeUtils.findOptimalSize(params, ratio.ratioValue);
                ratioSizes.optimalSizeAlt = CameraSizeUtils.findSizeAlt(params, ratio.ratioValue, true);
            }
            sizes.put(ratio, ratioSizes);
        }
        sizesByCameraId.put(cameraId, sizes);
    }
    
    /**
     * Gets resolution data.
     * 
     * @param cameraId  camera id
     * @param ratio  frame ratio
     * @return {@link RatioSizes} object.
     */
    public RatioSizes getSizes(int cameraId, Ratio ratio) {
    	// Throws NullPointerException for a camera id that prepareSizes never stored, including an
    	// id whose prepareSizes call got null parameters.
    	return sizesByCameraId.get(cameraId).get(ratio);
    }

    
    /**
     * ratioSize and ratioSizeAlt are null unless both exact lookups succeeded; optimalSize and
     * optimalSizeAlt are assigned in both branches of prepareSizes.
     */
    static class RatioSizes {
        Camera.Size ratioSize;
        Camera.Size ratioSizeAlt;
        Camera.Size optimalSize;
        Camera.Size optimalSizeAlt;
    }
    
    
    /**
     * Frame ratio enum.
     */
    public enum Ratio {
        /**
         * The values are 16/9 and 4/3 at float precision, widened to double; getOptimalRatio
         * compares against them with plain subtraction.
         */
        _16_9("16:9", 1.7777777910232544),
        _4_3("4:3", 1.3333333730697632),
        _1_1("1:1", 1d);
        
        String label;
        double ratioValue;
        
        Ratio(String label, double ratioValue) {
            this.label = label;
            this.ratioValue = ratioValue;
        }
        
        @Override
        public String toString() {
            return "name = " + label + " value = " + ratioValue;
        }
        
        /**
         * Calculates the frame ratio closest to the given width and height.
         * 
         * @param width width
         * @param height height
         * @return optimal frame ratio
         */
        public static Ratio getOptimalRatio(double width, double height) {
            Ratio ratio = Ratio._16_9;
            // If either side is zero, the default 16:9 is returned unchanged.
            if (width != 0 && height != 0) {
                double min = Math.min(width, height);
                double max = Math.max(width, height);
                double diff = Double.MAX_VALUE;
                // Uses the longer side over the shorter one, so orientation does not matter.
                // Example: 1200 by 1000 gives 1.2, which is 0.578 from 16:9, 0.133 from 4:3 and
                // 0.2 from 1:1, so 4:3 is chosen. Because the test is strict, a tie keeps the
                // earlier value in declaration order.
                double tempRatio = max / min;
                
                Ratio[] ratios = Ratio.values();
                for (Ratio temp : ratios) {
                    double absValue = Math.abs(temp.ratioValue - tempRatio);
                    if (absValue < diff) {
                        diff = absValue;
                        ratio = temp;
                    }
                }
            }
            return ratio;
        }
    }
}
