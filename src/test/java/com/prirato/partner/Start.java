/*
 * Starts the app under Robolectric and replays a file of bridge calls, printing what each call
 * caused. For each non-blank line it notes the event, printer-byte and toast counts, makes the
 * call, then idles the main looper and sleeps so other threads can work. It then prints the new
 * events, the bytes sent to printers, the screens started and the latest toast. A printer's output
 * is counted from the moment an EvtDeviceConnectState event reports it connected, with each mac
 * read only once.
 */
package com.prirato.partner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The README's start, not a test: starts the app as Android does, then plays the JavaScript side
 * with the calls in the file that -Dcalls names, one a line: "Module.method [JSON arguments]", or
 * "ViewManager {JSON props}" to make a view.
 *
 *     mvn test -Dtest=Start -Dcalls=my-calls.txt
 *
 * Robolectric's Bluetooth socket stands in for the printer: Start reads what reaches a printer once
 * it is connected, as the tests do.
 */
public class Start extends AppTest {
    /**
     * Bytes read so far from every connected printer. The reader threads add to it, hence the
     * atomic type.
     */
    private final AtomicLong printed = new AtomicLong();
    /**
     * Macs already being read, so a repeated connect event does not start a second reader.
     */
    private final Set<String> printers = new HashSet<>();

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls");
        if (file == null) {
            throw new IllegalArgumentException("Name the file of calls: -Dcalls=my-calls.txt");
        }
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // These counts, taken before the call, mark where this line's output begins.
            int seen = react.getEmittedEvents().size();
            long bytes = printed.get();
            int toasts = ShadowToast.shownToastCount();
            try {
                call(line.trim());
            } catch (Exception e) {
                System.out.println("  failed: " + e);
            }
            // The connect and the print queue work on their own threads: give them time.
            List<Pair<String, Object>> events = react.getEmittedEvents();
            // Five rounds of idling and 80 ms sleeps give other threads about 400 ms. A printer
            // whose connect event appears in one round gets its reader started in a later round.
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (int e = seen; e < events.size(); e++) {
                    readConnectedPrinter(events.get(e));
                }
                Thread.sleep(80);
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (int e = seen; e < events.size(); e++) {
                System.out.println("  event " + events.get(e).first + " " + events.get(e).second);
            }
            if (printed.get() > bytes) {
                System.out.println("  printer got " + (printed.get() - bytes) + " bytes");
            }
            // Drains every activity started on the application. An intent without a component is
            // shown by its action, cut after the last dot, so
            // android.settings.LOCATION_SOURCE_SETTINGS prints as LOCATION_SOURCE_SETTINGS.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                String name = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
                System.out.println("  screen " + name.substring(name.lastIndexOf('.') + 1) + " "
                        + (intent.getData() != null ? intent.getData() : intent.getExtras()));
            }
            // Only the latest toast is printed, even if the call showed several.
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** Once a printer is connected, counts all that reaches it. */
    private void readConnectedPrinter(Pair<String, Object> event) throws IOException {
        if (!event.first.equals("EvtDeviceConnectState")) {
            return;
        }
        JavaOnlyMap state = (JavaOnlyMap) event.second;
        // Only events whose connect value is true count, and printers.add returns false for a mac
        // that is already being read.
        if (!Boolean.TRUE.equals(state.get("connect")) || !printers.add(state.getString("mac"))) {
            return;
        }
        readPrinter(state.getString("mac"), (buffer, n) -> printed.addAndGet(n));
    }

    private void call(String line) throws Exception {
        // Splits only at the first whitespace, so the JSON keeps its own spaces. For example,
        // SharedPreferences.saveSetting ["shopId", "42"] yields the name and the whole array.
        String[] parts = line.split("\\s+", 2);
        String json = parts.length > 1 ? parts[1] : "";
        int dot = parts[0].indexOf('.');
        // A name without a dot is taken as a view manager, and its JSON object, or {} when absent,
        // becomes the props map.
        if (dot < 0) {
            System.out.println("  view " + react.createView(parts[0], toMap(new JSONObject(json.isEmpty() ? "{}" : json))));
            return;
        }
        String moduleName = parts[0].substring(0, dot);
        String methodName = parts[0].substring(dot + 1);
        JSONArray values = new JSONArray(json.isEmpty() ? "[]" : json);
        Class<?>[] types = reactMethod(moduleName, methodName).getParameterTypes();
        // Promise and Callback parameters are filled here, so only the other parameters count
        // against the JSON array. saveSetting(String, String) needs two values;
        // checkLocation(Callback) needs none.
        long wanted = Arrays.stream(types).filter(type -> type != Promise.class && type != Callback.class).count();
        if (wanted != values.length()) {
            throw new IllegalArgumentException(parts[0] + " takes " + wanted + " arguments");
        }
        Object[] args = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                args[i] = new PromiseImpl(value -> System.out.println("  resolved " + value[0]),
                        error -> System.out.println("  rejected " + error[0]));
            } else if (types[i] == Callback.class) {
                args[i] = (Callback) value -> System.out.println("  callback " + Arrays.toString(value));
            } else {
                // JSON values fill the remaining parameters in order, and next advances only on
                // those.
                args[i] = fromJson(values.get(next++), types[i]);
            }
        }
        react.callNativeMethod(moduleName, methodName, args);
    }

    private Method reactMethod(String moduleName, String methodName) {
        NativeModule module = react.getNativeModules().get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            // Returns the first match that getMethods yields. When a name is overloaded, which
            // overload that is is not fixed.
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
    }

    private static Object fromJson(Object value, Class<?> type) throws JSONException {
        // JSON null becomes Java null for any type. int parameters truncate any JSON number, so
        // 2.9 becomes 2. ReadableMap parameters get a JavaOnlyMap. Anything else passes through as
        // org.json parsed it.
        if (value == JSONObject.NULL) {
            return null;
        } else if (type == int.class) {
            return ((Number) value).intValue();
        } else if (type == ReadableMap.class) {
            return toMap((JSONObject) value);
        }
        return value;
    }

    private static JavaOnlyMap toMap(JSONObject json) throws JSONException {
        JavaOnlyMap map = new JavaOnlyMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Nested objects and arrays stay as org.json values; only the top level is converted.
            map.put(key, json.isNull(key) ? null : json.get(key));
        }
        return map;
    }
}
