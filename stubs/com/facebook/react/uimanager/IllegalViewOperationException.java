// Stand-in for React Native (the host runtime; its served builds need native libraries): an error in a view operation.
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
    public IllegalViewOperationException(String message) {
        super(message);
    }
}
