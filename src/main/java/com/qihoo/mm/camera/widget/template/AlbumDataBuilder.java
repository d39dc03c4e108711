/*
 * Flattens albums into two lists: kept albums, and all of their templates concatenated in album
 * order. Each album model records firstTemplatePos, the index of its first template in the flat
 * list. Albums without templates are skipped, so album positions count only kept albums. Example:
 * A with 2 templates, B with none and C with 3 give albums A (position 0, first 0) and C (position
 * 1, first 2), and templates 0 to 4. Returns null when EmptyUtil reports the input empty.
 */
package com.qihoo.mm.camera.widget.template;

import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.db.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;

public final class AlbumDataBuilder {

	public static final AlbumTemplateData build(final List<Album> data) {
		if (!EmptyUtil.isNotEmpty(data)) {
			return null;
		}

		final List<AlbumModel> outAlbums = new ArrayList<AlbumModel>();

		final List<TemplateModel> outTemplates = new ArrayList<TemplateModel>();

		int templatePos = 0;
		Album album;
		List<Template> albumTemplates;
		final int size = data.size();
		for (int i = 0; i < size; i++) {
			album = data.get(i);

			albumTemplates = album.templates;
			if (EmptyUtil.isNotEmpty(albumTemplates)) {
				final AlbumModel albumModel = new AlbumModel();
				// Only the first kept album starts selected.
				albumModel.selected = outAlbums.isEmpty();
				albumModel.firstTemplatePos = templatePos;
				albumModel.position = outAlbums.size();
				for (final Template template : albumTemplates) {
					final TemplateModel templateModel = new TemplateModel();
					templateModel.position = templatePos;
					templateModel.data = template;
					// Only the first template overall (flat index 0) starts selected, not the
					// first template of each album.
					templateModel.selected = templateModel.position == 0;
					outTemplates.add(templateModel);
					templatePos++;
				}
				albumModel.data = album;
				outAlbums.add(albumModel);
			}
		}

		// If every album lacks templates, the result is still non-null with two empty lists.
		AlbumTemplateData albumTemplateData = new AlbumTemplateData();
		albumTemplateData.albums = outAlbums;
		albumTemplateData.templates = outTemplates;

		return albumTemplateData;
	}

	public static class AlbumTemplateData {

		public List<AlbumModel> albums;

		public List<TemplateModel> templates;
	}
}
