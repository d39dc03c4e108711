/*
 * Reads and applies camera flash modes, tracking them as integer codes: -1 for none, 1 for off or
 * any non-torch mode, 3 for torch. applyFlashMode sets the requested mode when the device supports
 * it. Otherwise it falls back to off and returns the code of the mode left in the parameters.
 */
package com.qihoo.mm.camera.capture;

import android.hardware.Camera;

import java.util.List;

public class FlashModeUtils {

    private static final String[] flashModes = {
            Camera.Parameters.FLASH_MODE_TORCH,
            Camera.Parameters.FLASH_MODE_OFF
    };

    /**
     * Returns null when camera is null or reading its parameters throws.
     */
    public static List<String> getFlashModes(Camera camera) {
        List<String> flashModes = null;
        try {
            flashModes = camera.getParameters().getSupportedFlashModes();
        } catch (Exception e) {
        }
        return flashModes;
    }

    public static boolean isFlashSupported(Camera camera) {
        boolean ok = false;
        if (camera != null) {
            List<String> modes = getFlashModes(camera);
            // A list holding only "off" counts as no flash.
            ok = modes != null && modes.size() != 0 && !(modes.size() == 1 && Camera.Parameters.FLASH_MODE_OFF.equals(modes.get(0)));
        }
        return ok;
    }

    private static int flashModeToInt(String flashMode) {
        int value = -1;
        if (flashMode == null || flashMode.isEmpty()) {
            value = -1;
        } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            value = 3;
        } else {
            // Every other non-empty mode, such as "auto" or "on", maps to the off code 1.
            value = 1;
        }
        return value;
    }

    private static String intToFlashMode(int value) {
        String flashMode = null;
        if (value == -1) {
            flashMode = null;
        } else if (value == 1) {
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
        } else if (value == 3) {
            flashMode = Camera.Parameters.FLASH_MODE_TORCH;
        }
        return flashMode;
    }

    public static int applyFlashMode(Camera.Parameters params, int targetFlashMode) {
        List<String> supportedModes = params.getSupportedFlashModes();
        if (supportedModes == null || supportedModes.isEmpty()) {
            return flashModeToInt(null);
        }
        String currentFlashMode = params.getFlashMode();
        // A target of -1, or any code other than 1 and 3, goes straight to the off fallback.
        if (targetFlashMode != -1) {
            String targetFlashModeString = intToFlashMode(targetFlashMode);
            if (targetFlashModeString != null) {
                if (targetFlashModeString.equals(currentFlashMode)) {
                    return targetFlashMode;
                }

                if (supportedModes.contains(targetFlashModeString)) {
                    params.setFlashMode(targetFlashModeString);
                    return targetFlashMode;
                }
            }
        }

        // Fallback: if the mode is already off, 1 is returned; otherwise off is set when
        // supported; if neither applies, the current mode's code is returned unchanged. Example:
        // target 3 with supported [off, on] and current "on" sets off and returns 1.
        if (Camera.Parameters.FLASH_MODE_OFF.equals(currentFlashMode)) {
            targetFlashMode = flashModeToInt(Camera.Parameters.FLASH_MODE_OFF);
        } else if (supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            targetFlashMode = flashModeToInt(Camera.Parameters.FLASH_MODE_OFF);
        } else {
            targetFlashMode = flashModeToInt(currentFlashMode);
        }
        return targetFlashMode;
    }


}
