/*
 * Exposes a React Native module named "SharedPreferences" that lets JavaScript write or remove
 * string settings. Both operations use one private preferences file, so native code reading that
 * file name sees the values JavaScript stored. No read method is exposed to JavaScript.
 */
package com.prirato.partner.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SharedPreferencesModule extends ReactContextBaseJavaModule {

    public SharedPreferencesModule (ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName () {
        return "SharedPreferences";
    }

    private void saveToSharedPreferences (String key, String value) {
        System.out.println("===== " + key + " " + value);
        // The file name, typo included, must match wherever native code reads these settings.
        SharedPreferences.Editor editor = getReactApplicationContext().getSharedPreferences(
                "SHARED_PREFERANCES_FOR_REACT_NATIVE", Context.MODE_PRIVATE).edit();
        // Passing a null value here acts like removing the key.
        editor.putString(key, value);
        // commit writes synchronously on the calling thread; its boolean success result is
        // discarded.
        editor.commit();
    }

    private void deleteFromSharedPreferences (String key) {
        SharedPreferences.Editor editor = getReactApplicationContext().getSharedPreferences(
                "SHARED_PREFERANCES_FOR_REACT_NATIVE", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    @ReactMethod
    public void saveSetting (String key, String value) {
        saveToSharedPreferences(key, value);
    }

    @ReactMethod
    public void deleteSetting (String key) {
        deleteFromSharedPreferences(key);
    }
}
