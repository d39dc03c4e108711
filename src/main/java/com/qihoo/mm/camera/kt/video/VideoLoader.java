package com.qihoo.mm.camera.kt.video;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads and plays the rewarded video of an ad placement. The video ad network cannot be had here,
 * so no video is ever available: every load answers "not loaded", and no reward is given.
 */
public class VideoLoader {
    /** The factory, as Kotlin callers see the companion object. */
    public static final Factory Companion = new Factory();
    public static final Factory instance = Companion;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoLoadListener listener;

    public interface VideoLoadListener {
        /** The video was watched (true) or could not be loaded (false). */
        void onLoadResult(boolean success);

        /** Whether a failure may be told to the user now. */
        boolean canShowVideo();

        void showVideoLoadedToast();

        void addReward(int coins);
    }

    public static class Factory {
        /** A loader of the placement's video; count is how many videos it keeps ready. */
        public VideoLoader create(int placement, int count) {
            return new VideoLoader();
        }

        /** Fetches the placement's video ahead; nothing can be fetched here. */
        public void load(int placement) {
        }
    }

    public void setListener(VideoLoadListener listener) {
        this.listener = listener;
    }

    /** Loads the video, to play it at once when show is set; the answer comes on the main thread. */
    public void load(boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadResult(false);
                }
            }
        });
    }

    public void release() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
