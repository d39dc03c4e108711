package com.prirara.module.sdk.config.placement;

/**
 * Which scene ids a medium (1 native, 2 banner, 3 interstitial) may load.
 */
public class AdPlacementUtil {
    public static boolean isValid(int medium, int sceneId) {
        switch (medium) {
            case 1:
                return sceneId == 1 || sceneId == 3 || sceneId == 7 || sceneId == 16 || sceneId == 27 || sceneId == 29
                        || sceneId == 34 || sceneId == 40 || sceneId == 41 || sceneId == 42 || sceneId == 63;
            case 2:
                return sceneId == 30 || sceneId == 33 || sceneId == 47 || sceneId == 59 || sceneId == 62;
            case 3:
                return sceneId == 31 || sceneId == 32 || sceneId == 53 || sceneId == 56 || sceneId == 57 || sceneId == 58
                        || sceneId == 64;
            default:
                return false;
        }
    }
}
