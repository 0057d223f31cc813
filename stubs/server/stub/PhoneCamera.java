package stub;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's camera, screen surface and speaker for the scanner under Robolectric (not part of the
 * app): Robolectric's camera shadow stands in for the lens, and a QR code held up to it becomes one
 * NV21 preview frame.
 */
public final class PhoneCamera {

    private PhoneCamera() {
    }

    /** Lets MediaPlayer play any sound (the scanner's beep), as a phone's speaker does. */
    public static void speaker() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** The window has made the activity's preview surfaces: their callbacks hear surfaceCreated. */
    public static void surfacesCreated(Activity activity) {
        for (SurfaceView view : surfaces(activity.getWindow().getDecorView())) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                callback.surfaceCreated(holder);
            }
        }
    }

    /**
     * Holds {@code text} as a QR code in front of the camera that the scanner has open, in the middle
     * of a white view (a null text: the white view alone), while the camera streams about twenty
     * frames a second, until {@code done} holds or {@code timeoutMs} passes. Returns whether it held.
     */
    public static boolean hold(String text, BooleanSupplier done, long timeoutMs) throws Exception {
        Camera camera = openCamera();
        if (camera == null) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 0xF0);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = text == null ? new BitMatrix(side) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 16;
                }
            }
        }
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame);
            if (Device.waitFor(done, 50)) {
                return true;
            }
        }
        return false;
    }

    /** The camera the scanner's CameraManager holds, or null. */
    private static Camera openCamera() throws Exception {
        Class<?> type = Class.forName("com.torrevan.logic.google.zxing.camera.CameraManager");
        Object manager = type.getMethod("get").invoke(null);
        if (manager == null) {
            return null;
        }
        Field field = type.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(manager);
    }

    private static java.util.List<SurfaceView> surfaces(View view) {
        java.util.List<SurfaceView> found = new java.util.ArrayList<>();
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(surfaces(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
