/*
 * List-row model for one album; firstTemplatePos links the album to its first entry in the flat
 * template list, for scrolling.
 */
package com.qihoo.mm.camera.widget.template;

import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.widget.filterpanel.BaseModel;

public class AlbumModel extends BaseModel<Album> {
	/**
	 * Index in the flat template list, set by AlbumDataBuilder and used by SelectTemplateLayout as
	 * the scroll target.
	 */
	public int firstTemplatePos;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("AlbumModel{");
		sb.append(super.toString());
		sb.append("firstTemplatePos=").append(firstTemplatePos);
		sb.append('}');
		return sb.toString();
	}
}
