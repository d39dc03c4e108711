package com.qihoo.mm.camera.api;

import android.content.Context;

import com.qihoo.mm.camera.app.info.AppInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Api接口统一入口
 */
public class ApiUrls {
    /**
     * Mode 0 sends request bodies as plain JSON. Any other value passes them through Liba encoding
     * first. Set by the system property camera.api.encrypt.
     */
    public static int encryptMode = Integer.getInteger("camera.api.encrypt", 1);
    /**
     * BASE_URL is set by the system property camera.api.url. The URLs below are built from BASE_URL once, when the class initializes. Reassigning
     * BASE_URL later leaves them unchanged.
     */
    public static String BASE_URL = System.getProperty("camera.api.url", "https://api.example/");
    //商城入口页数据
    public static String MALL_URL = BASE_URL + "mall";
    public static String MALL_LIST_URL = MALL_URL + "/list";

    //消息通知
    public static String MALL_MESSAGE_URL = MALL_URL + "/message";
    public static String MALL_HOME_URL = MALL_URL + "/home";

    //VIP
    public static String VIP_URL = BASE_URL + "vip";
    public static String VIP_LIST_URL = VIP_URL + "/list";

    //获取当前时间戳
    public static String CURR_TIME_URL = BASE_URL + "currTime";

    //活动
    public static String ACTIVITY_URL = BASE_URL + "activity";
    public static String ACTIVITY_LIST_URL = ACTIVITY_URL + "/list";

    //直播
    public static String LIVING_URL = BASE_URL + "living";
    public static String STICKER_URL = LIVING_URL + "/sticker";

    //FaceSwap挑战赛
    public static String CHALLENGE_URL = BASE_URL + "challenge";
    public static String CHALLENGE_HOME_URL = CHALLENGE_URL + "/home";
    public static String CHALLENGE_LIST_URL = CHALLENGE_URL + "/list";

    //FaceSwap换脸集合
    public static String FACE_URL = BASE_URL + "face";
    public static String FACE_SWAP_URL = FACE_URL + "/swap";

    //build公共参数
    public static Map<String, String> buildAppInfo(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        // Six fields joined by '|' in this fixed order: app id, SIM country, locale, install time,
        // user bucket, platform. The result is sent as the appInfo header.
        String value = String.format("%s|%s|%s|%s|%s|%s",
                AppInfo.getAppId(context), AppInfo.getSimCountry(context), AppInfo.getLocale(context),
                AppInfo.getInstallTime(context), AppInfo.getUserBucket(context), AppInfo.getPlatform(context));
        params.put("appInfo", value);
        return params;
    }
}
