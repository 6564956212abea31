// Stand-in for React Native (the host runtime; its served builds need native libraries): the Application that hosts React Native.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
