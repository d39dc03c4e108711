/*
 * Gives empty bodies for the four OldifyManager.Callback2 callbacks, so anonymous subclasses
 * override only the ones they need.
 */
package com.qihoo.mm.camera.oldify;

import android.graphics.Bitmap;

import com.evrovo.xcamera.oldify.OldifyManager;

public class BlankProcessListener implements OldifyManager.Callback2 {
    @Override
    public void onResult(boolean ok) {

    }

    @Override
    public void onFace(int[] ints) {

    }

    @Override
    public void onAdjusted() {

    }

    @Override
    public void onBitmap(Bitmap bitmap) {

    }
}
