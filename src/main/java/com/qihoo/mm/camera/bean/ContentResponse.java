/*
 * Response whose data carries both a list of content items and a list of filter items.
 */
package com.qihoo.mm.camera.bean;

import java.util.List;

public class ContentResponse extends Response2<ContentResponse.ContentData> {
    public static class ContentData {
        public List<ContentItem> goods;
        public List<FilterItem> items;
    }
}
