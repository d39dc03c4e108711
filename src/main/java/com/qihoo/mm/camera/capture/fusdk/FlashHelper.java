package com.qihoo.mm.camera.capture.fusdk;

import android.hardware.Camera;

import com.qihoo.mm.camera.capture.CameraConfig;
import com.qihoo.mm.camera.capture.CameraUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for flash operation. This class can be used to get flash modes supported by the camera
 * and to switch flash modes of the camera. 
 *
 */
public class FlashHelper {
	
	/**
	 * This is the order cycleFlashMode steps through: torch, then off. No other mode is ever
	 * chosen by it.
	 */
	private static final String[] flashModes = {Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF};
	
	/**
     * Gets a list of supported flash modes.
     * 
     * @param camera the camera instance used
     * @return a list of supported flash modes
     */
    public static List<String> getSupportedFlashModes(Camera camera) {
        // Null when getParameters throws, or when the camera reports no flash modes.
        List<String> flashModes = null;
        try {
        	flashModes = camera.getParameters().getSupportedFlashModes();
        } catch (Exception e) {
        }
        return flashModes;
    }
    
    /**
     * Gets the current flash mode of the camera.
     * 
     * @param camera the camera instance used
     * @return the current flash mode of the camera
     */
    public static String getFlashMode(Camera camera) {
        String flashMode = null;
        try {
        	flashMode = camera.getParameters().getFlashMode();
        } catch (Exception e) {
        }
        return flashMode;
    }
    
    /**
     * Checks whether the camera supports a flash mode other than off.
     * 
     * @param camera the camera instance used
     * @return whether there is a flash
     */
    public static boolean hasFlash(Camera camera) {
        boolean result = false;
        if (null != camera) {
            List<String> flashModes = getSupportedFlashModes(camera);
            // A flash counts as present unless the list is empty or is only "off". For example,
            // [off] gives false, while [off, torch] and [auto] give true.
            if (null != flashModes && flashModes.size() != 0 && (flashModes.size() != 1 || !Camera.Parameters.FLASH_MODE_OFF.equals(flashModes.get(0)))) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Switches flash mode.
     * 
     * @param camera the camera instance used
     * @param previewCallback the preview callback set again after the change
     * @return 3 for torch, 1 for off, -1 if unavailable
     */
    public static int cycleFlashMode(Camera camera, Camera.PreviewCallback previewCallback) {
        if (camera == null) {
            return flashModeToCode((String) null);
        }
        
        List<String> flashModeList = FlashHelper.getSupportedFlashModes(camera);
        if (flashModeList == null || flashModeList.isEmpty()) {
            return flashModeToCode((String) null);
        }
        
        // Keeps only the supported modes from the cycle, in cycle order.
        ArrayList<String> validFlashModes = new ArrayList<String>();
        for (String flashMode : flashModes) {
            if (flashModeList.contains(flashMode)) {
                validFlashModes.add(flashMode);
            }
        }
        
        if (validFlashModes.isEmpty()) {
            return flashModeToCode((String) null);
        }
      
        String currentFlashMode = FlashHelper.getFlashMode(camera);
        int curIdx = validFlashModes.indexOf(currentFlashMode);
        int index = 0;
        // With [torch, off]: torch (0) moves to off, while off (last) or an unknown current mode
        // (-1) moves to torch. With only [off], off stays off.
        if (curIdx >= 0 && curIdx < validFlashModes.size() - 1) {
            index = curIdx + 1;
        }
        String flashMode = validFlashModes.get(index);

        // Nothing changes, so the preview is not restarted.
        if (currentFlashMode != null && currentFlashMode.equals(flashMode)) {
            return flashModeToCode(flashMode);
        }
        
        // Parameters are read before the preview stops. The preview callback is registered again
        // before the restart.
        Camera.Parameters params = camera.getParameters();
        try {
			camera.stopPreview();
		} catch (Exception e1) {
		}
        params.setFlashMode(flashMode);
        CameraUtils.applyParameters(camera, params);
        
        try {
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
		} catch (Exception e) {
		}
       
        return flashModeToCode(flashMode);
    }
    
    /**
     * -1 means no mode, 3 means torch, and 1 means any other mode, including auto or on.
     */
    private static int flashModeToCode(String flashMode) {
        if (flashMode == null || flashMode.isEmpty()) {
            return CameraConfig.FLASH_MODE_NOT_SUPPORT;
        } else {
            return Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode) ? CameraConfig.FLASH_MODE_TORCH : CameraConfig.FLASH_MODE_OFF;
        }
    }
    
    /**
     * Only 1 and 3 map to a mode. Every other code gives null.
     */
    private static String codeToFlashMode(int flashCode) {
    	if (flashCode == CameraConfig.FLASH_MODE_NOT_SUPPORT) {
    		return null;
    	} else {
    		if (flashCode == CameraConfig.FLASH_MODE_OFF) {
    			return Camera.Parameters.FLASH_MODE_OFF;
    		} else if (flashCode == CameraConfig.FLASH_MODE_TORCH) {
    			return Camera.Parameters.FLASH_MODE_TORCH;
    		}
    		return null;
    	}
    }
    
    /**
     * Only modifies params, and the caller must apply them to the camera. Returns the code of the
     * mode left in params.
     */
    public static int applyFlashMode(Camera.Parameters params, int flashCode) {
        
        List<String> flashModeList = params.getSupportedFlashModes();
        if (flashModeList == null || flashModeList.isEmpty()) {
            return flashModeToCode((String) null);
        }
		
		String curFlashMode = params.getFlashMode();
        if (flashCode == CameraConfig.FLASH_MODE_NOT_SUPPORT) {
        	// No requested mode: turn the flash off when possible.
        	if (Camera.Parameters.FLASH_MODE_OFF.equals(curFlashMode)) {
        		return flashModeToCode(Camera.Parameters.FLASH_MODE_OFF);
        	} else if (flashModeList.contains(Camera.Parameters.FLASH_MODE_OFF)) {
        		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        		return flashModeToCode(Camera.Parameters.FLASH_MODE_OFF);
        	}
        	// "off" is not supported, so the current mode is kept and its code returned.
        	return flashModeToCode(curFlashMode);
        } else {
        	// Apply the requested flash mode.
    		String flashMode = codeToFlashMode(flashCode);
    		// An unknown code gives null and falls through to the turn-off path.
    		if (flashMode != null) {
    			if (flashMode.equals(curFlashMode)) {
    				// The requested mode is already set.
    				return flashCode;
    			}
    			if (flashModeList.contains(flashMode)) {
    				// The requested mode is supported.
		    		params.setFlashMode(flashMode);
    				return flashCode;
    			}
    		}
        	// The requested mode cannot be used: turn the flash off when possible.
    		if (Camera.Parameters.FLASH_MODE_OFF.equals(curFlashMode)) {
        		return flashModeToCode(Camera.Parameters.FLASH_MODE_OFF);
    		} else if (flashModeList.contains(Camera.Parameters.FLASH_MODE_OFF)) {
        		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        		return flashModeToCode(Camera.Parameters.FLASH_MODE_OFF);
        	}
    		return flashModeToCode(curFlashMode);
        }
    }
}
