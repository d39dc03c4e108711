/*
 * Starts unpacking the bundled asset zips on a background executor. initialize points StaticConfig
 * at the edit and local dirs, then runs LOCAL_COMMON and EDIT_FILTER one after the other on a
 * single worker. Only after both finish are the remaining five tasks submitted to the pool, where
 * they may run concurrently. Old data folders under filesDir are then removed.
 * loadCollageTemplates is separate: it handles the collage zip and then reloads TemplateReposity.
 */
package com.qihoo.mm.camera.loader.local;

import com.evrovo.xcamera.xfilter.StaticConfig;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.utils.ThreadPools;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocalZipInitializer {

    /**
     * Starts true and turns false once LOCAL_COMMON and EDIT_FILTER have run without
     * IllegalArgumentException. After that, initialize calls do nothing.
     */
    private static AtomicBoolean initPending = new AtomicBoolean(true);

    public static void initialize() {
        if (initPending.get()) {
            // The StaticConfig paths are set on the calling thread before any task runs.
            initFilterPaths();
            ThreadPools.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    if (initPending.get()) {
                        System.currentTimeMillis();
                        try {
                            // These two tasks run in this order on this worker, before any other
                            // task is queued.
                            new LocalZipTask(LocalZipType.LOCAL_COMMON).run();
                            new LocalZipTask(LocalZipType.EDIT_FILTER).run();
                        } catch (IllegalArgumentException e) {
                            initPending.compareAndSet(false, true);
                            return;
                        }
                        initPending.compareAndSet(true, false);
                        System.currentTimeMillis();

                        // The flag is set false before queuing and true right after submission,
                        // not after the queued tasks complete.
                        LocalZipPaths.setLoadingFilterData(false);
                        List<LocalZipTask> taskList = new LinkedList<LocalZipTask>();
                        taskList.add(new LocalZipTask(LocalZipType.DY_STICKER));
                        taskList.add(new LocalZipTask(LocalZipType.ADJUST_FILTER));
                        taskList.add(new LocalZipTask(LocalZipType.BASE_FILTER));
                        taskList.add(new LocalZipTask(LocalZipType.BASE_STICKER));
                        taskList.add(new LocalZipTask(LocalZipType.FACE_SWAP));
                        LocalZipTask task;
                        for (LocalZipTask aTaskList : taskList) {
                            task = aTaskList;
                            try {
                                // A failed submission is ignored, so the remaining tasks are still
                                // queued.
                                ThreadPools.getExecutor().submit(task);
                            } catch (Exception ignored) {
                            }
                        }
                        LocalZipPaths.setLoadingFilterData(true);
                        cleanOldFiles();
                    }
                }
            });
        }
    }

    /**
     * Runs the collage task and then reloads the templates on the same worker, so the reload
     * follows the unpack. There is no initPending guard, so every call repeats both steps, though
     * the task's version check may skip the unpack.
     */
    public static void loadCollageTemplates() {
        ThreadPools.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                new LocalZipTask(LocalZipType.COLLAGE_TEMPLATE).run();
                TemplateReposity.INSTANCE.loadTemplates();
            }
        });
    }

    private static void initFilterPaths() {
        StaticConfig.setToken(LocalZipPaths.getEditDir());
        StaticConfig.setTag(LocalZipPaths.getLocalDir());
        StaticConfig.setLabel("");
    }

    /**
     * Deletes the filters and stickers folders under filesDir only when their pref flags are set,
     * while base/res and base/theme are always deleted. base/filters and base/stickers, the unzip
     * targets of BASE_FILTER and BASE_STICKER, are not touched.
     */
    private static void cleanOldFiles() {
        boolean filterFileLoaded = SharedPrefs.getBoolean(AppContextHolder.getContext(), "key_filter_file_loaded", false);
        boolean stickerFileLoaded = SharedPrefs.getBoolean(AppContextHolder.getContext(), "key_sticker_file_loaded", false);
        String dirPath = AppContextHolder.getContext().getFilesDir().getAbsolutePath();
        if (filterFileLoaded) {
            FileUtils.deleteRecursively(dirPath + File.separator + "filters");
        }
        if (stickerFileLoaded) {
            FileUtils.deleteRecursively(dirPath + File.separator + "stickers");
        }
        FileUtils.deleteRecursively(dirPath + File.separator + "base" + File.separator + "res");
        FileUtils.deleteRecursively(dirPath + File.separator + "base" + File.separator + "theme");
    }
}
