/*
 * React Native module, reached from JS as "AndroidPush", that forwards login and logout to the
 * shared PushProxy and can emit events to JS. triggerLogin and triggerLogout create that PushProxy
 * with the React application context on first use.
 */
package com.prirato.partner.push;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RNPushModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mContext;

    public RNPushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "AndroidPush";
    }

    @Override
    public void initialize() {
    }

    @ReactMethod
    public void triggerLogin(String logId) {
        PushProxy.getInstance(getReactApplicationContext()).triggerLogin(logId);
    }

    @ReactMethod
    public void triggerLogout() {
        PushProxy.getInstance(getReactApplicationContext()).triggerLogout();
    }

    /**
     * Goes out through the device event emitter, so JS listeners subscribed to the same event name
     * receive params, which may be null.
     */
    public void sendJsEvent(String event,@Nullable WritableMap params) {
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, params);
    }
}
