/*
 * Runs a state machine on the main thread: PREVIEW while frames are decoded, SUCCESS after a code
 * until restartPreviewAndDecode, and DONE after quitSynchronously. A frame goes from the camera to
 * decodeHandler on a background thread and back as DECODE_SUCCEEDED or DECODE_FAILED. The handler
 * then either hands the result to the activity or asks for the next frame, so only one frame is in
 * flight. Autofocus loops the same way, through AUTO_FOCUS messages. CameraManager.init must have
 * run before construction, and the camera driver must be open for the preview to start.
 */
package com.torrevan.logic.google.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torrevan.logic.google.zxing.activity.CaptureActivity;
import com.torrevan.logic.google.zxing.camera.CameraManager;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * The scanner's main-thread handler: keeps the preview going, sends each preview frame to a decode
 * thread and the first decoded code to {@link CaptureActivity#handleDecode}. After a code it waits
 * until {@link #restartPreviewAndDecode()}. A message {@link #SCAN_FAILED} shows its text.
 */
public final class CaptureHandler extends Handler {

    /** CaptureActivity's image path sends this with the failure text in obj. */
    public static final int SCAN_FAILED = 1002;
    /**
     * All of these arrive in the same handleMessage as SCAN_FAILED, so their values must stay
     * distinct from it.
     */
    private static final int AUTO_FOCUS = 1;
    private static final int DECODE = 2;
    private static final int DECODE_SUCCEEDED = 3;
    private static final int DECODE_FAILED = 4;

    private enum State { PREVIEW, SUCCESS, DONE }

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Read and written only on the main thread; the decode thread never touches it.
     */
    private State state;

    public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A null or empty format list falls back to QR codes only, so the reader tries just that
        // format.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? Collections.singletonList(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // One reader serves every frame; only the decode thread uses it, so it needs no locking.
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        // DECODE messages carry the frame bytes in obj and its width and height in arg1 and arg2.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // Starting in SUCCESS lets restartPreviewAndDecode pass its guard and issue the first
        // frame and focus requests.
        state = State.SUCCESS;
        // The preview must run first, because CameraManager ignores frame and focus requests while
        // not previewing.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(data, width, height)));
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException | IllegalArgumentException e) {
            // No code in this frame; the next one is asked for.
        } finally {
            // Reset runs even after an exception, so no state from a failed frame carries into the
            // next.
            reader.reset();
        }
        // Replies are posted to this main-thread handler, where the state is checked.
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Outside PREVIEW the focus loop ends; restartPreviewAndDecode starts it again.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // A result arriving after quitSynchronously is dropped; switching to SUCCESS first
                // stops further frame requests until restart.
                if (state == State.PREVIEW) {
                    state = State.SUCCESS;
                    activity.handleDecode((Result) message.obj, null);
                }
                break;
            case DECODE_FAILED:
                if (state == State.PREVIEW) {
                    // Each failed frame asks for exactly one more, so decoding speed sets the pace
                    // of the loop.
                    CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
            case SCAN_FAILED:
                // Shown in any state, so a failure from the image path appears even while the
                // camera loop is paused.
                Toast.makeText(activity, String.valueOf(message.obj), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /** Asks for frames again after a decoded code; does nothing while frames are being decoded. */
    public void restartPreviewAndDecode() {
        // The guard stops a call during PREVIEW from adding a second frame request, and a call
        // after DONE from restarting the loop.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.redrawViewfinder();
        }
    }

    /** Stops the preview and the decode thread; no message of this handler runs afterwards. */
    public void quitSynchronously() {
        // Set first, so the state checks ignore any message already queued.
        state = State.DONE;
        CameraManager.get().stopPreview();
        // Quitting discards pending DECODE messages; join waits up to half a second for a frame
        // being decoded, and a reply posted after that is still ignored because the state is DONE.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
        // Clears queued replies and delayed focus ticks; SCAN_FAILED messages are left to show.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }
}
