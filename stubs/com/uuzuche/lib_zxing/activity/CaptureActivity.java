// Stand-in for lib_zxing's camera scan screen (not served here; the camera is a device and is not
// rebuilt): each camera frame comes in as a Bitmap through onCameraFrame, is decoded with zxing
// core's reader, and the screen finishes with RESULT_OK, result_type (1 decoded, 2 not) and
// result_string.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    public void onCameraFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Intent result = new Intent();
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            result.putExtra(RESULT_TYPE, RESULT_SUCCESS);
            result.putExtra(RESULT_STRING, text);
        } catch (NotFoundException e) {
            result.putExtra(RESULT_TYPE, RESULT_FAILED);
            result.putExtra(RESULT_STRING, "");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
