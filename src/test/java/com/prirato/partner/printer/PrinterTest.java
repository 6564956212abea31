/*
 * Base for the printer tests: turns the Bluetooth adapter on before each test and disconnects the
 * shared BluetoothLeManager after it, so a connection made in one test is dropped before the next.
 * connectPrinter connects through the module and then copies every byte the printer side reads
 * into the printed buffer, which printed polls until it holds enough CUT sequences. The static
 * helpers search, count and build byte arrays for those checks.
 */
package com.prirato.partner.printer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.prirato.partner.AppTest;

import org.junit.After;
import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.function.BooleanSupplier;

/** The app with Bluetooth on; Robolectric's Bluetooth socket stands in for the printer. */
public abstract class PrinterTest extends AppTest {
    protected static final String MAC = "00:11:22:33:44:55";
    /**
     * Byte sequence counted as one finished cut in what the printer receives.
     */
    protected static final byte[] CUT = bytes(0x1d, 0x56, 0x42, 0x00);
    protected BluetoothAdapter adapter;
    /**
     * Written by the readPrinter callback and read by printed; both lock on this buffer.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void bluetoothOn() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void disconnectPrinter() {
        BluetoothLeManager.getDefault(react).disconnect();
    }

    protected BluetoothDevice device(String mac, String name) {
        // Gets the adapter's device for the MAC and sets the name that discovery and connect
        // events will report; a null name models an unnamed device.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** Connects as JavaScript does, then keeps what reaches the printer. */
    protected void connectPrinter() throws Exception {
        device(MAC, "Printer");
        js("AndroidPrinter", "connect", MAC);
        // Waits up to about five seconds for the connect result before reading from the printer
        // side.
        await(() -> !events("EvtDeviceConnectState").isEmpty());
        readPrinter(MAC, (buffer, n) -> {
            synchronized (printed) {
                printed.write(buffer, 0, n);
            }
        });
    }

    /** All that the printer has received, once it holds that many full cuts. */
    protected byte[] printed(int cuts) throws InterruptedException {
        // Polls 200 times at 50 ms, about ten seconds, before failing; the count and the copy
        // happen under the lock so the reader cannot write between them.
        for (int i = 0; i < 200; i++) {
            synchronized (printed) {
                if (count(printed.toByteArray(), CUT) >= cuts) {
                    return printed.toByteArray();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the printer got no cut");
    }

    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each
        // round so posted work runs; on timeout it returns quietly and leaves the caller's
        // assertion to fail.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Where part first stands in data from the index from on; -1 where it does not, or from is -1. */
    protected static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from < 0 ? data.length : from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    protected static int count(byte[] data, byte[] part) {
        int n = 0;
        // Each search restarts one past the last match, so overlapping matches count: {1,1} in
        // {1,1,1} gives 2.
        for (int i = indexOf(data, part, 0); i >= 0; i = indexOf(data, part, i + 1)) {
            n++;
        }
        return n;
    }

    protected static byte[] gbk(String text) {
        // Encodes text in the GBK charset, the byte form the tests compare printed text against.
        return text.getBytes(Charset.forName("gbk"));
    }

    protected static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 0xff becomes -1 in the array.
            result[i] = (byte) values[i];
        }
        return result;
    }
}
