/*
 * Reports when the device comes to rest after being moved, using accelerometer samples. A single
 * instance is shared process-wide. The state is 0 before the first sample, 1 while calm and 2
 * right after movement. After movement, the first calm sample starts a timer, and the first calm
 * sample more than 500 ms later calls onStill once. start and stop register and unregister the
 * sensor, while setEnabled pauses detection without unregistering it.
 */
package com.qihoo.mm.camera.capture;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationDetector implements SensorEventListener {

    @SuppressWarnings("FieldCanBeLocal")
    private SensorManager sensorManager;
    private Sensor accelerometer;

    private StillListener listener;

    private static OrientationDetector instance;

    public interface StillListener {
        void onStill();
    }

    /**
     * Lazily creates the instance without synchronization. Only the first context's sensor service
     * is used, and contexts passed later are ignored.
     */
    public static OrientationDetector getInstance(Context context) {
        if (instance == null) {
            instance = new OrientationDetector(context);
        }
        return instance;
    }

    private int state = 0;
    private int lastX, lastY, lastZ;
    private long lastChangeTime = 0;
    private boolean enabled = false;
    private boolean stable = false;

    private OrientationDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setListener(StillListener listener) {
        this.listener = listener;
    }

    public void start() {
        reset();
        enabled = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this, accelerometer);
        enabled = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        if (se == null || se.sensor == null) return;
        // While disabled, every sample resets the state, so re-enabling starts from a fresh
        // baseline rather than comparing against stale values.
        if (!enabled) {
            reset();
            return;
        }

        if (se.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Values are truncated to int, so changes below 1 m/s² on an axis can disappear.
            int x = (int) se.values[0];
            int y = (int) se.values[1];
            int z = (int) se.values[2];

            long curr = System.currentTimeMillis();

            if (state == 0) {
                lastChangeTime = curr;
                state = 1;
            } else {
                int dx = Math.abs(lastX - x);
                int dy = Math.abs(lastY - y);
                int dz = Math.abs(lastZ - z);
                // Example: from (0,9,1) to (1,8,1), dx=1 and dy=1 give d≈1.414, which exceeds 1.4
                // and counts as movement. A change of 1 on a single axis gives d=1 and counts as
                // calm.
                double d = Math.sqrt(dx * dx + dy * dy + dz * dz);

                if (d > 1.4) {
                    state = 2;
                } else {
                    if (state == 2) {
                        // The first calm sample after movement starts the stillness timer.
                        lastChangeTime = curr;
                        stable = true;
                    }

                    // For example, if movement ends at t=1000, the first calm sample after t=1500
                    // fires onStill. Clearing stable keeps it from firing again until there is new
                    // movement.
                    if (stable && (curr - lastChangeTime > 500)) {
                        stable = false;

                        // The listener is read into a local once, so it is checked for null and
                        // called on the same reference.
                        final StillListener listener = OrientationDetector.this.listener;
                        if (listener != null) {
                            listener.onStill();
                        }
                    }

                    state = 1;
                }
            }

            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

    /**
     * lastChangeTime is left alone because state 0 overwrites it on the next sample.
     */
    private void reset() {
        state = 0;
        stable = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
