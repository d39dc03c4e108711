/*
 * Holds the app details and network settings that every weather request needs, created only
 * through the nested Builder. BaseWeatherRequest reads the UI and app version names to fill the
 * URL. It builds the APPINFO header from the package, int versions, language and area. It sets the
 * Volley retry policy from the timeout, retry count and backoff multiplier. Fields have getters
 * but no setters, so a built instance cannot be changed through its public members.
 */
package com.weather.sdk.forecaweather.request;

public class RequestAppInfo {
    private String pkgName;
    private String appIntVersion;
    private String language;
    private String sdkIntVersion;
    private String area;
    private String appVersionName;
    private String uiVersion;
    /**
     * Milliseconds Volley waits for the first attempt. Set only through the Builder, whose default
     * is 2500.
     */
    private int timeoutMs ;
    /**
     * Number of retries after the first attempt, so 0 means a single attempt. The Builder default
     * is 1.
     */
    private int retryCount ;
    /**
     * Factor by which DefaultRetryPolicy grows the timeout on each retry. With the defaults, 2500
     * ms becomes 5000 ms for the retry (2500 + 2500 × 1.0).
     */
    private float backoffMultiplier;

    public float getBackoffMultiplier() {
        return backoffMultiplier;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppIntVersion() {
        return appIntVersion;
    }

    public String getLanguage() {
        return language;
    }

    public String getSdkIntVersion() {
        return sdkIntVersion;
    }

    public String getArea() {
        return area;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getUiVersion() {
        return uiVersion;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Collects values through chained setters that each return the builder itself. String fields
     * left unset stay null, and String.format prints them as "null" in the URL and the APPINFO
     * header.
     */
    public static final class Builder {
        private String pkgName;
        private String appIntVersion;
        private String language;
        private String sdkIntVersion;
        private String area;
        private String appVersionName;
        private String uiVersion;
        private int timeoutMs = 2500;
        private int retryCount = 1;
        private float backoffMultiplier=1.0f;
        /**
         * Copies the current values into a new instance. Later setter calls on the same builder
         * therefore do not affect instances already built, and build can be called repeatedly.
         */
        public RequestAppInfo build() {
            RequestAppInfo requestAppInfo = new RequestAppInfo();
            requestAppInfo.pkgName = pkgName;
            requestAppInfo.appIntVersion = appIntVersion;
            requestAppInfo.language = language;
            requestAppInfo.sdkIntVersion = sdkIntVersion;
            requestAppInfo.area = area;
            requestAppInfo.appVersionName = appVersionName;
            requestAppInfo.uiVersion = uiVersion;
            requestAppInfo.timeoutMs=timeoutMs;
            requestAppInfo.retryCount = retryCount;
            requestAppInfo.backoffMultiplier=backoffMultiplier;
            return requestAppInfo;
        }

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder setAppIntVersion(String appIntVersion) {
            this.appIntVersion = appIntVersion;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setSdkIntVersion(String sdkIntVersion) {
            this.sdkIntVersion = sdkIntVersion;
            return this;
        }

        public Builder setArea(String area) {
            this.area = area;
            return this;
        }

        public Builder setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        public Builder setUiVersion(String uiVersion) {
            this.uiVersion = uiVersion;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public Builder setBackoffMultiplier(float backoffMultiplier) {
            this.backoffMultiplier = backoffMultiplier;
            return this;
        }
    }
    @Override
    public String toString() {
        // Prints only the seven string fields; the timeout, retry count and backoff multiplier are
        // left out.
        return "RequestAppInfo{" +
                "pkgName='" + pkgName + '\'' +
                ", appintversion='" + appIntVersion + '\'' +
                ", language='" + language + '\'' +
                ", sdkintversion='" + sdkIntVersion + '\'' +
                ", area='" + area + '\'' +
                ", appVersionName='" + appVersionName + '\'' +
                ", uiVersion='" + uiVersion + '\'' +
                '}';
    }
}
