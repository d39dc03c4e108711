/*
 * Response whose data is a plain list of content items.
 */
package com.qihoo.mm.camera.bean;

import java.util.List;

public class GoodsListResponse extends Response2<List<ContentItem>> {
}
