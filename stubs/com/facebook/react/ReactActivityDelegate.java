// Stand-in for React Native (the host runtime; its served builds need native libraries): what a React screen does: builds the
// React context on first use, starts the named JavaScript app with its launch options, and hands
// its life cycle and activity results to the context.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactContext;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;
    private ReactContext mReactContext;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        mReactContext = ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactContext();
        if (mMainComponentName != null) {
            ReactRootView rootView = new ReactRootView(mActivity);
            rootView.startReactApplication(mReactContext, mMainComponentName, getLaunchOptions());
            mActivity.setContentView(rootView);
        }
    }

    protected void onResume() {
        mReactContext.onHostResume(mActivity);
    }

    protected void onPause() {
        mReactContext.onHostPause();
    }

    protected void onDestroy() {
        mReactContext.onHostDestroy(mActivity);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mReactContext.onActivityResult(mActivity, requestCode, resultCode, data);
    }
}
