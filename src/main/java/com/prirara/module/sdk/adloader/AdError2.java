/*
 * Defines fixed error codes as shared constant instances and provides a lookup that tells whether
 * a numeric result code belongs to the client set. AdLoader uses that lookup on server results: a
 * code in the set blocks the request URL for the number of seconds the server returns.
 */
package com.prirara.module.sdk.adloader;

import java.util.HashSet;
import java.util.Set;

public class AdError2 {

    /**
     * Only the code is exposed; message has no getter and is set once in the constructor.
     */
    private final int code;
    private final String message;

    // Volley错误
    public final static AdError2 VOLLEY_ERROR = new AdError2(10000, "volley error");
    // 超时
    public final static AdError2 TIMEOUT_ERROR = new AdError2(10001, "timeout error");
    // 服务器错误
    public final static AdError2 SERVER_ERROR = new AdError2(10002, "server error");
    // 解析错误
    public final static AdError2 PARSE_ERROR = new AdError2(10003, "parse error");
    // 网络未连接
    public final static AdError2 NO_NETWORK_ERROR = new AdError2(10004, "no network error");
    // 被拒绝的CODE
    public final static AdError2 REJECT_CODE = new AdError2(10005, "reject code ");
    // 拒绝上报的超过次数
    public final static AdError2 REJECT_OVER_LIMIT = new AdError2(10006, "reject over report limit code");
    // 未授权的错误
    public final static AdError2 AUTH_FAILURE = new AdError2(10007, "auth failure error");
    // 网络错误
    public final static AdError2 NETWORK_ERROR = new AdError2(10008, "network error");

    // 参数错误
    public final static AdError2 PARAMS_ERROR = new AdError2(4000, "params error");

    // 没有 Mid
    public final static AdError2 NO_MID = new AdError2(4001, "no mid");

    // 不能获取Session
    public final static AdError2 NO_SESSION_ID = new AdError2(4002, "no session id");

    // 该地区没有广告
    public final static AdError2 NO_ADV_IN_AREA = new AdError2(4003, "no adv in the area");

    // 广告服务器出错
    public final static AdError2 SERVER_FAILURE = new AdError2(4004, "server error");

    // 服务器中没有广告
    public final static AdError2 NO_ADV_IN_SERVER = new AdError2(4005, "no adv in server");

    // 无法读取配置
    public final static AdError2 CONFIG_UNREADABLE = new AdError2(4006, "can not read config");

    /**
     * Code 4007, part of the client set.
     */
    public final static AdError2 AREA_CONFIG_ERROR = new AdError2(4007, "area config error");

    /**
     * Code 4008 is not added to CLIENT_CODES, so isClientCode(4008) returns false.
     */
    public final static AdError2 UNKNOWN_ERROR = new AdError2(4008, "unknown error");

    /**
     * equals is not overridden, so the set holds each instance once; membership is tested by
     * comparing codes in isClientCode.
     */
    private final static Set<AdError2> CLIENT_CODES = new HashSet<>();

    static {
        CLIENT_CODES.add(PARAMS_ERROR);
        CLIENT_CODES.add(NO_MID);
        CLIENT_CODES.add(NO_SESSION_ID);
        CLIENT_CODES.add(NO_ADV_IN_AREA);
        CLIENT_CODES.add(SERVER_FAILURE);
        CLIENT_CODES.add(NO_ADV_IN_SERVER);
        CLIENT_CODES.add(CONFIG_UNREADABLE);
        CLIENT_CODES.add(AREA_CONFIG_ERROR);
    }

    /**
     * Package-private, so only classes in this package can create further error instances.
     */
    AdError2(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Linear scan over the 8 client instances: 4005 returns true, while 4008 and 10005 return
     * false.
     */
    public static boolean isClientCode(int code) {
        boolean b = false;
        for (AdError2 err : CLIENT_CODES) {
            if (err.getCode() == code) {
                b = true;
                break;
            }
        }
        return b;
    }
}
