/*
 * Loads JPEG and PNG images and short MP4, 3GPP and Matroska videos from the MediaStore on a
 * worker thread. It merges them into one time-sorted list and splits that list into albums by
 * parent folder name. It then turns the selected album into a flat list of date headers and media
 * entries for registered listeners. A load runs loadPhotos, then the worker query, then
 * loadVideos, which posts to the main thread to refill the shared lists and build the albums; a
 * queued message then regroups the selected album and notifies. All lists are singleton fields
 * that are cleared and refilled in place and handed to listeners by reference. selectedIndex, set
 * from the album popup, decides which album later regroups and deletions work on.
 */
package com.qihoo.mm.camera.album;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.utils.CursorUtils;
import com.qihoo.mm.camera.utils.TimeFormatUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ListenerManager {

    /**
     * Creates the single shared instance on the first call, so every caller reads and mutates the
     * same lists and the same selectedIndex.
     */
    public static ListenerManager getInstance() {
        if (instance == null) {
            instance = new ListenerManager();
        }
        return instance;
    }

    /**
     * 注册监听
     *
     * @param listener 监听接口
     */
    public void addListener(AlbumListener listener) {
        // A null argument is ignored, so notifyListeners never has to skip null entries.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 移除监听
     *
     * @param listener 监听接口
     */
    public void removeListener(AlbumListener listener) {
        // LinkedList.remove(Object) drops only the first match, so a listener that was added twice
        // stays registered once after one removal.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
        //重置默认全部照片索引
        selectedIndex = 0;
    }


    /**
     * Called at the end of every regroup, on the thread that ran groupByDate, and calls the
     * registered listeners. The one-shot listener from loadPhotosThen runs from the handler after a
     * completed load.
     */
    public void notifyListeners() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                // Each listener gets the manager's own fields in this order: combined media,
                // camera-folder media, date display entries, albums, photos only. The lists are
                // cleared and refilled in place by later loads, so a listener that keeps them sees
                // those changes.
                listeners.get(i).onGroupsLoaded(videos, cameraVideos, displayItems, videoAlbums, photos);
            }
        }
        // MediaReceiver reads this flag, with a default of true, before it acts on a media
        // broadcast.
        SharedPrefs.putBoolean(AppContextHolder.getContext(), "key_change_observer", true);
    }

    /**
     * 根据时间进行分组，用于视频和照片
     *
     * @param list 要分组的媒体
     */
    public void groupByDate(List<MediaItem> list) {
        // dateGroupMap is also reused by buildPhotoGroups for folder grouping, so it is emptied
        // before date grouping starts. Its insertion order keeps groups in order of first
        // appearance.
        if (!(dateGroupMap == null || dateGroupMap.isEmpty())) {
            dateGroupMap.clear();
        }
        if (!(list == null || list.isEmpty())) {
            for (int i = 0; i < list.size(); i++) {
                // Items that share a formatted date join one group even when they are not
                // adjacent; for dates formatted A, B, A the groups become A:[1st, 3rd] and
                // B:[2nd].
                String time = TimeFormatUtils.formatDate(list.get(i).getTime());
                if (dateGroupMap.containsKey(time)) {
                    dateGroupMap.get(time).add(list.get(i));
                } else {
                    List<MediaItem> photoItems = new ArrayList<>();
                    photoItems.add(list.get(i));
                    dateGroupMap.put(time, photoItems);
                }
            }
        }
        // 组装条目数据
        buildDisplayItems();
    }

    /**
     * Flattens dateGroupMap into displayItems, one header entry holding the date string followed
     * by one wrapper entry per item. For example, groups A:[p1, v1] and B:[p2] give A, p1, v1, B,
     * p2, which is five entries. photos collects only the PhotoBean items, in the same order.
     */
    private void buildDisplayItems() {
        if (!(displayItems == null || displayItems.isEmpty())) {
            displayItems.clear();
        }
        if (!(photos == null || photos.isEmpty())) {
            photos.clear();
        }
        if (dateGroupMap != null && !dateGroupMap.isEmpty()) {
            for (String key : dateGroupMap.keySet()) {
                final MediaItem grouping = new MediaItem();
                grouping.setData(key);
                displayItems.add(grouping);
                List<MediaItem> items = dateGroupMap.get(key);
                for (int j = 0; j < items.size(); j++) {
                    final MediaItem picture = new MediaItem();
                    picture.setData(items.get(j));
                    displayItems.add(picture);
                    // Video items reach displayItems but are left out of photos.
                    if (items.get(j) instanceof PhotoBean) {
                        photos.add(((PhotoBean) items.get(j)));
                    }
                }
            }
        }
        //通知各界面，相册资料加载完成
        notifyListeners();
    }


    /**
     * Removes the first entry with this path from the selected album, or from every album when
     * selectedIndex is 0, and then from the combined list. It regroups the selected album by date,
     * which notifies listeners, and finally drops the path from allPhotos.
     */
    public void removeMedia(final String path) {
        if (selectedIndex == 0) {
            for (int i = 0; i < videoAlbums.size(); i++) {
                final AlbumSection section = videoAlbums.get(i);
                List<MediaItem> sections = section.getSectionItems();
                for (MediaItem media : sections) {
                    if (media == null) {
                        continue;
                    }
                    if (path.equals(media.getMediaPath())) {
                        // The loop breaks right after the removal, so the for-each iterator never
                        // advances over the modified list.
                        sections.remove(media);
                        // Keeps the section's stored size equal to its item count after the
                        // removal.
                        section.setDataSize(sections.size());
                        break;
                    }
                }
            }
        } else if (selectedIndex < videoAlbums.size()) {
            final AlbumSection section = videoAlbums.get(selectedIndex);
            List<MediaItem> sections = section.getSectionItems();
            for (MediaItem media : sections) {
                if (media == null) {
                    continue;
                }
                if (path.equals(media.getMediaPath())) {
                    sections.remove(media);
                    section.setDataSize(sections.size());
                    break;
                }
            }
        }
        for (MediaItem video : videos) {
            if (video == null) {
                continue;
            }
            if (path.equals(video.getMediaPath())) {
                videos.remove(video);
                // Refreshes the stored size of the album at index 0 from the combined list's new
                // size.
                videoAlbums.get(0).setDataSize(videos.size());
                break;
            }
        }
        // The regroup runs only when selectedIndex is a valid album index; otherwise the display
        // entries stay as they were.
        if (!(videoAlbums == null || videoAlbums.size() <= selectedIndex)) {
            groupByDate(videoAlbums.get(selectedIndex).getSectionItems());
        }
        for (int j = 0; j < allPhotos.size(); j++) {
            MediaItem media = allPhotos.get(j);
            if (media == null) {
                continue;
            }
            if (path.equals(media.getMediaPath())) {
                allPhotos.remove(media);
                break;
            }
        }
    }

    /**
     * Null and empty paths are skipped. Each remaining path runs its own removeMedia, so N paths
     * can cause up to N regroups and notifications.
     */
    public void removeMedias(List<String> paths) {
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            if (!TextUtils.isEmpty(path)) {
                removeMedia(path);
            }
        }
    }

    public void loadPhotos() {
        if (listeners != null || !listeners.isEmpty()) {
            // While a load is in progress, further calls return without doing anything. The flag
            // is cleared by the handler at the end of the load.
            if (!loading.get()) {
                loading.set(true);
                // Without mounted external storage the flag is reset and the observer preference
                // is set true; no listener is notified and the lists are left untouched.
                if (!"mounted".equals(Environment
                        .getExternalStorageState())) {
                    loading.set(false);
                    SharedPrefs.putBoolean(AppContextHolder.getContext(), "key_change_observer", true);
                    return;
                }
                //避免重复加载
                if (!(cameraPhotos == null || cameraPhotos.isEmpty())) {
                    // These two shared lists stay empty until the main-thread runnable in
                    // loadVideos adds the newly loaded photos back.
                    cameraPhotos.clear();
                }
                if (!(allPhotos == null || allPhotos.isEmpty())) {
                    allPhotos.clear();
                }
                // Worker thread: collects the photos into local lists, then runs loadVideos on this
                // same thread.
                Thread getPhotosThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Results are collected into local lists so the shared lists are only
                        // written on the main thread.
                        final List<MediaItem> loadedPhotos = new ArrayList<>();
                        final List<MediaItem> loadedCameraPhotos = new ArrayList<>();
                        Cursor cursor = null;
                        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        ContentResolver contentResolver = AppContextHolder.getContext().getContentResolver();
                        // The three MIME types bind in order to the three placeholders in the
                        // selection.
                        String[] typeArgs = new String[]{"image/jpg", "image/jpeg",
                                "image/png"};
                        String selection = "mime_type = ? or mime_type = ? or mime_type = ? ";
                        String sortOrder = "datetaken DESC";
                        try {
                            cursor = contentResolver
                                    .query(uri, null, selection, typeArgs,
                                            sortOrder);

                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String path = cursor.getString(cursor
                                            .getColumnIndex("_data"));
                                    int width = cursor
                                            .getInt(cursor.getColumnIndex("width"));
                                    int height = cursor.getInt(cursor
                                            .getColumnIndex("height"));
                                    // Skips small images only when both sides are between 1 and
                                    // 149 pixels. For example, 100x120 is skipped, while 100x0 and
                                    // 200x100 are kept.
                                    if (width > 0 && width < 150) {
                                        if (height > 0 && height < 150) {
                                            continue;
                                        }
                                    }
                                    Long photoTakenTime = cursor.getLong(cursor
                                            .getColumnIndex("datetaken"));
                                    PhotoBean photoBean = new PhotoBean();
                                    photoBean.setPath(path);
                                    photoBean.setPhotoTakenTime(photoTakenTime);
                                    // Camera-folder photos go into both lists. Matching on the
                                    // folder path plus a separator keeps a sibling folder whose
                                    // name merely starts with the camera folder's name from
                                    // matching.
                                    if (path.startsWith(CameraStorage.getCameraPath() + File.separator)) {
                                        loadedCameraPhotos.add(photoBean);
                                    }
                                    loadedPhotos.add(photoBean);
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            CursorUtils.closeQuietly(cursor);
                        }
                        // Runs even when no photos were found, so a video-only library still
                        // loads.
                        loadVideos(loadedPhotos, loadedCameraPhotos);
                    }
                });
                getPhotosThread.setName("getPhotosThread");
                getPhotosThread.start();
            }
        } else {
            throw new RuntimeException("Must first be registered listeners");
        }
    }

    /**
     * Rebuilds the groups from the current photo lists on every call. It returns the same list
     * object each time, and the next call clears and refills it.
     */
    public List<AlbumSection> getPhotoGroups() {
        buildPhotoGroups(allPhotos, cameraPhotos);
        return photoGroups;
    }

    /**
     * Reuses dateGroupMap, keyed by folder name this time, which wipes the date groups from
     * groupByDate. The displayItems already built from them are not affected.
     */
    private void buildPhotoGroups(List<MediaItem> allPhotos, List<MediaItem> cameraPhotos) {
        if (!(photoGroups == null || photoGroups.isEmpty())) {
            photoGroups.clear();
        }
        if (!(dateGroupMap == null || dateGroupMap.isEmpty())) {
            dateGroupMap.clear();
        }
        //拼写所有照片
        AlbumSection allPhotosSection = new AlbumSection();
        allPhotosSection.setDataSize(allPhotos.size());
        allPhotosSection.setTitleName(LocaleManager.getInstance().getString(R.string.all_photos));
        allPhotosSection.setSectionItems(allPhotos);
        photoGroups.add(allPhotosSection);
        for (int i = 0; i < allPhotos.size(); i++) {
            MediaItem mediaItem = allPhotos.get(i);
            if (mediaItem == null) {
                continue;
            }
            String photoPath = mediaItem.getMediaPath();
            File parentFile = new File(photoPath).getParentFile();
            if (parentFile == null) {
                continue;
            }
            // Grouping uses only the folder name, so folders with the same name under different
            // parents merge into one album.
            String parentName = parentFile.getName();
            if (dateGroupMap.containsKey(parentName)) {
                dateGroupMap.get(parentName).add(mediaItem);
            } else {
                List<MediaItem> photoItems = new ArrayList<>();
                photoItems.add(mediaItem);
                dateGroupMap.put(parentName, photoItems);
            }
        }
        Set<String> strings = dateGroupMap.keySet();
        for (String photoName : strings) {
            List<MediaItem> data = dateGroupMap.get(photoName);
            AlbumSection albumSection = new AlbumSection();
            // The size is taken before the items are replaced with date sections, so it counts
            // media only and not the date headers.
            albumSection.setDataSize(data.size());
            albumSection.setTitleName(photoName);
            albumSection.setSectionItems(data);
            photoGroups.add(albumSection);
        }
        if (!(photoGroups == null || photoGroups.isEmpty())) {
            Collections.sort(photoGroups, new SectionSizeComparator());
        }
        //按照时间分组
        for (int j = 0; j < photoGroups.size(); j++) {
            AlbumSection photoSection = photoGroups.get(j);
            List<MediaItem> dateSections = photoSection.getSectionItems();
            if (dateSections == null || dateSections.isEmpty()) {
                continue;
            }
            // Replaces each album's items, the combined album included, with a flat
            // header-and-item list, as in buildDateSections.
            final List<MediaItem> items = buildDateSections(dateSections);
            photoSection.setSectionItems(items);
        }
    }


    /**
     * Builds the same header-then-items layout as groupByDate plus buildDisplayItems, but with a
     * local map: it touches no shared state, notifies nobody and returns a new list. A null or
     * empty input returns an empty list.
     */
    public static List<MediaItem> buildDateSections(List<MediaItem> list) {
        LinkedHashMap<String, List<MediaItem>> mapData = new LinkedHashMap<>();
        if (!(list == null || list.isEmpty())) {
            for (int i = 0; i < list.size(); i++) {
                String time = TimeFormatUtils.formatDate(list.get(i).getTime());
                if (mapData.containsKey(time)) {
                    mapData.get(time).add(list.get(i));
                } else {
                    List<MediaItem> items = new ArrayList<>();
                    items.add(list.get(i));
                    mapData.put(time, items);
                }
            }
        }
        List<MediaItem> sections = new ArrayList<>();
        if (!(mapData == null || mapData.isEmpty())) {
            for (String key : mapData.keySet()) {
                final MediaItem grouping = new MediaItem();
                grouping.setData(key);
                sections.add(grouping);
                List<MediaItem> items = mapData.get(key);
                for (int j = 0; j < items.size(); j++) {
                    final MediaItem picture = new MediaItem();
                    picture.setData(items.get(j));
                    sections.add(picture);
                }
            }
        }
        return sections;
    }


    /**
     * Runs on the photo worker thread. The loaded lists start as copies of the photo lists, gain
     * the matching videos, and are re-sorted with TimeComparator so photos and videos interleave.
     * They are copied into the shared lists on the main thread.
     */
    private void loadVideos(final List<MediaItem> allPhotos, final List<MediaItem> cameraPhotos) {
        Cursor cursor = null;
        // Starting from copies means the sort below never reorders the photo lists that are passed
        // in. Those lists are added to the shared photo lists on the main thread.
        final List<MediaItem> loadedVideos = new ArrayList<>(allPhotos);
        final List<MediaItem> loadedCameraVideos = new ArrayList<>(cameraPhotos);
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = AppContextHolder.getContext().getContentResolver();
        // The fourth argument binds to the duration placeholder. MediaStore durations are in
        // milliseconds, so only videos shorter than 11 seconds are returned.
        String[] typeArgs = new String[]{"video/mp4", "video/3gpp", "video/x-matroska", String.valueOf(11000)};
        String selection = "(mime_type = ? or mime_type = ? or mime_type = ? ) and duration < ? ";
        String sortOrder = "datetaken DESC";
        try {
            cursor = contentResolver
                    .query(uri, null, selection, typeArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor
                            .getColumnIndex("_data"));
                    Long takenTime = cursor.getLong(cursor
                            .getColumnIndex("datetaken"));
                    // thumbPath comes from the same _data column as path, so both hold the video
                    // file path.
                    String thumbPath = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("_data"));

                    VideoBean bean = new VideoBean();
                    bean.setPath(path);
                    bean.setTakenTime(takenTime);
                    bean.setThumbPath(thumbPath);
                    // Uses the same camera-folder prefix rule as the photo query, separator
                    // included.
                    if (path.startsWith(CameraStorage.getCameraPath() + File.separator)) {
                        loadedCameraVideos.add(bean);
                    }
                    loadedVideos.add(bean);
                }
            }
        } catch (Exception e) {

        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        if (!loadedVideos.isEmpty()) {
            // Sorting happens on the worker thread, so the main-thread runnable only has to copy
            // the results.
            Collections.sort(loadedVideos, new TimeComparator());
        }

        if (!loadedCameraVideos.isEmpty()) {
            Collections.sort(loadedCameraVideos, new TimeComparator());
        }

        // The shared lists are read on the main thread, so they are replaced there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //避免重复加载
                if (!(videos == null || videos.isEmpty())) {
                    videos.clear();
                }
                // Refilling with clear and addAll keeps the list object that listeners and the
                // combined album already hold.
                videos.addAll(loadedVideos);
                if (!(cameraVideos == null || cameraVideos.isEmpty())) {
                    cameraVideos.clear();
                }
                cameraVideos.addAll(loadedCameraVideos);
                // The qualifier is needed because the parameters shadow the fields of the same
                // name. loadPhotos cleared these fields before starting the worker.
                ListenerManager.this.allPhotos.addAll(allPhotos);
                ListenerManager.this.cameraPhotos.addAll(cameraPhotos);
                // Runs on the main thread, after every shared list has been refilled.
                buildVideoGroups();
            }
        });
    }

    /**
     * Builds the combined album (added first, titled all photos) and one album per folder name,
     * then queues the regroup on the main thread.
     */
    private void buildVideoGroups() {
        if (!(videoAlbums == null || videoAlbums.isEmpty())) {
            videoAlbums.clear();
        }
        if (!(videoFolderMap == null || videoFolderMap.isEmpty())) {
            videoFolderMap.clear();
        }
        //拼写所有照片
        AlbumSection allPhotosSection = new AlbumSection();
        allPhotosSection.setDataSize(videos.size());
        allPhotosSection.setTitleName(LocaleManager.getInstance().getString(R.string.all_photos));
        // The combined album holds the videos field itself as its items.
        allPhotosSection.setSectionItems(videos);
        videoAlbums.add(allPhotosSection);
        for (int i = 0; i < videos.size(); i++) {
            MediaItem mediaItem = videos.get(i);
            if (mediaItem == null) {
                continue;
            }
            String photoPath = mediaItem.getMediaPath();
            File parentFile = new File(photoPath).getParentFile();
            if (parentFile == null) {
                continue;
            }
            // Groups by folder name only, as in buildPhotoGroups.
            String parentName = parentFile.getName();
            if (videoFolderMap.containsKey(parentName)) {
                videoFolderMap.get(parentName).add(mediaItem);
            } else {
                List<MediaItem> photoItems = new ArrayList<>();
                photoItems.add(mediaItem);
                videoFolderMap.put(parentName, photoItems);
            }
        }
        Set<String> strings = videoFolderMap.keySet();
        for (String photoName : strings) {
            List<MediaItem> data = videoFolderMap.get(photoName);
            AlbumSection albumSection = new AlbumSection();
            albumSection.setDataSize(data.size());
            albumSection.setTitleName(photoName);
            albumSection.setSectionItems(data);
            videoAlbums.add(albumSection);
        }
        if (!(videoAlbums == null || videoAlbums.isEmpty())) {
            Collections.sort(videoAlbums, new SectionSizeComparator());
        }
        // Queued on the main looper, so the regroup runs after this posted runnable returns.
        handler.sendEmptyMessage(0);
    }


    /**
     * The intent is limited to this app's own package. A false isDelete makes MediaReceiver reload
     * everything; a true one removes the path.
     */
    public void sendMediaBroadcast(Context context, String path, boolean isDetete) {
        Intent intent = new Intent();
        intent.setAction("com.qihoo.mm.camera.album.media");
        intent.setPackage(context.getPackageName());
        intent.putExtra("path", path);

        intent.putExtra("isDelete", isDetete);
        context.sendBroadcast(intent);
    }

    public static class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.qihoo.mm.camera.album.media")) {
                String path = intent.getStringExtra("path");
                // A broadcast without the extra counts as a deletion.
                boolean isDelete = intent.getBooleanExtra("isDelete", true);
                if (TextUtils.isEmpty(path))
                    return;
                // Broadcasts are ignored while the observer preference is false; the default is
                // true when it has never been set.
                if (!SharedPrefs.getBoolean(AppContextHolder.getContext(),
                        "key_change_observer", true)) {
                    return;
                }
                if (isDelete) {
                    ListenerManager.getInstance().removeMedia(path);
                } else {
                    ListenerManager.getInstance().loadPhotos();
                }
            }
        }
    }


    /**
     * 显示下拉相册
     *
     * @param v
     * @param context
     * @param albums
     */
    public void showGalleryPopup(View v, Context context, final List<AlbumSection> albums) {
        View contentView = LayoutInflater.from(
                context).inflate(
                R.layout.gallery_pop_window, null);
        final int windowWidth = ScreenUtil.getScreenWidth(context);
        // The popup may take at most two thirds of the screen height.
        final int windowHeight = ScreenUtil.getScreenHeight(context) * 2 / 3;
        final PopupWindow popupWindow = new PopupWindow(contentView,
                windowWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Rows are taken as 68dp each. On a 1920-pixel-high screen at density 3 the limit is 1280
        // pixels and a row is 204 pixels. Seven albums need 1428, so the height is fixed at 1280;
        // six need 1224, so the popup keeps wrap_content.
        if (albums.size() * ScreenUtil.dpToPx(context,
                68.0F) >= windowHeight) {
            popupWindow.setHeight(windowHeight);
        }
        ListView galleryList = (ListView) contentView.findViewById(R.id.gallery_list);
        GalleryListAdapter galleryAdapter = new GalleryListAdapter(context, albums);
        galleryList.setAdapter(galleryAdapter);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty background lets outside touches dismiss the popup on older platform versions.
        Drawable drawable = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow
                .showAsDropDown((View) v.getParent());
        StatsReporter.report(20024);
        galleryList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();// 关闭弹窗
                        }
                        // Stored before the regroup, so later reloads and removeMedia work on the
                        // album just picked.
                        selectedIndex = position;
                        if (callback != null) {
                            callback.onGroupSelected(position);
                        }
                        //用于通知界面切换相册
                        groupByDate(albums.get(position).getSectionItems());
                    }
                });
        // Fires for every dismissal, including the one a row click triggers.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onPopupDismissed();
                }
            }
        });
    }

    /**
     * Lets the gallery screen react when the album popup closes and when an album row is picked.
     */
    public interface GalleryCallback {
        void onPopupDismissed();

        void onGroupSelected(int index);
    }


    /**
     * Only one callback is kept; a new one replaces the previous one.
     */
    public void setCallback(GalleryCallback callback) {
        this.callback = callback;
    }


    /**
     * 加载照片，加载完成后执行runnable
     *
     * @param runnable
     */
    public void loadPhotosThen(final Runnable runnable) {
        // Replaces any earlier pending action. If a load is already running, the action runs when
        // that load finishes. If storage is unmounted, it stays pending until a later load
        // completes.
        pendingListener = new AlbumListener() {
            @Override
            public void onGroupsLoaded(List<MediaItem> mAllPhotos, List<MediaItem> mCameraPhotos, List<MediaItem> mAllMedias, List<AlbumSection> mAllVideos, List<PhotoBean> photos) {
                runnable.run();
                pendingListener = null;
            }
        };
        loadPhotos();
    }


    /**
     * Created lazily in getInstance.
     */
    private static ListenerManager instance;
    //监听接口
    private LinkedList<AlbumListener> listeners = new LinkedList<>();
    //当前相册按日期分组后的显示条目
    private List<MediaItem> displayItems = new ArrayList<>();
    //只有照片
    private List<PhotoBean> photos = new ArrayList<>();
    //全部照片和视频
    private List<MediaItem> videos = new ArrayList<>();
    //相机目录下的照片和视频
    private List<MediaItem> cameraVideos = new ArrayList<>();
    //照片和视频相册
    private List<AlbumSection> videoAlbums = new ArrayList<>();
    //照片和视频按文件夹分组
    private LinkedHashMap<String, List<MediaItem>> videoFolderMap = new LinkedHashMap<>();
    //时间分组（构建照片相册时也用于文件夹分组）
    private LinkedHashMap<String, List<MediaItem>> dateGroupMap = new LinkedHashMap<>();
    //相机图片
    private List<MediaItem> cameraPhotos = new ArrayList<>();
    //全部照片
    private List<MediaItem> allPhotos = new ArrayList<>();
    //照片相册分组
    private List<AlbumSection> photoGroups = new ArrayList<>();
    //下拉相册回调
    private GalleryCallback callback = null;
    //当前相册索引
    private int selectedIndex = 0;

    /**
     * Guards against overlapping loads. It is set in loadPhotos and cleared by the handler after a
     * load has been regrouped, or when storage is missing.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so this handler and every posted runnable run on the UI thread,
     * the only thread that writes the shared lists.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A valid selectedIndex regroups that album. Otherwise the album whose title
                    // equals the localized all-photos name is used, and if none matches no regroup
                    // happens.
                    if (!(videoAlbums == null || videoAlbums.size() <= selectedIndex)) {
                        groupByDate(videoAlbums.get(selectedIndex).getSectionItems());
                    } else {
                        final String albumName = LocaleManager.getInstance().getString(R.string.all_photos);
                        for (int i = 0; i < videoAlbums.size(); i++) {
                            AlbumSection section = videoAlbums.get(i);
                            if (TextUtils.equals(albumName, section.getTitleName())) {
                                groupByDate(section.getSectionItems());
                                break;
                            }
                        }
                    }
                    // The pending action gets the same arguments as the regular listeners and
                    // clears itself after it runs.
                    if (pendingListener != null) {
                        pendingListener.onGroupsLoaded(videos, cameraVideos, displayItems, videoAlbums, photos);
                    }
                    // Cleared last, so a loadPhotos call made from inside a listener during this
                    // regroup is ignored.
                    loading.set(false);
                    break;
            }
        }
    };
    /**
     * loadPhotosThen 使用的一次性监听
     */
    private AlbumListener pendingListener = null;
}
