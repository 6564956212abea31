// Stand-in for React Native (the host runtime; its served builds need native libraries): a plain Java map that both sides read and write.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A HashMap here, unlike React Native's.
 */
public class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {
    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }
}
