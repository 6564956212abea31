/*
 * Receives barcode scan broadcasts from three kinds of handheld scanner and forwards each decoded
 * value to JavaScript as a "receiveDataScanResult" event. The receiver has no bridge of its own,
 * so it reaches JavaScript through a static context that each module construction overwrites.
 * Scans are therefore forwarded only after at least one module instance exists, and always through
 * the most recently constructed one.
 */
package com.prirato.partner.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class IDataScannnerModule extends ReactContextBaseJavaModule {

    /**
     * Static so the separate receiver class can reach the bridge; set in the constructor and never
     * cleared.
     */
    private static ReactApplicationContext mReactContext;

    public IDataScannnerModule (ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName () {
        return "IDataScanner";
    }

    /**
     * Each supported broadcast action carries its decoded text under a different extra key, mapped
     * in onReceive.
     */
    public static class IDataScannerReceiver extends BroadcastReceiver {
        /**
         * Zebra Scanner Intent Information
         */
        private static final String ZEBRA_ACTION = "com.symbol.scanconfig.SCANDEMO";
        private static String SCANNER_RESULT = "android.intent.action.SCANRESULT";
        private static final String DECODE_DATA_TAG = "com.symbol.scanconfig.decode_data";

        /**
         * IData Scanner Intent Information
         */
        private static final String IDATA_ACTION = "android.intent.action.SCANRESULT";

        /**
         * Honeywell Scanning Intent information
         */
        private final static String HONEY_WELL_ACTION = "com.honeywell.android.scan";
        @Override
        public void onReceive(Context context, Intent intent) {
            // An unrecognised action leaves this empty, so an event with value "" is still
            // emitted. A recognised action whose extra is absent yields null, because
            // getStringExtra returns null for missing keys.
            String result = "";
            String action = intent.getAction();
            // Zebra Action
            if (ZEBRA_ACTION.equals(action)) {
                // The three action strings differ, so at most one of these branches sets the
                // result.
                result = intent.getStringExtra(DECODE_DATA_TAG);
            }
            // IData Action
            if (IDATA_ACTION.equals(action)) {
                result = intent.getStringExtra("value");
            }
            // Honeywell Action
            if (HONEY_WELL_ACTION.equals(action)) {
                result = intent.getStringExtra("data");
            }

            System.out.println(" ========= " + result);

            // The event payload is a map with the single key "value", which is what JavaScript
            // listeners read.
            WritableMap data = Arguments.createMap();
            data.putString("value", result);
            // Before a module has been constructed there is no bridge to tell, so the scan is dropped.
            if (mReactContext == null) {
                return;
            }
            mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("receiveDataScanResult", data);
        }
    }
}
