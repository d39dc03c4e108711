/*
 * Scans the device's MediaStore image collection for recent JPEG or PNG photos at least 300 by 300
 * pixels that lie outside the app's own camera folder, and records the outcome in SharedPrefs for
 * the home photo card. scanLocalPhotos stores the scan end time, then a worker thread collects up
 * to seven qualifying paths. It writes the show flag and new-photo count through
 * saveNewPhotoState, then the paths through mergeScanResults on the first scan or
 * fillWithHistoryPhotos afterwards. Paths are kept as indexed string keys plus a count key, which
 * getAllPhotoPaths reads back.
 */
package com.qihoo.mm.camera.home.newphoto;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.utils.CursorUtils;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewPhotoCard {

    private static final String NEW_PHOTO_CARD_IF_SHOW = "new_photo_card_if_show";
    /**
     * Prefix for the per-path keys: index i is appended, so entries live under this text followed
     * by 0, 1, 2 and so on, with their count under NEW_PHOTO_CARD_PHOTOS_SIZE.
     */
    private static final String NEW_PHOTO_CARD_ALL_PHOTOS_PATH = "new_photo_card_all_photos_path";
    private static final String NEW_PHOTO_CARD_PHOTOS_SIZE = "new_photo_card_photos_size";
    private static final String NEW_PHOTO_CARD_NEW_PHOTOS_SIZE = "new_photo_card_new_photos_size";
    /**
     * Receives the endTime of the latest scanLocalPhotos call, written before the worker thread
     * starts.
     */
    private static final String LAST_SCAN_NEW_PHOTO_TIME = "last_scan_new_photo_time";
    /**
     * Missing means true, so the three-day split runs on the first scan only; the worker sets it
     * to false before it queries, so a failing first scan is not repeated as a first scan.
     */
    private static final String SCAN_NEW_PHOTO_IF_FIRST = "scan_new_photo_if_first";

    /**
     * Target length of a padded list: when fewer than 6 new paths are found, older paths are
     * appended and the list is cut to 6.
     */
    private static final int RECOMMEND_PHOTO_COUNT = 6;
    /**
     * The first-scan loop stops once this many old photos are collected.
     */
    private static final int MIN_OLD_PHOTO_COUNT = 5;
    /**
     * Both scan loops stop once this many new photos are collected.
     */
    private static final int MIN_NEW_PHOTO_COUNT = 7;

    /**
     * Returns the count from the last non-empty scan, because saveNewPhotoState leaves this key
     * alone when nothing new is found; it is 0 before any such scan.
     */
    public static int getNewPhotosSize(){
        return SharedPrefs.getInt(AppContextHolder.getContext(),NEW_PHOTO_CARD_NEW_PHOTOS_SIZE,0);
    }

    /**
     * Returns at once. Only the time stamp is written on the caller's thread, so reads made right
     * after the call still see the previous scan's results. startTime and endTime bound the
     * datetaken column inclusively.
     */
    public static void scanLocalPhotos(final long endTime,final long startTime) {
        SharedPrefs.putLong(AppContextHolder.getContext(),LAST_SCAN_NEW_PHOTO_TIME,endTime);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> newPhotos = new ArrayList<>();
                List<String> oldPhotos = new ArrayList<>();
                Cursor cursor = null;
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = AppContextHolder.getContext().getContentResolver();

                // On the first scan, photos taken within three days before endTime count as new
                long queryTime = 0l;
                // The flag is read and cleared together, so any later call takes the else branch
                // even if this scan throws.
                boolean ifFirst = SharedPrefs.getBoolean(AppContextHolder.getContext(), SCAN_NEW_PHOTO_IF_FIRST,true);
                if (ifFirst){
                    SharedPrefs.putBoolean(AppContextHolder.getContext(),SCAN_NEW_PHOTO_IF_FIRST,false);
                    // Three days is 3×24×60×60×1000 = 259,200,000 ms, so with endTime
                    // 1,000,000,000,000 the cutoff is 999,740,800,000.
                    queryTime = endTime - 3*24*60*60*1000L;
                }
                // These fill the placeholders in order: three MIME types, the minimum width and
                // height, then the start and end of the datetaken range.
                String[] querySelectionArgs = {"image/jpg","image/jpeg","image/png","300","300",
                        String.valueOf(startTime),String.valueOf(endTime)};
                try {
                    // A null projection returns every column, including DATE_TAKEN and DATA, which
                    // the loops read. Newest-first ordering means each loop fills with the most
                    // recent photos before it hits its cap.
                    cursor = contentResolver.query(uri, null,
                            " ( mime_type = ? or mime_type = ? or mime_type = ? ) " +
                                    "and ( width >= ? and height >= ?  ) " +
                                    "and ( datetaken>= ? and datetaken<= ? ) ",
                            querySelectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");

                    // A null cursor hides the card and leaves the stored paths as they were.
                    if(cursor != null) {

                        if (ifFirst){
                            while(cursor.moveToNext()) {
                                long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                // Skips rows whose file is gone and photos inside the app's camera
                                // folder. The separator is appended so that a sibling folder whose
                                // name only begins with the same text is still scanned.
                                if (!FileUtils.fileExists(path) || path.startsWith(CameraStorage.getCameraPath() + File.separator)){
                                    continue;
                                }
                                // Rows from queryTime to endTime count as new, and older rows in
                                // the queried range count as old. The loop ends when either list
                                // fills first: 7 new, or 5 old.
                                if (dateTaken <= endTime && dateTaken >= queryTime){
                                    newPhotos.add(path);
                                    if (newPhotos.size() >= MIN_NEW_PHOTO_COUNT){
                                        break;
                                    }
                                } else {
                                    oldPhotos.add(path);
                                    if (oldPhotos.size() >= MIN_OLD_PHOTO_COUNT){
                                        break;
                                    }
                                }
                            }

                            // Only the new list decides whether the card shows; old photos merely
                            // pad the saved paths.
                            saveNewPhotoState(newPhotos);
                            mergeScanResults(newPhotos,oldPhotos);

                        } else {
                            // Later scans treat every qualifying photo in the startTime to endTime
                            // range as new.
                            while(cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                if (!FileUtils.fileExists(path) || path.startsWith(CameraStorage.getCameraPath() + File.separator)){
                                    continue;
                                }
                                newPhotos.add(path);
                                if (newPhotos.size() >= MIN_NEW_PHOTO_COUNT){
                                    break;
                                }
                            }
                            saveNewPhotoState(newPhotos);
                            // Pads the result with the paths saved by the previous scan.
                            fillWithHistoryPhotos(newPhotos);
                        }
                    } else {
                        saveNewPhotoState(newPhotos);
                    }
                } catch(Exception ignored){
                    // Any exception hides the card; paths stored before this scan are not cleared
                    // here.
                    saveNewPhotoState(null);
                } finally {
                    // The cursor is closed whether the scan completes, breaks early or throws.
                    CursorUtils.closeQuietly(cursor);
                }
            }
        });
        thread.setName("scanLocalPhotosThread");
        thread.start();
    }

    /**
     * Picks the paths the first scan saves. Example: 3 new and 5 old give 8, cut to the first 6,
     * so new paths stay in front. 6 or 7 new are saved alone, and 0 new with 2 old saves the 2
     * old. With both lists empty nothing is written and earlier paths remain.
     */
    private static void mergeScanResults(List<String> newPhotos,List<String> oldPhotos){
        if (!newPhotos.isEmpty()){
            if (newPhotos.size() < RECOMMEND_PHOTO_COUNT
                    && !oldPhotos.isEmpty()){
                newPhotos.addAll(oldPhotos);
                if (newPhotos.size() > RECOMMEND_PHOTO_COUNT){
                    // Only the local reference changes; the shortened list is a view backed by the
                    // merged list.
                    newPhotos = newPhotos.subList(0, RECOMMEND_PHOTO_COUNT);
                }
            }
            savePhotoPaths(newPhotos);
        } else {
            if (!oldPhotos.isEmpty()){
                savePhotoPaths(oldPhotos);
            }
        }
    }

    /**
     * False until a scan has found at least one new photo.
     */
    public static boolean isNewPhotoCardShown() {
        return SharedPrefs.getBoolean(AppContextHolder.getContext(), NEW_PHOTO_CARD_IF_SHOW, false);
    }

    /**
     * Reads the count, then each indexed key, and drops missing or empty entries, so the result
     * can be shorter than the count. With no saved count, the result is an empty list.
     */
    public static List<String> getAllPhotoPaths() {
        List<String> paths = new ArrayList<>();
        int size = SharedPrefs.getInt(AppContextHolder.getContext(), NEW_PHOTO_CARD_PHOTOS_SIZE, 0);
        for (int i = 0; i < size; i++) {
            String path = SharedPrefs.getString(AppContextHolder.getContext(), NEW_PHOTO_CARD_ALL_PHOTOS_PATH + i, "");
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Null and empty both hide the card; the count key is only written when at least one new photo
     * exists.
     */
    private static void saveNewPhotoState(List<String> newPhotos) {
        if (newPhotos == null || newPhotos.isEmpty()){
            SharedPrefs.putBoolean(AppContextHolder.getContext(), NEW_PHOTO_CARD_IF_SHOW, false);
        } else {
            SharedPrefs.putBoolean(AppContextHolder.getContext(), NEW_PHOTO_CARD_IF_SHOW, true);
            SharedPrefs.putInt(AppContextHolder.getContext(),NEW_PHOTO_CARD_NEW_PHOTOS_SIZE,newPhotos.size());
        }
    }

    /**
     * On later scans, a non-empty result under 6 is topped up with the previously saved paths, new
     * ones first, then cut to 6. Example: 2 new plus 5 saved gives 7, cut to 6. An empty scan
     * writes nothing, so the old paths stay.
     */
    private static void fillWithHistoryPhotos(List<String> newPhotos){
        if(!newPhotos.isEmpty()){
            int newPhotosSize = newPhotos.size();

            if (newPhotosSize > 0 && newPhotosSize < RECOMMEND_PHOTO_COUNT){
                // The history must be read here, before savePhotoPaths overwrites the same keys.
                List<String> photos = getAllPhotoPaths();
                if (!photos.isEmpty()){
                    newPhotos.addAll(photos);
                    if (newPhotos.size() > RECOMMEND_PHOTO_COUNT){
                        newPhotos = newPhotos.subList(0, RECOMMEND_PHOTO_COUNT);
                    }
                }
            }
            savePhotoPaths(newPhotos);
        }
    }

    /**
     * Edits the given list in place. It first drops entries whose file no longer exists, then
     * writes the remaining count and each path under its index. Keys beyond the new count are left
     * as they are, but getAllPhotoPaths never reads past the count.
     */
    private static void savePhotoPaths(List<String> newPhotoCardPaths){
        for (int i = 0; i < newPhotoCardPaths.size(); i++) {
            String path = newPhotoCardPaths.get(i);
            if (!FileUtils.fileExists(path)){
                newPhotoCardPaths.remove(path);
                // Stepping back after a removal makes the entry that shifted into slot i get
                // checked too.
                i--;
            }
        }
        int size = newPhotoCardPaths.size();
        // The count is written before the paths because getAllPhotoPaths reads only as many
        // indexes as this count says.
        SharedPrefs.putInt(AppContextHolder.getContext(), NEW_PHOTO_CARD_PHOTOS_SIZE, size);
        for (int i = 0; i < size; i++) {
            String path = newPhotoCardPaths.get(i);
            if (FileUtils.fileExists(path)) {
                SharedPrefs.putString(AppContextHolder.getContext(), NEW_PHOTO_CARD_ALL_PHOTOS_PATH + i, path);
            }
        }
    }

}
