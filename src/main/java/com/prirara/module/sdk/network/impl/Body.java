/*
 * Holds a request body as text, raw bytes or both, built through `Builder` and read by the
 * engines, which prefer bytes over text. `Body` keeps a reference to its `Builder` rather than
 * copying the fields, so later setter calls on that builder change an already built `Body`.
 */
package com.prirara.module.sdk.network.impl;

/**
 * 网络请求的报文主内容
 */
public final class Body {
    private Builder builder;

    private Body(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder {
        private String mediaType;
        private String text;
        private byte[] bytes;

        public Builder setMediaType(String type) {
            this.mediaType = type;
            return this;
        }

        public Builder setText(String text) {

            this.text = text;
            return this;
        }

        public Builder setBytes(byte[] content) {
            this.bytes = content;
            return this;
        }

        public Body build() {
            return new Body(this);
        }
    }

    /**
     * 获取string内容
     */
    public String getText() {
        return builder.text;
    }

    /**
     * 获取二进制内容
     */
    public byte[] getBytes() {
        return builder.bytes;
    }
}
