/*
 * Lets a paged source say whether another page can still be loaded.
 */
package com.qihoo.mm.camera.ui.store;

interface Paginated {
    boolean canLoadMore();
}
