/*
 * Panel item model wrapping a CameraFilter, bound by FilterViewHolder.
 */
package com.qihoo.mm.camera.widget.filterpanel;

import com.qihoo.mm.camera.filterdata.CameraFilter;

class FilterItem extends BaseModel<CameraFilter> {
}
