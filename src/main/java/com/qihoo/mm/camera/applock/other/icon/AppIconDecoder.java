/*
 * Turns an AppIconModel into a Glide drawable resource by asking the PackageManager for the
 * installed app's icon. Glide calls decode with the data its loader handed on; decode casts it and
 * delegates to decodeIcon, which loads the icon through getAppIcon and wraps it in a
 * DrawableResource whose size and recycle behaviour are overridden.
 */
package com.qihoo.mm.camera.applock.other.icon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.util.Util;

import java.io.IOException;

/**
 * Decodes the icon of an installed app from its package name.
 */
final class AppIconDecoder implements ResourceDecoder {
    /**
     * Context used for every PackageManager lookup; AppIconLoader passes the application context.
     */
    private final Context appContext;

    AppIconDecoder(Context context) {
        this.appContext = context;
    }

    /**
     * Width and height are not used, so the icon comes back at whatever size loadIcon gives.
     */
    public Resource<Drawable> decodeIcon(AppIconModel model, int width, int height) throws IOException {
        String packageName = model.packageName;
        Drawable icon = getAppIcon(this.appContext, packageName);
        return new DrawableResource<Drawable>(icon) {
            @Override
            public int getSize() {
                // A bitmap-backed icon reports its real byte size for Glide's memory accounting;
                // any other drawable counts as 1 byte.
                return drawable instanceof BitmapDrawable ? Util.getBitmapByteSize(((BitmapDrawable) drawable).getBitmap()) : 1;
            }

            // Does nothing, so the bitmap is not recycled when Glide releases the resource.
            @Override
            public void recycle() {
            }
        };
    }

    public Drawable getAppIcon(Context context, String packageName) {
        Drawable drawable = null;
        try {
            PackageManager pckMan = context.getPackageManager();
            drawable = pckMan.getApplicationInfo(packageName, 0).loadIcon(pckMan);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: no icon
        }
        // Stays null when the package is not installed.
        return drawable;
    }

    @Override
    public String getId() {
        // Glide puts this id into its cache key, so a new id keeps new entries apart from old
        // ones.
        return "install InfoToDrawable";
    }

    @Override
    public Resource decode(Object source, int width, int height) throws IOException {
        // The cast assumes the source is the AppIconModel that PassThroughLoader returns
        // unchanged.
        return decodeIcon((AppIconModel) source, width, height);
    }
}
