package com.qihoo.mm.camera.widget.preivewpanel;

import com.qihoo.mm.camera.filterdata.CameraFilter;

/**
 * The camera page's settings at one moment: the more panel's flash, timer, frame and touch
 * capture, the beauty panel's five levels (0 to 6), the selected filter and whether the front
 * camera (mirrored, no flash) is in use. Immutable; toBuilder copies it for changes.
 */
public class PreviewConfig {
    private final Builder values;

    private PreviewConfig(Builder builder) {
        values = builder.copy();
    }

    public Builder toBuilder() {
        return values.copy();
    }

    public int getSmoothLevel() {
        return values.smoothLevel;
    }

    public int getWhiteningLevel() {
        return values.whiteningLevel;
    }

    public int getRuddyLevel() {
        return values.ruddyLevel;
    }

    public int getThinFaceLevel() {
        return values.thinFaceLevel;
    }

    public int getBigEyeLevel() {
        return values.bigEyeLevel;
    }

    public CameraFilter getSelectedFilter() {
        return values.filter;
    }

    public int getBeautyLevel() {
        return values.smoothLevel;
    }

    public int getShapeLevel() {
        return values.thinFaceLevel;
    }

    public boolean isBeautyEnabled() {
        return values.smoothLevel + values.whiteningLevel + values.ruddyLevel + values.thinFaceLevel + values.bigEyeLevel > 0;
    }

    public boolean isFlashEnabled() {
        return values.flashModel == 3;
    }

    public boolean isMirrorEnabled() {
        return values.panelExpanded;
    }

    public static class Builder {
        private int flashModel = 1;
        private int timingModel = 1;
        private int frameModel = 1;
        private boolean liquefaction;
        private boolean darkCorner;
        private boolean brightness;
        private boolean touchCapture;
        private boolean panelExpanded;
        private CameraFilter filter;
        private int smoothLevel;
        private int whiteningLevel;
        private int ruddyLevel;
        private int thinFaceLevel;
        private int bigEyeLevel;

        private Builder copy() {
            Builder c = new Builder();
            c.flashModel = flashModel;
            c.timingModel = timingModel;
            c.frameModel = frameModel;
            c.liquefaction = liquefaction;
            c.darkCorner = darkCorner;
            c.brightness = brightness;
            c.touchCapture = touchCapture;
            c.panelExpanded = panelExpanded;
            c.filter = filter;
            c.smoothLevel = smoothLevel;
            c.whiteningLevel = whiteningLevel;
            c.ruddyLevel = ruddyLevel;
            c.thinFaceLevel = thinFaceLevel;
            c.bigEyeLevel = bigEyeLevel;
            return c;
        }

        public Builder setFlashModel(int flashModel) {
            this.flashModel = flashModel;
            return this;
        }

        public Builder setTimingModel(int timingModel) {
            this.timingModel = timingModel;
            return this;
        }

        public Builder setFrameModel(int frameModel) {
            this.frameModel = frameModel;
            return this;
        }

        public Builder setLiquefaction(boolean liquefaction) {
            this.liquefaction = liquefaction;
            return this;
        }

        public Builder setDarkCorner(boolean darkCorner) {
            this.darkCorner = darkCorner;
            return this;
        }

        public Builder setBrightness(boolean brightness) {
            this.brightness = brightness;
            return this;
        }

        public Builder setTouchCapture(boolean touchCapture) {
            this.touchCapture = touchCapture;
            return this;
        }

        public Builder setPanelExpanded(boolean panelExpanded) {
            this.panelExpanded = panelExpanded;
            return this;
        }

        public Builder setFilter(CameraFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder setSmoothLevel(int level) {
            smoothLevel = level;
            return this;
        }

        public Builder setWhiteningLevel(int level) {
            whiteningLevel = level;
            return this;
        }

        public Builder setRuddyLevel(int level) {
            ruddyLevel = level;
            return this;
        }

        public Builder setThinFaceLevel(int level) {
            thinFaceLevel = level;
            return this;
        }

        public Builder setBigEyeLevel(int level) {
            bigEyeLevel = level;
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig(this);
        }
    }
}
