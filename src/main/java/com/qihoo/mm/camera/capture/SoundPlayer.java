/*
 * Loads the photo and video sounds into a SoundPool on a background pool thread, and plays them on
 * demand. The object's monitor guards the released flag and the pool swap, so a release that
 * happens before the loader runs makes the loader do nothing. The play methods do nothing until
 * the loader has assigned the sound ids.
 */
package com.qihoo.mm.camera.capture;

import android.content.Context;
import android.hardware.Camera;
import android.media.SoundPool;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.utils.ThreadPools;

public class SoundPlayer {
    private Context context;
    private SoundPool soundPool;
    private int takeSoundId, recordSoundId;
    private boolean released;

    public SoundPlayer(Context context) {
        // Keeps the application context so the player does not hold on to the caller's activity.
        this.context = context.getApplicationContext();
    }

    public void onCameraOpened(Camera camera) {
    }

    public void loadSounds() {
        synchronized (this) {
            released = false;
        }
        ThreadPools.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // Reads a stream type that the public SDK does not expose, by reflection. If the
                // field is not found, stream type 1 is used.
                int volume = 1;
                try {
                    Class<?> clazz = Class.forName("android.media.AudioSystem");
                    volume = clazz.getDeclaredField("STREAM_SYSTEM_ENFORCED").getInt(null);
                } catch (Exception e){
                }
                synchronized (SoundPlayer.this) {
                    // Returns if release ran before this task, so no pool is created after
                    // release.
                    if (released) {
                        return;
                    }
                    if (soundPool != null) {
                        try {
                            soundPool.release();
                        } catch (Throwable t) {
                            //do nothing
                        }
                        soundPool = null;
                    }

                    // Two simultaneous streams, so the take and record sounds can overlap.
                    soundPool = new SoundPool(2, volume, 0);
                    takeSoundId = soundPool.load(context, R.raw.picture_take, 1);
                    recordSoundId = soundPool.load(context, R.raw.video_record, 1);
                }
            }
        });
    }

    public void playTakeSound() {
        // The ids stay 0 until the loader has run, so an early call is silently skipped.
        if (soundPool == null || takeSoundId == 0) {
            return;
        }

        try {
            soundPool.play(takeSoundId, 0.5f, 0.5f, 0, 0, 1f);
        } catch (Throwable t) {
            //do nothing
        }
    }

    public void playRecordSound() {
        if (soundPool == null || recordSoundId == 0) {
            return;
        }

        try {
            soundPool.play(recordSoundId, 0.5f, 0.5f, 0, 0, 1f);
        } catch (Throwable t) {
            //do nothing
        }
    }

    /**
     * Synchronized with the loader. released is set first, so a loader that has not yet run will
     * skip creating a pool, even if the unload calls below throw on a null pool.
     */
    public synchronized void release() {
        released = true;
        try {
            soundPool.unload(takeSoundId);
            soundPool.unload(recordSoundId);
            soundPool.release();
            soundPool = null;
        } catch (Throwable t) {
            //do nothing
        }
    }
}
