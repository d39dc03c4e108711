package com.meldabex.fusdk.egl;

/**
 * The face landmarks of the current frame (75 points, x and y each).
 */
public class LandmarksPoints {
    final float[] points = new float[150];
}
