/*
 * Exposes a React Native module named "OpenWebView" that lets JavaScript open a URL in the app's
 * own WebViewActivity. The URL is passed as an intent extra, and a slide transition is applied.
 * The returned promise settles as soon as the activity has been launched, not when the page loads.
 * The sendEvent helpers emit device events to JavaScript through the context captured at
 * construction.
 */
package com.prirato.partner.rnbridge;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.prirato.partner.R;
import com.prirato.partner.WebViewActivity;

public class OpenWebviewModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mContext;

    public OpenWebviewModule (ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName () {
        return "OpenWebView";
    }

    /**
     * Emits through the JavaScript RCTDeviceEventEmitter module, so listeners register on the JS
     * side under eventName; params may be null.
     */
    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    protected void sendEvent(String eventName, WritableMap params) {
        sendEvent(mContext, eventName, params);
    }

    @ReactMethod
    public void openWebViewPage (String url, Promise promise) {
        // No foreground activity means there is nothing to start from, so the promise is rejected
        // with that code and no intent is sent.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("ERROR_ACTIVITY_DOESNT_EXIST", "Activity doesn't exist");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        // WebViewActivity must read the URL under this exact extra key, spelling included.
        intent.putExtra("WEB_VIEW_ACTIVITY_RECIEVE_URL", url);
        activity.startActivity(intent);
        // Must run right after startActivity so the custom enter and exit animations replace the
        // default transition.
        activity.overridePendingTransition(R.anim.yh_right_in, R.anim.yh_left_out);
        promise.resolve(null);
    }
}
