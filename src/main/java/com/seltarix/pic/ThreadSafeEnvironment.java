/*
 * Wraps another PicEnvironment so that both setters run on the main thread, immediately when
 * already there and otherwise posted to the main looper. A value set from a background thread is
 * therefore only visible to getters once the main thread has run the post. isEnabled and the
 * getters call the delegate directly on the caller's thread.
 */
package com.seltarix.pic;

import android.os.Handler;
import android.os.Looper;

public class ThreadSafeEnvironment implements PicEnvironment {

    private PicEnvironment delegate;
    private Handler mainHandler;

    public ThreadSafeEnvironment(PicEnvironment delegate) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.delegate = delegate;
    }

    @Override
    public void setCountry(final String country) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                delegate.setCountry(country);
            }
        });
    }

    @Override
    public void setLanguage(final String language) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                delegate.setLanguage(language);
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public String getLanguage() {
        return delegate.getLanguage();
    }

    @Override
    public String getCountry() {
        return delegate.getCountry();
    }

    /** The ids of the pictures being downloaded. */
    private final SynchronizedStringSet downloading = new SynchronizedStringSet();

    public void beginDownload(String id) {
        downloading.add(id);
    }

    public void endDownload(String id) {
        downloading.remove(id);
    }

    /**
     * Comparing loopers tells whether the caller is on the main thread; posted runnables run in
     * the order they were posted.
     */
    public void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
