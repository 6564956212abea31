/*
 * Android's application object for this app, which is also the React Native host. The host lists
 * one package, PartnerReactPackage, and that package supplies every native module and view.
 * onCreate stores the instance in a static field so code without a Context can reach it.
 */
package com.prirato.partner;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's Application and its React Native host, whose packages give JavaScript the native
 * modules and views.
 */
public class MainApplication extends Application implements ReactApplication {

    private static MainApplication sApplication;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new PartnerReactPackage());
        }
    };

    /**
     * Set in onCreate, so this returns null if called before the system has created the
     * application.
     */
    public static MainApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
