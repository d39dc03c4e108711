/*
 * Lets a fragment obtain the activity's shared OldifyManager processor.
 */
package com.qihoo.mm.camera.oldify;

import com.evrovo.xcamera.oldify.OldifyManager;

public interface EffectHost {
     OldifyManager getEffectProcessor();
}
