/*
 * Callback that delivers loaded media split into images, videos, all media, album sections and
 * photo beans.
 */
package com.qihoo.mm.camera.album;

import java.util.List;

interface AlbumListener {

    void onGroupsLoaded(List<MediaItem> imageList, List<MediaItem> videoList, List<MediaItem> allMedia, List<AlbumSection> albumDatas,List<PhotoBean> photoBeanList);
}
