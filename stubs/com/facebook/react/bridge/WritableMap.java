// Stand-in for React Native (the host runtime; its served builds need native libraries): a map written for JavaScript.
package com.facebook.react.bridge;

/**
 * Only three setters here, unlike React Native's full set.
 */
public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);
}
