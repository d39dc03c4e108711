/*
 * Callback contract for a click on the album entry, receiving the clicked view.
 */
package com.qihoo.mm.camera.album;

import android.view.View;

interface AlbumEnterListener {
    void onAlbumEnterClick(View v);

}
