/*
 * Runs an aging effect through the native BlendHelper on one background looper thread: each public
 * call only posts a numbered message, and the handler runs those messages strictly in the order
 * they were posted. init first has OldifyModelLoader copy the mask to disk, then decodes it and
 * passes its pixels to BlendHelper.init. detectFace finds landmarks, adjustFace and adjustAge
 * steer the blend, obtainResult reads the output back, and release frees the native state. The
 * width and height stored during detection size the result, so a detection has to be handled
 * before obtainResult.
 */
package com.evrovo.xcamera.oldify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.evrovo.xcamera.baseblend.BlendHelper;
import com.meldabex.fusdk.facedetect.FUFaceDetect;
import com.qihoo.mm.camera.loader.local.LocalZipPaths;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class OldifyManager {
    /**
     * Resolved once, when the class is loaded, and shared by both path helpers.
     */
    private static final String baseDir = LocalZipPaths.getOldifyDir();


    /**
     * Every method is called on the worker thread while the manager's lock is held, so a slow
     * listener delays every later message.
     */
    public interface Callback2 {
        void onResult(boolean init);

        void onFace(int[] face);

        void onAdjusted();

        void onBitmap(Bitmap bitmap);
    }


    public static String getModelDir() {
        return baseDir + File.separator + "model" + File.separator;
    }

    public static String getMaskPath() {
        return getModelDir() + "oldify_mask.png";
    }

    /**
     * Guarded by the manager's lock; addCallback rejects duplicates, so each listener is told once
     * per event.
     */
    private List<Callback2> callbacks = new LinkedList<Callback2>();
    private HandlerThread workerThread = new HandlerThread("Worker");
    private Handler handler;
    /**
     * Taken from the last detection message; case 4 sizes its buffer and bitmap with these, so
     * both stay 0 until a detection has been handled.
     */
    private int width;
    private int height;
    /**
     * A new detector is created for each detection message, and this field keeps the latest one.
     */
    private FUFaceDetect faceDetect;

    private OldifyManager() {
        workerThread.start();

        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        boolean success = false;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // ARGB_8888 gives one packed int per pixel, which is the layout getPixels
                        // fills for the native init.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            // A missing or undecodable file gives null, which leaves success false
                            // without throwing.
                            Bitmap bitmap = BitmapFactory.decodeFile(getMaskPath(), options);
                            if (bitmap != null) {
                                int w = bitmap.getWidth();
                                int h = bitmap.getHeight();
                                // One int per pixel: a 512x512 mask needs 262144 ints.
                                int[] pixels = new int[w * h];
                                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                                BlendHelper.init(w, h, pixels);
                                success = true;
                            }
                        } catch (OutOfMemoryError error) {
                            // Initialization is reported as failed.
                        } catch (UnsatisfiedLinkError error) {
                            // Initialization is reported as failed.
                        }

                        notifyResult(success);
                        break;
                    case 1: {
                        // arg1 and arg2 are the caller's width and height, not the bitmap's.
                        // getPixels reads width x height from the top-left corner with width as
                        // the stride, so the bitmap must be at least that large.
                        width = msg.arg1;
                        height = msg.arg2;
                        Bitmap bitmap = (Bitmap) msg.obj;

                        final int[] pixels = new int[width * height];
                        Log.d("OldifyManager", "Img: " + width + " " + height + " " + bitmap.getWidth() + " " + bitmap.getHeight());
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                        // The one-element array lets the listener reach the detector that is still
                        // being constructed, so it can dump that detector.
                        final FUFaceDetect[] holder = new FUFaceDetect[1];
                        holder[0] = new FUFaceDetect(AppContextHolder.getContext(), new FUFaceDetect.Listener() {
                            @Override
                            public void onResult(float[] data) {
                                // The casts truncate toward zero, so 57.9 becomes 57.
                                int[] _data = new int[data.length];
                                for (int i = 0; i < data.length; i++) {
                                    _data[i] = (int) data[i];
                                }
                                // Six values are taken from fixed indices, which means data needs
                                // at least 150 entries. The last pair is a midpoint: x values of
                                // 100 and 110 give 105.
                                int[] face = new int[]{_data[148], _data[149], _data[146], _data[147], (_data[118] + _data[124]) / 2, (_data[119] + _data[125]) / 2};
                                int result = BlendHelper.faceDetect(width, height, null, _data, pixels, face);
                                // Listeners get the same array that was passed to faceDetect only
                                // when it returns 0; on any other result they get null.
                                notifyFaceResult(result == 0 ? face : null);
                                holder[0].dump();
                            }

                            @Override
                            public void onDump() {

                            }
                        });
                        faceDetect = holder[0];
                        faceDetect.detect(bitmap);
                        break;
                    }
                    case 2: {
                        // obj is the array given to adjustFace; listeners are told only that the
                        // step finished.
                        BlendHelper.faceAdjust((int[]) msg.obj);
                        notifyAdjusted();
                        break;
                    }
                    case 3: {
                        // No callback follows an age change; obtainResult must be called to see
                        // its effect.
                        BlendHelper.ageAdjust(msg.arg1);
                        break;
                    }
                    case 4: {
                        int[] pixels = new int[width * height];
                        int result = BlendHelper.loadRetImg(pixels);
                        // Any nonzero result sends null to onBitmap instead of a bitmap.
                        if (result == 0) {
                            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

                            notifyBitmap(bitmap);
                        } else {
                            notifyBitmap(null);
                        }
                        break;
                    }
                    case 5:
                        // Queued behind earlier messages, so work already posted finishes before
                        // the native state is released.
                        BlendHelper.dump();
                        break;
                }
            }
        };
    }

    public synchronized void addCallback(Callback2 callback) {
        // contains uses equals, so an equal listener is not added a second time.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * The notify helpers take the same lock as addCallback and release, so the list cannot change
     * from other threads while it is being iterated.
     */
    private synchronized void notifyResult(boolean init) {
        for (Callback2 callback : callbacks) {
            callback.onResult(init);
        }
    }

    private synchronized void notifyFaceResult(int[] face) {
        for (Callback2 callback : callbacks) {
            callback.onFace(face);
        }
    }

    private synchronized void notifyAdjusted() {
        for (Callback2 callback : callbacks) {
            callback.onAdjusted();
        }
    }

    private synchronized void notifyBitmap(Bitmap bitmap) {
        for (Callback2 callback : callbacks) {
            callback.onBitmap(bitmap);
        }
    }

    private static OldifyManager instance;

    /**
     * The first call builds the manager, and that starts the worker thread.
     */
    public static synchronized OldifyManager getInstance() {
        if (instance == null) {
            instance = new OldifyManager();
        }
        return instance;
    }

    /**
     * The mask is released from the assets first (once per model version), then decoded.
     */
    public synchronized void init() {
        // loadSuccess is ignored. The callback arrives on the main thread and queues the mask
        // decode, so whether the decode works decides what onResult reports.
        OldifyModelLoader.loadModel(AppContextHolder.getContext(), new OldifyModelLoader.LoadCallback() {
            @Override
            public void onLoaded(boolean loadSuccess) {
                Message.obtain(handler, 0).sendToTarget();
            }
        });
    }

    public synchronized void detectFace(int width, int height, Bitmap bitmap, byte[] data) {
        // The bitmap is read later on the worker thread, so it has to stay unrecycled until then.
        Message.obtain(handler, 1, width, height, bitmap).sendToTarget();
    }

    public synchronized void adjustFace(int[] face) {
        // The array is passed by reference, so changes made before the worker handles it are what
        // reaches BlendHelper.
        Message.obtain(handler, 2, face).sendToTarget();
    }

    public synchronized void adjustAge(int age) {
        Message.obtain(handler, 3, age, 0).sendToTarget();
    }

    public synchronized void obtainResult() {
        Message.obtain(handler, 4).sendToTarget();
    }

    public synchronized void release() {
        // Listeners are cleared at once, so messages that are still queued finish without
        // notifying anyone. The singleton and its thread remain usable after new callbacks are
        // added and init runs again.
        callbacks.clear();

        Message.obtain(handler, 5).sendToTarget();
    }
}
