/*
 * Converts collage beans parsed from resource folders into database rows (CollageTemplate,
 * CollageAlbum) and back again. On the way to rows, file names stay relative to resDir, names of
 * files missing under resDir are blanked first, and the image and sticker lists are stored as JSON
 * text. On the way back, each non-blank relative name is joined with resDir to give an absolute
 * path, and the JSON text is parsed into placeholder lists again. The clearing step changes the
 * caller's input bean in place.
 */
package com.qihoo.mm.camera.loader.local;

import com.google.gson.reflect.TypeToken;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.bean.ImagePlaceholder;
import com.qihoo.mm.camera.collage.template.bean.StickerPlaceholder;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo.mm.camera.collage.template.storage.JsonUtil;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.db.table.CollageAlbum;
import com.qihoo.mm.camera.db.table.CollageTemplate;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CollageConverter {

    /**
     * Returns null for a null template. Otherwise it first blanks references to files that are
     * absent under resDir on the passed template itself, so the caller's object changes. addTime
     * is set to the current time on every conversion.
     */
    public static final CollageTemplate toCollageTemplate(Template loadTemplate, File resDir) {
        CollageTemplate template = null;
        if (loadTemplate == null) {
            return null;
        }
        clearMissingTemplateFiles(loadTemplate, resDir);
        template = new CollageTemplate();
        template.templateId = loadTemplate.templateId;
        template.albumId = loadTemplate.albumId;
        template.width = loadTemplate.width;
        template.height = loadTemplate.height;
        template.resDir = resDir.getAbsolutePath();
        template.bgImage = loadTemplate.bgImage;
        template.fillStyle = loadTemplate.fillStyle;
        template.bgColor = loadTemplate.bgColor;
        template.sample = loadTemplate.sample;
        template.icon = loadTemplate.icon;
        template.imageSize = loadTemplate.imageSize;
        // The images and stickers lists are stored as JSON text; toTemplate parses them back using
        // matching TypeTokens.
        template.images = JsonUtil.getInstance().toJson(loadTemplate.images);
        template.stickers = JsonUtil.getInstance().toJson(loadTemplate.stickers);
        template.addTime = System.currentTimeMillis();
        template.priority = loadTemplate.priority;
        return template;
    }

    /**
     * Returns null for a null album. When source is 1, the album keeps its own addTime; isAdded is
     * set true on every row built here.
     */
    public static CollageAlbum toCollageAlbum(Album loadAlbum, File resDir, int source) {
        CollageAlbum album = null;
        if (loadAlbum == null) {
            return null;
        }
        clearMissingAlbumIcon(loadAlbum, resDir);
        album = new CollageAlbum();
        album.albumId = loadAlbum.albumId;
        album.fullname = loadAlbum.fullname;
        album.resDir = resDir.getAbsolutePath();
        album.icon = loadAlbum.icon;
        album.source = source;
        album.version = loadAlbum.version;
        album.price = loadAlbum.price;
        album.isAdded = true;
        if (source == 1) {
            album.addTime = loadAlbum.addTime;
        } else {
            long addTime = ((TemplateProvider.TemplateQuery) null).queryAddTime(loadAlbum.albumId);
            // A stored time of zero or less counts as absent, and the current time is used
            // instead.
            album.addTime = addTime <= 0L ? System.currentTimeMillis() : addTime;
        }
        return album;
    }

    /**
     * Each of bgImage, sample and icon is reset to "" when it is non-blank and no file of that
     * name exists under resDir. For example, icon "a.png" with no resDir/a.png becomes "".
     * toTemplate skips blank names, so these never turn into paths.
     */
    private static void clearMissingTemplateFiles(Template loadTemplate, File resDir) {
        if (EmptyUtil.isNotBlank(loadTemplate.bgImage)) {
            File file = new File(resDir, loadTemplate.bgImage);
            if (!file.exists()) {
                loadTemplate.bgImage = "";
            }
        }
        if (EmptyUtil.isNotBlank(loadTemplate.sample)) {
            File file = new File(resDir, loadTemplate.sample);
            if (!file.exists()) {
                loadTemplate.sample = "";
            }
        }
        if (EmptyUtil.isNotBlank(loadTemplate.icon)) {
            File file = new File(resDir, loadTemplate.icon);
            if (!file.exists()) {
                loadTemplate.icon = "";
            }
        }
    }

    private static void clearMissingAlbumIcon(Album loadAlbum, File resDir) {
        if (EmptyUtil.isNotBlank(loadAlbum.icon)) {
            File file = new File(resDir, loadAlbum.icon);
            if (!file.exists()) {
                loadAlbum.icon = "";
            }
        }
    }

    /**
     * Builds an Album whose icon is an absolute path and whose fullname is reduced to its "en"
     * entry. The templates list is set only when at least one template row exists, and it is
     * sorted by Template's own ordering.
     */
    public static Album toAlbum(CollageAlbum collageAlbum) {
        Album album = new Album();
        album.albumId = collageAlbum.albumId;
        album.addTime = collageAlbum.addTime;
        album.fullname = parseEnglishName(collageAlbum.fullname);
        if (EmptyUtil.isNotBlank(collageAlbum.icon)) {
            album.icon = collageAlbum.resDir + File.separator + collageAlbum.icon;
        }
        album.price = collageAlbum.price;
        album.version = collageAlbum.version;
        album.source = collageAlbum.source;
        // loading templates
        List<CollageTemplate> collageTemplates = ((TemplateProvider.TemplateQuery) null).queryTemplates(collageAlbum.albumId);
        if (EmptyUtil.isNotEmpty(collageTemplates)) {
            List<Template> templates = new ArrayList<Template>();
            for (CollageTemplate collageTemplate : collageTemplates) {
                templates.add(toTemplate(collageTemplate));
            }
            Collections.sort(templates);
            album.templates = templates;
        }
        return album;
    }

    /**
     * Reverses toCollageTemplate. Each non-blank file name becomes resDir + separator + name; for
     * example, resDir /d and bgImage bg.png give /d/bg.png. Blank names leave the Template field
     * at its default.
     */
    public static Template toTemplate(CollageTemplate collageTemplate) {
        Template template = new Template();
        template.albumId = collageTemplate.albumId;
        template.templateId = collageTemplate.templateId;
        template.width = collageTemplate.width;
        template.height = collageTemplate.height;
        template.priority = collageTemplate.priority;
        if (EmptyUtil.isNotBlank(collageTemplate.bgImage)) {
            template.bgImage = new StringBuilder(collageTemplate.resDir).append(File.separator).append(collageTemplate.bgImage).toString();
        }
        template.fillStyle = collageTemplate.fillStyle;
        template.bgColor = collageTemplate.bgColor;
        if (EmptyUtil.isNotBlank(collageTemplate.sample)) {
            template.sample = new StringBuilder(collageTemplate.resDir).append(File.separator).append(collageTemplate.sample).toString();
        }
        if (EmptyUtil.isNotBlank(collageTemplate.icon)) {
            template.icon = new StringBuilder(collageTemplate.resDir).append(File.separator).append(collageTemplate.icon).toString();
        }
        template.imageSize = collageTemplate.imageSize;
        // Image placeholders
        if (EmptyUtil.isNotBlank(collageTemplate.images)) {
            final Type type = new TypeToken<ArrayList<ImagePlaceholder>>() {
            }.getType();
            List<ImagePlaceholder> images = JsonUtil.getInstance().fromJson(collageTemplate.images, type);
            if (EmptyUtil.isNotEmpty(images)) {
                int len = images.size();
                for (int i = 0; i < len; i++) {
                    ImagePlaceholder image = images.get(i);
                    if (image != null && EmptyUtil.isNotBlank(image.mask)) {
                        image.mask = new StringBuilder(collageTemplate.resDir).append(File.separator).append(image.mask).toString();
                    }
                }
            }
            template.images = images;
        }
        // Sticker placeholders
        if (EmptyUtil.isNotBlank(collageTemplate.stickers)) {
            final Type type = new TypeToken<ArrayList<StickerPlaceholder>>() {
            }.getType();
            List<StickerPlaceholder> images = JsonUtil.getInstance().fromJson(collageTemplate.stickers, type);
            if (EmptyUtil.isNotEmpty(images)) {
                int len = images.size();
                for (int i = 0; i < len; i++) {
                    StickerPlaceholder sticker = images.get(i);
                    if (EmptyUtil.isNotBlank(sticker.sticker)) {
                        sticker.sticker = new StringBuilder(collageTemplate.resDir).append(File.separator).append(sticker.sticker).toString();
                    }
                }
            }
            template.stickers = images;
        }
        return template;
    }

    /**
     * fullname is a JSON object of name strings, and this returns its "en" value. For example,
     * {"en":"Love","fr":"Amour"} gives "Love". Blank input gives null, a null parse result gives
     * "", and a map without "en" gives null.
     */
    public static String parseEnglishName(final String fullname) {
        if (!EmptyUtil.isNotBlank(fullname)) {
            return null;
        }
        Map<String, String> map = JsonUtil.getInstance().fromJson(fullname, new TypeToken<Map<String, String>>() {
        }.getType());
        if (map == null) {
            return "";
        }
        LocaleManager.getInstance().getLocales();
        return map.get("en");
    }
}
