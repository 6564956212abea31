// Stand-in for React Native (the host runtime; its served builds need native libraries): a JavaScript promise handed to native code.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);
}
