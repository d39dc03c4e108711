/*
 * Holds one camera filter's identity, pricing, code path, type flags and display resources, fixed
 * at construction except for the attached goods. Instances come either from CameraFilterBuilder,
 * whose chained setters collect values and whose build call passes them all to the constructor, or
 * from the two factories that make the built-in entries carrying only an id and a resources
 * object. The builder's cost type starts at 1, so any filter built without setCostType reports
 * cost type 1.
 */
package com.qihoo.mm.camera.filterdata;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.locale.LocaleManager;

public class CameraFilter {

    private String id;
    private int costType = 1;
    private float price;
    private String codePath;
    private int manner;
    private int filterType;
    private boolean added;
    private int source;
    private FilterResources resources;
    /**
     * Not set by the constructor or the builder; it stays null until setGoods is called, and
     * toString leaves it out.
     */
    private Goods goods;

    public CameraFilter(String id, int costType, float price,
                         String codePath, int manner, int filterType,
                         boolean added, int source, FilterResources resources) {
        this.id = id;
        this.costType = costType;
        this.price = price;
        this.codePath = codePath;
        this.manner = manner;
        this.filterType = filterType;
        this.added = added;
        this.source = source;
        this.resources = resources;
    }

    public String getId() {
        return id;
    }

    public int getCostType() {
        return costType;
    }

    public float getPrice() {
        return price;
    }

    public String getCodePath() {
        return codePath;
    }


    public int getManner() {
        return manner;
    }

    public int getFilterType() {
        return filterType;
    }

    public boolean isAdded() {
        return added;
    }

    public int getSource() {
        return source;
    }

    public FilterResources getResources() {
        return resources;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    /**
     * Builds the entry with id "id_origin": only the id and a resources object with the matching
     * id and a localized name are set, so price is 0, code path is null, cost type is the builder
     * default of 1 and added is false.
     */
    public static CameraFilter createOriginal(){
        CameraFilter.CameraFilterBuilder builder = new CameraFilter.CameraFilterBuilder();
        String id = "id_origin";
        builder.setId(id);

        FilterResources res = new FilterResources();
        res.id = id;
        // The name is looked up once here, so a later locale change does not reach an instance
        // that already exists.
        res.mName = LocaleManager.getInstance().getString(R.string.filter_original_short_name_original);
        builder.setResources(res);
        return builder.build();
    }

    public static CameraFilter createPro(){
        CameraFilter.CameraFilterBuilder builder = new CameraFilter.CameraFilterBuilder();
        String id = "id_pro";
        builder.setId(id);

        FilterResources res = new FilterResources();
        res.id = id;
        // Unlike the original entry the name is empty; every other field takes the same builder
        // defaults.
        res.mName = "";
        builder.setResources(res);
        return builder.build();
    }

    @Override
    public String toString() {
        return "CameraFilter{" +
                "id='" + id + '\'' +
                ", costType=" + costType +
                ", price=" + price +
                ", codePath='" + codePath + '\'' +
                ", manner=" + manner +
                ", filterType=" + filterType +
                ", isAdded=" + added +
                ", source=" + source +
                ", mResources=" + resources +
                '}';
    }

    /**
     * Collects values across chained setters; each call to build makes a new CameraFilter from the
     * current values, and repeated builds from one builder share the same resources reference.
     */
    public static class CameraFilterBuilder {

        private String id;
        private int costType = 1;
        private float price;
        private String codePath;
        private int manner;
        private int filterType;
        private FilterResources resources;
        private boolean added;
        private int source;

        public CameraFilterBuilder() {
        }

        public CameraFilterBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public CameraFilterBuilder setCostType(int costType) {
            this.costType = costType;
            return this;
        }

        public CameraFilterBuilder setPrice(float price) {
            this.price = price;
            return this;
        }

        public CameraFilterBuilder setCodePath(String codePath) {
            this.codePath = codePath;
            return this;
        }

        public CameraFilterBuilder setManner(int manner) {
            this.manner = manner;
            return this;
        }

        public CameraFilterBuilder setFilterType(int filterType) {
            this.filterType = filterType;
            return this;
        }

        public CameraFilterBuilder setResources(FilterResources resources) {
            this.resources = resources;
            return this;
        }

        public CameraFilterBuilder setAdded(boolean added) {
            this.added = added;
            return this;
        }

        public CameraFilterBuilder setSource(int source) {
            this.source = source;
            return this;
        }

        public CameraFilter build() {
            return new CameraFilter(id, costType,
                    price, codePath, manner, filterType, added, source, resources);
        }
    }

}
