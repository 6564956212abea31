// Stand-in for React Native (the host runtime; its served builds need native libraries): a map read from JavaScript.
package com.facebook.react.bridge;

/**
 * Only getString here, unlike React Native's many typed getters.
 */
public interface ReadableMap {
    String getString(String name);
}
