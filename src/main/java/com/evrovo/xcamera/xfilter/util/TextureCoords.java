package com.evrovo.xcamera.xfilter.util;

/**
 * The full-screen quad and its texture coordinates, as triangle strips: bottom left, bottom
 * right, top left, top right.
 */
public class TextureCoords {
    public static final float[] VERTEX_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    public static final float[] textureCoords = TEXTURE_COORDS;
    public static final float[] flippedTextureCoords = getTextureCoords(0, false, true);

    /**
     * The texture coordinates turned by a multiple of 90 degrees, then mirrored.
     */
    public static float[] getTextureCoords(int rotation, boolean flipHorizontal, boolean flipVertical) {
        int turns = ((rotation % 360 + 360) % 360) / 90;
        float[] coords = TEXTURE_COORDS.clone();
        for (int t = 0; t < turns; t++) {
            for (int i = 0; i < coords.length; i += 2) {
                float x = coords[i];
                coords[i] = coords[i + 1];
                coords[i + 1] = 1f - x;
            }
        }
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1f - coords[i + 1];
            }
        }
        return coords;
    }
}
