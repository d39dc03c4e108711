/*
 * Holds three process-wide string settings in public static fields. Each setter replaces the
 * previous value, and each field stays null until it is set.
 */
package com.evrovo.xcamera.xfilter;

public class StaticConfig {

    public static String token;
    public static String tag;
    public static void setToken(String token){
        StaticConfig.token = token;
    }

    public static void setTag(String tag){
        StaticConfig.tag = tag;
    }

    public static String label;

    public static void setLabel(String label){
        StaticConfig.label = label;
    }
}
