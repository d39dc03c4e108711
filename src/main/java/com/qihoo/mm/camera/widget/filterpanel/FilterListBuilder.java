/*
 * Turns a list of camera filters into the rows of a filter panel: a flat list of filter items and
 * a list of section headers, one per distinct theme name. Two fixed entries lead the items, the
 * original filter at position 0 and the pro entry at position 1. Each section records the item
 * position where its theme first appears. The Builder only creates an instance, and build does all
 * the work.
 */
package com.qihoo.mm.camera.widget.filterpanel;

import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterResources;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class FilterListBuilder {

    private FilterListBuilder(){}

    public static final class Builder {
        public FilterListBuilder create() {
            return new FilterListBuilder();
        }
    }

    public Result build(List<CameraFilter> filterList, String thumbnailPackageName) {
        // A null or empty input yields null rather than an empty result.
        if (filterList != null && !filterList.isEmpty()) {
            List<FilterItem> filters = new ArrayList<>();
            List<SectionItem> sections = new ArrayList<>();
            List<String> names = new ArrayList<>();
            // Filters lacking resources or a theme name are removed from the caller's own list,
            // because the later loop reads the theme name without a check.
            ListIterator<CameraFilter> iterator = filterList.listIterator();
            while (iterator.hasNext()) {
                FilterResources r = iterator.next().getResources();
                if (r == null || r.mThemeName == null) {
                    iterator.remove();
                }
            }
            FilterItem originalItem = new FilterItem();
            CameraFilter originalFilter = CameraFilter.createOriginal();
            originalFilter.getResources().mThumbnail = thumbnailPackageName;
            originalItem.data = originalFilter;
            originalItem.position = 0;
            originalItem.selected = true;
            filters.add(originalItem);
            FilterItem proItem = new FilterItem();
            CameraFilter originalPro = CameraFilter.createPro();
            proItem.data = originalPro;
            proItem.position = 1;
            filters.add(proItem);
            int pos = 2;
            int t = 0;
            for (CameraFilter filter : filterList) {
                String name = filter.getResources().mThemeName.trim();
                // Trimmed theme names are matched against all earlier ones, so a theme opens one
                // section at its first filter. For themes A, A, B the filters get positions 2, 3
                // and 4, and the sections are A (position 0, index 2) and B (position 1, index 4).
                if (!names.contains(name)) {
                    SectionItem sectionItem = new SectionItem();
                    sectionItem.data = name;
                    sectionItem.position = t;
                    sectionItem.index = pos;
                    names.add(name);
                    sections.add(sectionItem);
                    ++t;
                }
                FilterItem filterItem = new FilterItem();
                filterItem.data = filter;
                filterItem.position = pos++;
                filters.add(filterItem);
            }
            names.clear();
            Result result = new Result();
            result.items = filters;
            result.sections = sections;
            return result;
        }
        return null;
    }

    public static class Result {
        public List<FilterItem> items;
        public List<SectionItem> sections;
    }
}
