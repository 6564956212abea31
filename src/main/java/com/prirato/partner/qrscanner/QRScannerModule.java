/*
 * Exposes a QR scanner to JavaScript as the "QRScanner" module. Each open method stores the
 * caller's Promise, launches YHCaptureActivity with request code 8 and a flag that picks which
 * extra controls that screen shows, then returns at once. The result comes back through the
 * listener registered in the constructor. It resolves the stored promise with the scanned text or
 * rejects it, and on cancellation it first emits a navigation event named after the flag the
 * screen set. Only one promise is held, so a second open call before the first result replaces it.
 */
package com.prirato.partner.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class QRScannerModule extends ReactContextBaseJavaModule {

    /**
     * Pending promise of the latest open call, shared by all three open methods and the result
     * listener.
     */
    private Promise mQRScannerPromise;

    public QRScannerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registered once at construction so that results of activities started from whichever
        // Activity is current reach this module.
        reactContext.addActivityEventListener(scannerActivityEventListener);
    }

    @Override
    public String getName() {
        return "QRScanner";
    }

    @ReactMethod
    public void openScanner(Promise promise) {
        mQRScannerPromise = promise;

        // Null when the React app has no current Activity; the call is then rejected at once.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            mQRScannerPromise.reject("ERROR_ACTIVITY_DOESNT_EXIST", "Activity不存在");
        } else {
            try {
                Intent intent = new Intent(activity, YHCaptureActivity.class);
                intent.putExtra(YHCaptureActivity.FROM_FLAG, YHCaptureActivity.PAGE_CODE);
                // The listener checks request code 8, and all three scanner variants share it, so
                // only the FROM_FLAG extra tells them apart.
                activity.startActivityForResult(intent, 8);
            } catch (Exception e) {
                mQRScannerPromise.reject("Fail to start qr activity", e);
            }
        }
    }
    @ReactMethod
    public void openTiHuoScanner(Promise promise) {
        mQRScannerPromise = promise;
        
        Activity activity = getCurrentActivity();
        if (activity == null) {
            mQRScannerPromise.reject("ERROR_ACTIVITY_DOESNT_EXIST", "Activity不存在");
        } else {
            try {
                Intent intent = new Intent(activity, YHCaptureActivity.class);
                // Same launch as openScanner except the flag value, which makes the screen show
                // its TiHuo control.
                intent.putExtra(YHCaptureActivity.FROM_FLAG, YHCaptureActivity.PAGE_TIHUO_CODE);
                activity.startActivityForResult(intent, 8);
            } catch (Exception e) {
                mQRScannerPromise.reject("Fail to start qr activity", e);
            }
        }
    }
    
    @ReactMethod
    public void openHeXiaoScanner(Promise promise) {
        mQRScannerPromise = promise;
        
        Activity activity = getCurrentActivity();
        if (activity == null) {
            mQRScannerPromise.reject("ERROR_ACTIVITY_DOESNT_EXIST", "Activity不存在");
        } else {
            try {
                Intent intent = new Intent(activity, YHCaptureActivity.class);
                // Same launch again with the HeXiao flag, which makes the screen show its HeXiao
                // container.
                intent.putExtra(YHCaptureActivity.FROM_FLAG, YHCaptureActivity.PAGE_HEXIAO_CODE);
                activity.startActivityForResult(intent, 8);
            } catch (Exception e) {
                mQRScannerPromise.reject("Fail to start qr activity", e);
            }
        }
    }

    /**
     * Emits to JS listeners subscribed to eventName through the device event emitter; params may
     * be null, as every call here passes.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
    
    private final ActivityEventListener scannerActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            // Results for other request codes, or ones that arrive with no stored promise, are
            // ignored.
            if (requestCode == 8 && mQRScannerPromise != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    // result_type: 1 = success, 2 = failed
                    if (bundle == null) {
                        mQRScannerPromise.reject("Fail to do qr scanner", "二维码扫码失败");
                    } else if (bundle.getInt("result_type") == 1) {
                        System.out.println(bundle.getString("result_string"));
                        mQRScannerPromise.resolve(bundle.getString("result_string"));
                    } else if (bundle.getInt("result_type") == 2) {
                        mQRScannerPromise.reject("Fail to do qr scanner", "二维码扫码失败");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {

                    // YHCaptureActivity reports its buttons as RESULT_CANCELED with one boolean
                    // set. The first true flag in this order picks the single event sent, e.g.
                    // gotoPhone true sends "gotoPhone".
                    if (intent != null) {
                        Bundle bundle = intent.getExtras();
                        if (bundle.getBoolean("gotoPhone")) {
                            sendEvent(getReactApplicationContext(), "gotoPhone", null);
                        }
                        else if (bundle.getBoolean("gotoCode")) {
                            sendEvent(getReactApplicationContext(), "gotoCode", null);
                        }
                        else if (bundle.getBoolean("gotoTihuoCode")) {
                            sendEvent(getReactApplicationContext(), "gotoTihuoCode", null);
                        }
                        else if (bundle.getBoolean("goBack")) {
                            sendEvent(getReactApplicationContext(), "goBack", null);
                        }
                    }
                    // Runs after any event is sent, so JS gets both the navigation event and a
                    // rejected promise; a cancel with no intent only rejects.
                    mQRScannerPromise.reject("Cancel QR Scanner", "取消二维码扫描");
                }
            }
        }
    };
}
