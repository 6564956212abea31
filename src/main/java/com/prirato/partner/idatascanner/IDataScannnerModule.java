/*
 * Exposes a React Native module named "IDataScanner" and a broadcast receiver that forwards
 * barcode scan text to JavaScript. The constructor stores the bridge context in a static field,
 * and the receiver reads that field to emit each scan as a "receiveDataScanResult" event carrying
 * a map with a "value" key. A module must therefore be constructed before scans reach JavaScript.
 */
package com.prirato.partner.idatascanner;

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
     * Static so the receiver, which the system creates apart from any module instance, can reach
     * the bridge; each new module overwrites it.
     */
    private static ReactApplicationContext mReactContext;

    public IDataScannnerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this exact name.
        return "IDataScanner";
    }

    public static class IDataScannerReceiver extends BroadcastReceiver {
        private static final String ZEBRA_ACTION = "com.symbol.scanconfig.SCANDEMO";
        private static final String DECODE_DATA_TAG = "com.symbol.scanconfig.decode_data";
        private static final String IDATA_ACTION = "android.intent.action.SCANRESULT";
        private static String SCANNER_RESULT = IDATA_ACTION;

        @Override
        public void onReceive(Context context, Intent intent) {
            // An action matching neither constant still emits an event whose "value" is this empty
            // string; a matching intent without the extra gives null instead, since getStringExtra
            // returns null.
            String msg = "";
            String action = intent.getAction();

            if (ZEBRA_ACTION.equals(action)) {
                msg = intent.getStringExtra(DECODE_DATA_TAG);
            }

            if (IDATA_ACTION.equals(action)) {
                msg = intent.getStringExtra("value");
            }
            System.out.println(" ========= " + msg);

            WritableMap params = Arguments.createMap();
            params.putString("value", msg);
            // Before a module has been constructed there is no bridge to tell, so the scan is dropped.
            if (IDataScannnerModule.mReactContext == null) {
                return;
            }
            // The event name must match the JavaScript listener exactly.
            IDataScannnerModule.mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("receiveDataScanResult", params);
        }
    }

}
