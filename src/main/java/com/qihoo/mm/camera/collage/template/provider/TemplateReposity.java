package com.qihoo.mm.camera.collage.template.provider;

import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.db.table.CollageAlbum;
import com.qihoo.mm.camera.db.table.CollageTemplate;
import com.qihoo.mm.camera.loader.local.CollageConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed collage albums with their templates, as the collage screens show them. The list is
 * read from TemplateProvider by loadTemplates, which runs after packs are installed or removed.
 */
public enum TemplateReposity {
    INSTANCE;

    private volatile List<Album> albums;

    public synchronized void loadTemplates() {
        List<Album> list = new ArrayList<>();
        for (CollageAlbum album : TemplateProvider.queryAlbums(null)) {
            list.add(CollageConverter.toAlbum(album));
        }
        albums = list;
    }

    public List<Album> getAlbumList() {
        if (albums == null) {
            loadTemplates();
        }
        return new ArrayList<>(albums);
    }

    /** The installed album of this id, as a list of at most one. */
    public List<Album> getAlbumById(String albumId) {
        List<Album> found = new ArrayList<>();
        for (Album album : getAlbumList()) {
            if (album.albumId != null && album.albumId.equals(albumId)) {
                found.add(album);
            }
        }
        return found;
    }

    public void newOrUpdate(CollageAlbum album) {
        TemplateProvider.save(album);
    }

    public void newOrUpdate(CollageTemplate template) {
        TemplateProvider.save(template);
    }
}
