package com.prirara.module.sdk.report.track;

public enum RequestErrorType {
    RequestFailed, Show, Click, Invalid
}
