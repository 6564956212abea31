// Stand-in for React Native (the host runtime; its served builds need native libraries): the context that views are made with:
// the React context's modules over the screen (the current activity) that shows them.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    private final ReactContext mReactApplicationContext;

    public ThemedReactContext(ReactContext reactApplicationContext, Context base) {
        super(base);
        mReactApplicationContext = reactApplicationContext;
    }

    /**
     * Lifecycle listeners added here never fire, unlike React Native.
     */
    @Override
    public <T> T getJSModule(Class<T> jsInterface) {
        return mReactApplicationContext.getJSModule(jsInterface);
    }
}
