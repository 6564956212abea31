// Stand-in for React Native (the host runtime; its served builds need native libraries): the host. Once per app it builds the
// React context with every module and view manager of its packages.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactApplicationContext mReactContext;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public synchronized boolean hasInstance() {
        return mReactContext != null;
    }

    /**
     * Built on the caller's thread at the first call; React Native builds its context in the
     * background.
     */
    public synchronized ReactApplicationContext getReactContext() {
        if (mReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    reactContext.addNativeModule(module);
                }
                for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                    reactContext.addViewManager(viewManager);
                }
            }
            for (NativeModule module : reactContext.getNativeModules().values()) {
                module.initialize();
            }
            mReactContext = reactContext;
        }
        return mReactContext;
    }
}
