/*
 * Loads the albums of one store item. When cacheEnabled is set and refresh is off, it takes them
 * from TemplateReposity's cache. Otherwise it scans path: a folder holding album.json is read as
 * one album, and any other folder has each entry read as an album. When the first album has
 * templates, it reloads the repository's templates, posts event 8 and reports a stat.
 */
package com.qihoo.mm.camera.ui.store.loader;

import android.text.TextUtils;

import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.support.StatsReporter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumLoader extends BaseLoader<List<Album>> {

    public AlbumLoader(String id, boolean refresh, String path, boolean cacheEnabled) {
        super(id, refresh, path, cacheEnabled);
    }

    public List<Album> load() {
        return load(1);
    }

    public List<Album> load(int version) {
        // An empty path returns null, even when the cache would otherwise be used.
        if (TextUtils.isEmpty(path)) return null;

        System.currentTimeMillis();
        if (cacheEnabled && !refresh) {
            return TemplateReposity.INSTANCE.getAlbumById(id);
        }

        List<Album> albums = null;
        File dir = new File(path);
        if (!dir.exists()) return null;
        File[] subDirs = isAlbumDir(dir) ? new File[]{ dir } : dir.listFiles();
        if (EmptyUtil.isNotEmpty(subDirs)) {
            albums = new ArrayList<Album>();
            for (File subDir : subDirs) {
                // Entries for which loadAlbum returns null are dropped.
                Album album = com.qihoo.mm.camera.loader.AlbumLoader.loadAlbum(subDir, 2, version);
                if (album != null) {
                    albums.add(album);
                }
            }

            // Only the first album's templates decide whether the repository reload, event and
            // stat happen.
            if (EmptyUtil.isNotEmpty(albums) && EmptyUtil.isNotEmpty(albums.get(0).templates)) {
                TemplateReposity.INSTANCE.loadTemplates();
                EventBus.getDefault().post(EventMessage.obtain(8));
                StatsReporter.report(30010, id, "");
            }
        }

        return albums;
    }

    private boolean isAlbumDir(File dir) {
        return new File(dir, "album.json").exists();
    }

    public boolean save() {
        // Reports success without writing anything.
        return true;
    }
}
