// Stand-in for React Native (the host runtime; its served builds need native libraries): the device event emitter, whose
// events the JavaScript side listens to (see ReactContext.getJSModule).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
