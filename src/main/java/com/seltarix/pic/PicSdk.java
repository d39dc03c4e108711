/*
 * Static entry point over one PicLoader; init must run before start or requestPic, and calling
 * init again replaces the loader.
 */
package com.seltarix.pic;

import android.content.Context;

public class PicSdk {

    private static PicLoader instance;


    public static void init(Context context, PicSdkParam param, PicEnvironment environment) {

        instance = new PicLoader(context, param, environment);

    }


    public static void start() {
        instance.syncInBackground();
    }


    public static void requestPic(LoadCallback callback) {
        instance.load(callback);
    }





}
