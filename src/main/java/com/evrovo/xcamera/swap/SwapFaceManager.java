/*
 * Swaps a face from a source image onto a target image through BlendHelper on one background
 * looper thread. swapFace queues the input. On the first call after a reset, landmarks are found
 * in the target image and cached along with a validity flag and the target's pixels; later calls
 * reuse these and go straight to the native swap. obtainResultImage reads the blended output into
 * a bitmap the size of the source image. reset clears the caches and the native state on the
 * worker, and a generation counter discards detection results that arrive after a reset.
 */
package com.evrovo.xcamera.swap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.evrovo.xcamera.baseblend.BlendHelper;
import com.meldabex.fusdk.facedetect.FUFaceDetect;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.LinkedList;
import java.util.List;

public class SwapFaceManager {
    public interface Callback2 {
        void onInit(boolean init);

        void onResultImage(Bitmap bitmap);
    }

    /**
     * Holds the inputs for one swap. The fields are read on the worker thread after swapFace
     * queues the object.
     */
    public static class SwapInput {
        Bitmap sourceImage;

        int[] sourcePoints;

        int[] targetPoints;

        Bitmap targetImage;

        public SwapInput(Bitmap sourceImage, int[] sourcePoints, int[] targetPoints, Bitmap targetImage) {
            this.sourceImage = sourceImage;
            this.sourcePoints = sourcePoints;
            this.targetPoints = targetPoints;
            this.targetImage = targetImage;
        }
    }

    private List<Callback2> callbacks = new LinkedList<Callback2>();
    /**
     * Stays null until the first detection after a reset completes; once it is set,
     * swapFaceInternal skips detection.
     */
    private float[] facePoints = null;
    /**
     * reset increments this on the worker. volatile makes the new value visible to whichever
     * thread runs the detector listener.
     */
    private volatile int detectGeneration = 0;
    /**
     * Filled once per reset and reused afterwards, even when a later SwapInput carries a different
     * target image.
     */
    private int[] targetPixels = null;
    private int targetWidth;
    private int targetHeight;
    /**
     * The validity of the cached points, decided once when detection returns and reused for every
     * later swap.
     */
    private boolean faceValid = false;
    private HandlerThread workerThread = new HandlerThread("Worker");
    private Handler handler;
    private SwapInput input;
    private FUFaceDetect faceDetect;

    private SwapFaceManager() {
        workerThread.start();

        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d("SwapFaceManager", "handleMessage: " + msg.what);
                switch (msg.what) {
                    case 0:
                        swapFaceInternal((SwapInput) msg.obj);
                        break;
                    case 4: {
                        // With no input yet, or no source image, listeners get null without a
                        // native call.
                        if (input != null && input.sourceImage != null) {
                            int width = input.sourceImage.getWidth();
                            int height = input.sourceImage.getHeight();
                            // The result is sized like the source image, not the target.
                            int[] pixels = new int[width * height];

                            int result = BlendHelper.loadRetImg(pixels);
                            Log.d("SwapFaceManager", "MSG_OBTAIN_RET_IMG: " + width + " " + height + result);
                            if (result == 0) {
                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

                                notifyResultImage(bitmap);
                            } else {
                                notifyResultImage(null);
                            }
                        } else {
                            notifyResultImage(null);
                        }
                        break;
                    }
                    case 5:
                        facePoints = null;
                        targetPixels = null;
                        faceValid = false;
                        input = null;
                        // Incrementing the generation makes a detection still in flight drop its
                        // result instead of repopulating the caches.
                        detectGeneration++;
                        BlendHelper.dump();
                        break;
                }
            }
        };
    }

    public synchronized void addCallback(Callback2 callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(Callback2 callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    private boolean validateFacePoints(float x0, float y0, float x1, float y1, float x2, float y2) {
        // Points are valid only if none of the three is (0,0) and no two coincide. For example,
        // (10,20), (10,20), (30,40) fails because the first two points are the same.
        boolean valid = !((x0 == 0 && y0 == 0) || (x1 == 0 && y1 == 0) || (x2 == 0 && y2 == 0)
                || (x0 == x1 && y0 == y1) || (x0 == x2 && y0 == y2) || (x1 == x2 && y1 == y2));
        Log.d("SwapFaceManager", "validateFacePoints: " + valid);
        return valid;
    }

    private void swapFaceInternal(SwapInput input) {
        // Kept for message 4 and for onFaceResult, which both read the latest input.
        this.input = input;

        Log.d("SwapFaceManager", "swapFaceInternal: " + java.util.Arrays.toString(this.facePoints));
        if (this.facePoints == null) {
            // The generation is captured before detection starts, so a reset in the meantime can
            // be recognised when the result arrives.
            final int generation = detectGeneration;
            final FUFaceDetect[] holder = new FUFaceDetect[1];
            holder[0] = new FUFaceDetect(AppContextHolder.getContext(), new FUFaceDetect.Listener() {
                @Override
                public void onResult(float[] data) {
                    Log.d("SwapFaceManager", "onResult.");
                    // A different generation means reset ran after this detection began, so the
                    // result is discarded and the detector released.
                    if (generation != detectGeneration) {
                        holder[0].dump();
                        return;
                    }
                    facePoints = data;
                    // The first six values are checked as three x,y points.
                    faceValid = validateFacePoints(facePoints[0], facePoints[1], facePoints[2], facePoints[3], facePoints[4], facePoints[5]);
                    onFaceResult(facePoints);

                    holder[0].dump();
                }

                @Override
                public void onDump() {
                    Log.d("SwapFaceManager", "onDump.");
                }
            });
            faceDetect = holder[0];

            // Detection runs on the target image; the swap continues in the listener's onResult.
            faceDetect.detect(input.targetImage);
        } else {
            // On the cached path the swap runs immediately, on the worker thread.
            onFaceResult(this.facePoints);
        }
    }

    public void onFaceResult(float[] data) {
        Log.d("SwapFaceManager", "onFaceResultInternal.");
        // Only the first 30 values are used, truncated toward zero, so data needs at least 30
        // entries.
        int[] _data = new int[30];
        for (int i = 0; i < _data.length; i++) {
            _data[i] = (int) data[i];
        }
        // With invalid points, listeners get onInit(false) and no native swap is made.
        if (faceValid) {
            int width = input.sourceImage.getWidth();
            int height = input.sourceImage.getHeight();
            Log.d("SwapFaceManager", "swapFaceInternal: " + width + " " + height);
            int[] pixels = new int[width * height];
            input.sourceImage.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] srcWarp = input.sourcePoints;
            int[] dstWarp = input.targetPoints;
            if (targetPixels == null) {
                try {
                    targetWidth = input.targetImage.getWidth();
                    targetHeight = input.targetImage.getHeight();
                    targetPixels = new int[targetWidth * targetHeight];
                    input.targetImage.getPixels(targetPixels, 0, targetWidth, 0, 0, targetWidth, targetHeight);
                } catch (OutOfMemoryError error) {
                    notifyInit(false);
                    throw error;
                }
            }

            BlendHelper.swapFace(width, height, pixels, srcWarp, dstWarp, targetWidth, targetHeight, targetPixels, _data);
            // Success means only that the swap was handed to the native code; obtainResultImage
            // reads the output.
            notifyInit(true);
        } else {
            notifyInit(false);
        }
    }

    private static SwapFaceManager instance;

    /**
     * The first call builds the manager and starts its worker thread.
     */
    public static synchronized SwapFaceManager getInstance() {
        if (instance == null) {
            instance = new SwapFaceManager();
        }

        return instance;
    }

    public synchronized void swapFace(SwapInput input) {
        Log.d("SwapFaceManager", "swapFace: " + callbacks.size());

        // Only queues the work; results come later through the callbacks, in the order messages
        // were posted.
        Message.obtain(handler, 0, input).sendToTarget();
    }

    public synchronized void obtainResultImage() {
        Log.d("SwapFaceManager", "obtainRetImg: " + callbacks.size());

        Message.obtain(handler, 4).sendToTarget();
    }

    /**
     * Cached state is cleared on the worker thread, together with the native dump, after
     * messages already queued.
     */
    public synchronized void reset() {
        Log.d("SwapFaceManager", "dump: " + callbacks.size());

        Message.obtain(handler, 5).sendToTarget();
    }

    /**
     * Called on the worker thread while the manager's lock is held, so the listener list cannot
     * change during iteration.
     */
    private synchronized void notifyInit(boolean init) {
        Log.d("SwapFaceManager", "notifyOnInit: " + init);
        for (Callback2 callback : callbacks) {
            callback.onInit(init);
        }
    }

    private synchronized void notifyResultImage(Bitmap bitmap) {
        Log.d("SwapFaceManager", "notifyOnRetImg.");
        for (Callback2 callback : callbacks) {
            callback.onResultImage(bitmap);
        }
    }
}
