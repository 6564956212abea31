// Stand-in for React Native (the host runtime; its served builds need native libraries): a JavaScript function handed to native code.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
