package com.prirato.partner;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IPowerManager;
import android.util.Pair;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.prirato.partner.yhbase.BaseReactActivity;

import device.LedPowerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.ObjIntConsumer;

/** Starts the app as Android does (MainApplication, then the launcher) and talks to it as JavaScript. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<BaseReactActivity> screen;
    protected ReactApplicationContext react;

    /** What a test sets on the device before the app starts. */
    protected void beforeStart() {
    }

    @Before
    public void startApp() {
        beforeStart();
        // The power service is registered before the launcher is built so the LED notice code can
        // find it. beforeStart runs earlier still, before any module is made.
        ShadowServiceManager.addBinderService("power", IPowerManager.class, LedPowerService.create());
        screen = Robolectric.buildActivity(BaseReactActivity.class).setup();
        // Read from the package's static field, so this is valid only after setup has built the
        // React modules.
        react = PartnerReactPackage.mReactContext;
    }

    /** The app ends: the host lets its modules go. */
    @After
    public void endApp() {
        react.onHostDestroy(react.getCurrentActivity());
    }

    protected void js(String module, String method, Object... args) {
        react.callNativeMethod(module, method, args);
    }

    /** Payloads of the events of that name that reached JavaScript, in order. */
    protected List<Object> events(String name) {
        List<Object> found = new ArrayList<>();
        for (Pair<String, Object> event : react.getEmittedEvents()) {
            if (event.first.equals(name)) {
                found.add(event.second);
            }
        }
        return found;
    }

    /**
     * Reads all that reaches the printer of that mac from now on, as the printer would: the printer's
     * side of Robolectric's Bluetooth socket, on a daemon thread.
     */
    protected static void readPrinter(String mac, ObjIntConsumer<byte[]> received) throws IOException {
        // The id must match BluetoothLeManager's SPP_UUID for this to reach the socket it writes
        // to.
        PipedInputStream sink = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getOutputStreamSink();
        Thread drain = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                // Stops at end of stream or on a read error. The thread is a daemon so an open
                // pipe does not keep the JVM alive.
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    received.accept(buffer, n);
                }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** What a camera sees of a code: the code on white paper. */
    protected static Bitmap onPaper(Bitmap code) {
        // Adds a 20-pixel white margin on each side, so a 100 by 100 code becomes 140 by 140.
        // Decoders need quiet space around a code.
        Bitmap paper = Bitmap.createBitmap(code.getWidth() + 40, code.getHeight() + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(paper);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 20, 20, null);
        return paper;
    }

    /** A JavaScript promise: what it resolved with, or the error it was rejected with. */
    public static class JsPromise {
        public Object value;
        public JavaOnlyMap error;
        /**
         * Both fields stay null until the module settles the promise.
         */
        public final Promise promise = new PromiseImpl(args -> value = args[0], args -> error = (JavaOnlyMap) args[0]);
    }
}
