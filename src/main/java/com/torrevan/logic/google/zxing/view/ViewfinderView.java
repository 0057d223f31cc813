/*
 * Paints the scanner overlay from CameraManager's framing rectangle: a translucent mask on the
 * four strips around it, a stroked outline, then a filled line that moves down a few pixels on
 * each draw and wraps at the bottom. Each onDraw schedules the next redraw of the frame area, so
 * the animation keeps itself going while the view is drawn.
 */
package com.torrevan.logic.google.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.torrevan.logic.google.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: dims everything outside the framing square, outlines the square
 * and moves a scan line down through it.
 */
public final class ViewfinderView extends View {

    /**
     * ARGB value with alpha 0x99 over black, so the preview still shows through the mask.
     */
    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xFF20C060;
    private static final long ANIMATION_DELAY_MS = 20L;
    private static final int LINE_STEP = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance of the scan line below frame.top; it keeps its value from one draw to the next.
     */
    private int lineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // The top, left, right and bottom strips cover everything outside the frame without
        // overlapping each other.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        // Wraps at the frame height: with height 300 and offset 295, (295 + 5) % 300 = 0, so the
        // line goes back to the top. Math.max keeps a zero-height frame from dividing by zero.
        lineOffset = (lineOffset + LINE_STEP) % Math.max(1, frame.height());
        int lineTop = frame.top + lineOffset;
        canvas.drawRect(frame.left + 8, lineTop, frame.right - 8, lineTop + 3, paint);
        // Only the frame area is marked dirty, so the next pass repaints just that region.
        postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }

    public void drawViewfinder() {
        invalidate();
    }
}
