package com.qihoo.mm.camera;

import com.qihoo.mm.camera.support.StatsReporter;

/**
 * Reports the use of a downloaded sticker on the camera page, by its id (the event local
 * stickers report without one).
 */
class StickerReporter {
    static void report(String stickerId) {
        StatsReporter.report(20112, stickerId);
    }
}
