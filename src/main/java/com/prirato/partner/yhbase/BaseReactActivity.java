package com.prirato.partner.yhbase;

import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.prirato.partner.scanner.ScanCodeHelper;

/**
 * The launcher: the React screen that runs the JavaScript app, opened on the scene in the extras
 * scenekey and params. Key presses of a USB scanner reach ScanCodeHelper from here.
 */
public class BaseReactActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "partner";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // Each launch hands its scenekey and params extras to JavaScript as initial props. A
        // missing extra is put as null.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                Bundle options = new Bundle();
                options.putString("scenekey", getIntent().getStringExtra("scenekey"));
                options.putString("params", getIntent().getStringExtra("params"));
                return options;
            }
        };
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first and is still dispatched, so normal key
        // handling is kept.
        ScanCodeHelper.Companion.getInstance().handleScanEvent(event);
        return super.dispatchKeyEvent(event);
    }
}
