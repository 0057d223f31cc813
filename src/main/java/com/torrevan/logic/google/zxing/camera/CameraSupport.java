package com.torrevan.logic.google.zxing.camera;

import android.hardware.Camera;

/**
 * Tells whether the back camera can be had: it is opened and released at once, so a missing
 * camera, one that another app holds or a refused camera permission all answer false.
 */
@SuppressWarnings("deprecation")
public final class CameraSupport {

    private CameraSupport() {
    }

    public static boolean isCameraAvailable() {
        try {
            Camera camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
