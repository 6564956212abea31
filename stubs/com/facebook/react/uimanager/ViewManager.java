// Stand-in for React Native (the host runtime; its served builds need native libraries): makes one kind of view for JavaScript
// and applies its props through the @ReactProp setters, by their names.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperties(T view, Map<String, Object> props) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && props.containsKey(prop.name())) {
                try {
                    // A null value reaches the setter as is; React Native substitutes the declared
                    // default.
                    method.invoke(this, view, props.get(prop.name()));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalViewOperationException("Prop " + prop.name() + ": " + e);
                }
            }
        }
    }
}
