/*
 * List-row model for one template; its position is its index in the flat template list across all
 * albums.
 */
package com.qihoo.mm.camera.widget.template;

import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.widget.filterpanel.BaseModel;

public class TemplateModel extends BaseModel<Template> {

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TemplateModel{");
		sb.append(super.toString());
		sb.append('}');
		return sb.toString();
	}
}
