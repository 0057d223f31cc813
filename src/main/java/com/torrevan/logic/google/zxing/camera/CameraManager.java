package com.torrevan.logic.google.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.torrevan.logic.google.zxing.activity.CaptureActivity;

import java.io.IOException;

/**
 * The back camera of the scanner (the old android.hardware.Camera API): opens it on the preview
 * surface, hands one preview frame or one autofocus result at a time to a Handler, and gives the
 * square on screen where the code is held together with the matching part of a frame to decode.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    /** A finished autofocus is reported this much later, so focusing repeats at this pace. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager cameraManager;

    private final Context context;
    private final OneShot previewCallback = new OneShot();
    private final OneShot autoFocusCallback = new OneShot();
    private Camera camera;
    private Point previewSize;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    /** Called in every CaptureActivity.onCreate; only the first call makes the instance. */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("no back camera");
        }
        try {
            opened.setPreviewDisplay(holder);
            Camera.Size size = opened.getParameters().getPreviewSize();
            previewSize = new Point(size.width, size.height);
            // The sensor is landscape; a portrait screen turns the preview a quarter.
            opened.setDisplayOrientation(CaptureActivity.isLandscape ? 0 : 90);
        } catch (IOException | RuntimeException e) {
            opened.release();
            throw e;
        }
        camera = opened;
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewCallback.set(null, 0);
            autoFocusCallback.set(null, 0);
            previewing = false;
        }
    }

    /** The next preview frame goes to {@code handler} as {@code what}: obj the NV21 bytes, arg1/arg2 its size. */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewCallback.set(handler, what);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** When the camera has focused, {@code handler} gets {@code what} after the focus interval. */
    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusCallback.set(handler, what);
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // A camera without autofocus keeps its fixed focus.
                autoFocusCallback.set(null, 0);
            }
        }
    }

    /** The square in the middle of the screen, five eighths of its shorter side, where the code is held. */
    public Rect getFramingRect() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
        int left = (metrics.widthPixels - side) / 2;
        int top = (metrics.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * The part of a preview frame that the framing square shows. Both are centred, so turning the
     * preview keeps the square; its side scales with the frame's shorter side.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int frameShort = Math.min(width, height);
        int side = Math.min(frameShort,
                getFramingRect().width() * frameShort / Math.min(metrics.widthPixels, metrics.heightPixels));
        return new PlanarYUVLuminanceSource(data, width, height, (width - side) / 2, (height - side) / 2,
                side, side, false);
    }

    /** Reports one frame or one focus to the Handler last set, as a real one-shot callback does. */
    private final class OneShot implements Camera.PreviewCallback, Camera.AutoFocusCallback {
        private Handler handler;
        private int what;

        void set(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (handler != null && previewSize != null) {
                handler.obtainMessage(what, previewSize.x, previewSize.y, data).sendToTarget();
                handler = null;
            }
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
                handler = null;
            }
        }
    }
}
