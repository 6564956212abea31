// Stand-in for React Native (the host runtime; its served builds need native libraries): a native module, reached from JavaScript by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();
}
