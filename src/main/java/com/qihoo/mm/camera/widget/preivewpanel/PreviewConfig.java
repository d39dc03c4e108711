package com.qihoo.mm.camera.widget.preivewpanel;

import com.qihoo.mm.camera.filterdata.CameraFilter;

/**
 * The camera page's settings at one moment: the more panel's flash, timer, frame and touch
 * capture, the beauty panel's five levels (0 to 6), the selected filter and whether the front
 * camera (mirrored, no flash) is in use. Immutable; toBuilder copies it for changes.
 */
public class PreviewConfig {
    private final Builder b;

    private PreviewConfig(Builder builder) {
        b = builder.copy();
    }

    public Builder toBuilder() {
        return b.copy();
    }

    public int getSmoothLevel() {
        return b.smoothLevel;
    }

    public int getWhiteningLevel() {
        return b.whiteningLevel;
    }

    public int getRuddyLevel() {
        return b.ruddyLevel;
    }

    public int getThinFaceLevel() {
        return b.thinFaceLevel;
    }

    public int getBigEyeLevel() {
        return b.bigEyeLevel;
    }

    public CameraFilter getSelectedFilter() {
        return b.filter;
    }

    public int getBeautyLevel() {
        return b.smoothLevel;
    }

    public int getShapeLevel() {
        return b.thinFaceLevel;
    }

    public boolean isBeautyEnabled() {
        return b.smoothLevel + b.whiteningLevel + b.ruddyLevel + b.thinFaceLevel + b.bigEyeLevel > 0;
    }

    public boolean isFlashEnabled() {
        return b.flashModel == 3;
    }

    public boolean isMirrorEnabled() {
        return b.panelExpanded;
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
