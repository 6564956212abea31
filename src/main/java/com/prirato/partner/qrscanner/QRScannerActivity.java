/*
 * Activity that only calls ZXingLibrary.initDisplayOpinion with itself after the standard creation
 * step, and sets no layout of its own.
 */
package com.prirato.partner.qrscanner;

import android.app.Activity;
import android.os.Bundle;

import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class QRScannerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZXingLibrary.initDisplayOpinion(this);
    }
}
