// Stand-in for React Native (the host runtime; its served builds need native libraries): makes the maps passed to JavaScript.
package com.facebook.react.bridge;

public class Arguments {
    /**
     * Gives a JavaOnlyMap here; React Native gives a native map.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
