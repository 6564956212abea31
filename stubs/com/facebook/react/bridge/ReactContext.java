// Stand-in for React Native (the host runtime; its served builds need native libraries): the React context. It keeps
// the native modules and view managers by name, calls them as JavaScript does, hands the React
// screen's life cycle and activity results to the listeners, and delivers each device event to
// the JavaScript side: it prints the event and keeps it in getEmittedEvents().
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> mNativeModules = new ConcurrentHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new ConcurrentHashMap<>();
    private final List<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final List<Pair<String, Object>> mEmittedEvents = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

    /**
     * Unlike React Native, which sends device events across the bridge to JavaScript, this stub
     * only prints each event and records it in getEmittedEvents().
     */
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEmitter = (eventName, data) -> {
        System.out.println("JS event " + eventName + " " + data);
        mEmittedEvents.add(new Pair<>(eventName, data));
    };

    public ReactContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        // Only RCTDeviceEventEmitter is available here; React Native returns a proxy for any
        // registered JavaScript module interface, but this stub throws IllegalArgumentException
        // for every other one.
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
        }
        return jsInterface.cast(mEmitter);
    }

    public List<Pair<String, Object>> getEmittedEvents() {
        return mEmittedEvents;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void runOnUiQueueThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (getCurrentActivity() != activity) {
            return;
        }
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostDestroy();
        }
        mCurrentActivity = new WeakReference<>(null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void addNativeModule(NativeModule module) {
        mNativeModules.put(module.getName(), module);
    }

    public void addViewManager(ViewManager viewManager) {
        mViewManagers.put(viewManager.getName(), viewManager);
    }

    public Map<String, NativeModule> getNativeModules() {
        return mNativeModules;
    }

    public Map<String, ViewManager> getViewManagers() {
        return mViewManagers;
    }

    /** What the JavaScript side's NativeModules.<module>.<method>(args) does. */
    public void callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = mNativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterCount() == args.length) {
                try {
                    // The method runs at once on the caller's thread, matched by name and argument
                    // count, whereas React Native queues @ReactMethod calls from JavaScript onto
                    // its native modules thread.
                    method.invoke(module, args);
                    return;
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
    }

    /** What the UI manager does for a JavaScript view tag: creates the view and applies its props. */
    @SuppressWarnings("unchecked")
    public View createView(String viewManagerName, Map<String, Object> props) {
        ViewManager viewManager = mViewManagers.get(viewManagerName);
        if (viewManager == null) {
            throw new IllegalArgumentException("No view manager " + viewManagerName);
        }
        Context base = getCurrentActivity() != null ? getCurrentActivity() : getBaseContext();
        View view = viewManager.createView(new ThemedReactContext(this, base));
        viewManager.updateProperties(view, props);
        return view;
    }
}
