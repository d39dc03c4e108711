/*
 * Base for loaders driven by LoaderZipParams. The constructor keeps the params and takes the
 * application Context from AppContextHolder. Subclasses implement load.
 */
package com.qihoo.mm.camera.loader;

import android.content.Context;

import com.qihoo360.mobilesafe.util.AppContextHolder;

public abstract class BaseLoader {
    protected Context context;
    protected LoaderZipParams params;

    public BaseLoader(LoaderZipParams params) {
        this.params = params;
        this.context = AppContextHolder.getContext();
    }

    protected boolean isValid(){
        return true;
    }
    public abstract boolean load();


}
