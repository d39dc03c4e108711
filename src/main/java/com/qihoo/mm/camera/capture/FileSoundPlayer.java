/*
 * Plays one audio file on an endless loop through a SoundPool. Each playFile call discards the
 * previous pool and builds a new one. Playback begins in the load-complete callback, and that
 * callback stores the streamId that pause and resume use. A streamId of -1 means nothing is
 * playing yet.
 */
package com.qihoo.mm.camera.capture;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

public class FileSoundPlayer {
    private Context context;
    private SoundPool soundPool;
    private int streamId = -1;

    public FileSoundPlayer(Context context) {
        this.context = context;
    }

    /**
     * An empty path only stops the current sound. The context must be an Activity, because it is
     * cast to set the volume-control stream.
     */
    public void playFile(String path) {
        if (soundPool != null) {
            try {
                soundPool.release();
            } catch (Throwable t) {
                //do nothing
            }

            soundPool = null;
        }

        if (TextUtils.isEmpty(path)) return;

        AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        ((Activity)context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final float maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
        // Volume is taken as a fraction of the music stream's maximum; for example, level 6 of 15
        // gives 0.4 for both channels.
        final float volume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC) / maxVolume;
        // One stream at most, since only a single looping file plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        streamId = -1;
        soundPool.load(path, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                try {
                    // A loop count of -1 repeats the sound until pause or release.
                    streamId = soundPool.play(sampleId, volume, volume, 0, -1, 1f);
                } catch (Throwable e) {
                    //do nothing
                }
            }
        });
    }

    /**
     * Any Throwable is caught here, including one from a pool that was never created.
     */
    public void release() {
        try {
            soundPool.unload(streamId);
            soundPool.release();
            soundPool = null;
        } catch (Throwable t) {
            //do nothing
        }
    }

    /**
     * Has no effect until the load callback has started a stream.
     */
    public void pause() {
        if (soundPool != null && streamId != -1) {
            soundPool.pause(streamId);
        }
    }

    public void resume() {
        if (soundPool != null && streamId != -1) {
            soundPool.resume(streamId);
        }
    }
}
