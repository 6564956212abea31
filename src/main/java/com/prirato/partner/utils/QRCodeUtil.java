/*
 * Encodes text with ZXing's MultiFormatWriter into a bit matrix, then turns that matrix into a
 * bitmap that is black where a bit is set and white elsewhere. Both public methods share toBitmap
 * and pass any WriterException on to the caller.
 */
package com.prirato.partner.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws QR codes and one-dimensional (Code 128) codes, black on white, for printing.
 */
public class QRCodeUtil {

    public static Bitmap Create2DCode(String content, int width, int height) throws WriterException {
        return toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height));
    }

    public static Bitmap CreateOneDCode(String content, int width, int height) throws WriterException {
        return toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height));
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are stored row by row: (x, y) sits at y * width + x, so x 3, y 2 in a 10-wide
        // matrix lands at index 23.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // The bitmap takes the matrix's size, not the width and height the caller asked for.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
