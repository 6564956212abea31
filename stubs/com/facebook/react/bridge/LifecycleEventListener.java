// Stand-in for React Native (the host runtime; its served builds need native libraries): hears the React screen's resume, pause and destroy.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
