package com.prirara.module.sdk.keep;

import android.text.TextUtils;

/**
 * 交互广告动作
 *
 */
public class AdAction {

    /**
     * The AdAction keeps the builder by reference. Setter calls on the same Build after build()
     * change what this AdAction returns.
     */
    private Build builder;

    /**
     * Instances come only from Build.build().
     */
    private AdAction(Build builder) {
        this.builder = builder;
    }

    public int getAction() {
        return builder.action;
    }

    public int getMid() {
        return builder.mid;
    }

    public int getPid() {
        return builder.pid;
    }

    public int getSid() {
        return builder.sid;
    }

    /**
     * A null or empty key is returned as an empty string, never null.
     */
    public String getKey() {
        return TextUtils.isEmpty(builder.key) ? "" : builder.key;
    }

    public int getNet() {
        return builder.net;
    }

    public int getResult() {
        return builder.result;
    }

    public int getCode() {
        return builder.code;
    }

    public long getTook() {
        return builder.took;
    }

    public int getSource() {
        return this.builder.source;
    }

    public String getVersion() {
        return TextUtils.isEmpty(builder.version) ? "1.0.0.1" : builder.version;
    }

    /**
     * A null or empty cid falls back to the fixed string "104488".
     */
    public String getCid() {
        return TextUtils.isEmpty(this.builder.cid) ? "104488" : this.builder.cid;
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    /**
     * Numeric fields left unset read as 0, and the string fields use the fallbacks in the AdAction
     * getters.
     */
    public static final class Build {

        /**
         * 动作类型
         */
        private int action;
        /**
         * 模块 id
         */
        private int mid;
        /**
         * 场景 id
         */
        private int pid;
        /**
         * 广告位 id
         */
        private int sid;
        /**
         * 广告 key
         */
        private String key;
        /**
         * 网络情况
         */
        private int net;
        /**
         * 结果
         */
        private int result;
        /**
         * 错误码
         */
        private int code;
        /**
         * 耗时
         */
        private long took;
        /**
         * 来源
         */
        private int source;

        /**
         * SDK 版本
         */
        private String version;

        private String cid;

        public Build() {
        }

        public Build setAction(int action) {
            this.action = action;
            return this;
        }

        public Build setMid(int mid) {
            this.mid = mid;
            return this;
        }

        public Build setPid(int pid) {
            this.pid = pid;
            return this;
        }

        public Build setSid(int sid) {
            this.sid = sid;
            return this;
        }

        public Build setKey(String key) {
            this.key = key;
            return this;
        }

        public Build setNet(int net) {
            this.net = net;
            return this;
        }

        public Build setResult(int result) {
            this.result = result;
            return this;
        }

        public Build setCode(int code) {
            this.code = code;
            return this;
        }

        public Build setTook(long took) {
            this.took = took;
            return this;
        }

        public Build setSource(int source) {
            this.source = source;
            return this;
        }

        public Build setVersion(String version) {
            this.version = version;
            return this;
        }

        public Build setCid(String cid) {
            this.cid = cid;
            return this;
        }

        public AdAction build() {
            return new AdAction(this);
        }

        /**
         * Gives the default identity string, not the field values.
         */
        @Override
        public String toString() {
            return super.toString();
        }
    }
}
