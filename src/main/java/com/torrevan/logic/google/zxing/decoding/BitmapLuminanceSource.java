/*
 * Adapts an Android Bitmap to ZXing's LuminanceSource. The constructor copies all ARGB pixels
 * once, and row and matrix reads go to an RGBLuminanceSource that converts them to grey.
 */
package com.torrevan.logic.google.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/** The luminance of a Bitmap's pixels, for decoding a code from an image. */
public final class BitmapLuminanceSource extends LuminanceSource {

    private final RGBLuminanceSource source;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        // One int per pixel: a 1000×1000 image takes 4,000,000 bytes here, on top of the bitmap
        // itself.
        int[] pixels = new int[getWidth() * getHeight()];
        // The stride equals the width, so rows are packed with no gap.
        bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
        source = new RGBLuminanceSource(getWidth(), getHeight(), pixels);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
