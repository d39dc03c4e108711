/*
 * Reads an album from a directory: album.json for the album, strings.json for its name, and
 * template.json inside each subdirectory of "templates". The album and each parsed template are
 * converted by CollageConverter and saved through TemplateReposity.INSTANCE.newOrUpdate. The
 * method then returns the parsed Album with its templates list filled in. It returns null when
 * fromFile gives null for album.json.
 */
package com.qihoo.mm.camera.loader;

import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.bean.StringResource;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.collage.template.storage.JsonUtil;
import com.qihoo.mm.camera.db.table.CollageAlbum;
import com.qihoo.mm.camera.db.table.CollageTemplate;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.loader.local.CollageConverter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public final class AlbumLoader {

    /**
     * from is only handed on to CollageConverter.toCollageAlbum.
     */
    public static final Album loadAlbum(File root, int from, int to){
        StringResource res = JsonUtil.getInstance().fromFile(new File(root, "strings.json"), StringResource.class);
        Album album = JsonUtil.getInstance().fromFile(new File(root, "album.json"), Album.class);

        CollageAlbum collageAlbum = null;
        if(album == null){
            return null;
        }else {
            // fullname is set to toJson's output for the name. When strings.json gave nothing, it
            // is toJson of an empty string.
            album.fullname = JsonUtil.getInstance().toJson(res == null?"":res.name);

            collageAlbum = CollageConverter.toCollageAlbum(album, root, from);

            File template = new File(root, "templates");
            if (template != null && template.exists()) {
                // Only subdirectories count as templates; plain files inside "templates" are
                // skipped.
                File[] templates = template.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory();
                    }
                });

                if (EmptyUtil.isNotEmpty(templates)) {
                    List<Template> list = new ArrayList<Template>();
                    for (File f : templates) {
                        Template t = JsonUtil.getInstance().fromFile(new File(f, "template.json"), Template.class);
                        // A subdirectory whose template.json gives null is skipped silently and
                        // adds nothing to the list.
                        if (t != null) {
                            list.add(t);

                            CollageTemplate collageTemplate = CollageConverter.toCollageTemplate(t, f);
                            if (collageTemplate != null) {
                                TemplateReposity.INSTANCE.newOrUpdate(collageTemplate);
                            }
                        }

                        // Set on every pass, but always to the same list, so after the loop it
                        // holds every parsed template.
                        album.templates = list;
                    }

                    // The album row is saved only when "templates" has at least one subdirectory;
                    // otherwise the Album is returned without being stored.
                    if (collageAlbum != null) {
                        TemplateReposity.INSTANCE.newOrUpdate(collageAlbum);
                    }
                }
            }
        }

        return album;
    }
}
