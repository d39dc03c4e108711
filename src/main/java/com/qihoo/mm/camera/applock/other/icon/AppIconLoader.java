/*
 * Shows an installed app's icon in an ImageView through a Glide request: the loader passes the
 * model straight through, the decoder reads the icon from the PackageManager, and decoded icons
 * are never written to the disk cache.
 */
package com.qihoo.mm.camera.applock.other.icon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

public final class AppIconLoader {
    public static void loadAppIcon(ImageView view, String packageName, int size) {
        // Glide.with on the application context ties the request to the application's lifecycle
        // rather than the activity's.
        Context context = view.getContext().getApplicationContext();
        AppIconModel appIconModel = new AppIconModel();
        appIconModel.packageName = packageName;
        // The package-name signature becomes part of the cache key, and the size argument is given
        // to both placeholder and error.
        Glide.with(context).using(new PassThroughLoader(), AppIconModel.class).from(AppIconModel.class).as(Drawable.class).decoder(new AppIconDecoder(context)).diskCacheStrategy(DiskCacheStrategy.NONE).load(appIconModel).placeholder(size).error(size).signature(new StringSignature(appIconModel.packageName)).into(view);
    }
}
