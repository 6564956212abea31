/*
 * Drives the printer module's scan, connect and disconnect calls through the js helper, feeds it
 * the Bluetooth broadcasts Android would send, and checks the events it emits back. Each broadcast
 * goes to the application, and the main looper is then idled so registered receivers have run
 * before the next assertion. The connect tests do not assert right after the call: they poll with
 * await until an EvtDeviceConnectState event is present.
 */
package com.prirato.partner.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

public class PrinterConnectionTest extends PrinterTest {

    /**
     * Delivers a broadcast as the system would; idling the main looper is what makes the receivers
     * run before this method returns.
     */
    private void system(Intent broadcast) {
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reports a device as a discovery result, with the device in the same extra the platform puts
     * on ACTION_FOUND.
     */
    private void found(BluetoothDevice device) {
        system(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Test
    public void scanReportsNamedDevicesUntilStopped() {
        js("AndroidPrinter", "startScan");
        assertTrue(adapter.isDiscovering());
        system(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        found(device(MAC, "Printer"));
        // This device has a null name and is expected to be dropped, which is why only one
        // EvtDeviceFound is counted below.
        found(device("66:77:88:99:AA:BB", null));
        js("AndroidPrinter", "startStop");
        assertFalse(adapter.isDiscovering());
        system(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        assertEquals(1, events("EvtScanStart").size());
        JavaOnlyMap printer = (JavaOnlyMap) events("EvtDeviceFound").get(0);
        assertEquals(1, events("EvtDeviceFound").size());
        // The reported name is the device name plus the last two octets of the MAC, e.g.
        // 00:11:22:33:44:55 named Printer gives "Printer (44:55)".
        assertEquals("Printer (44:55)", printer.get("name"));
        assertEquals(MAC, printer.get("mac"));
        // connect is false because no printer is connected during this scan.
        assertEquals(false, printer.get("connect"));
        assertEquals(1, events("EvtScanStop").size());
    }

    @Test
    public void bluetoothOffAndReleaseEndTheScan() {
        js("AndroidPrinter", "startScan");
        // A state change to STATE_OFF is expected to emit EvtBtClose even while a scan is running.
        system(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(1, events("EvtBtClose").size());

        // With the adapter disabled, startScan itself is expected to report EvtBtClose, giving the
        // second event.
        shadowOf(adapter).setEnabled(false);
        js("AndroidPrinter", "startScan");
        assertEquals(2, events("EvtBtClose").size());

        js("AndroidPrinter", "release");
        // After release, a discovery-started broadcast must produce no EvtScanStart, so release
        // has to stop the module from hearing these broadcasts.
        system(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertEquals(Collections.emptyList(), events("EvtScanStart"));
    }

    @Test
    public void connectThenDisconnect() throws Exception {
        connectPrinter();
        JavaOnlyMap connected = (JavaOnlyMap) events("EvtDeviceConnectState").get(0);
        // The connect event carries mac, name, connect and a connection number, which is 1 while
        // connected and 0 after disconnect.
        assertEquals(Arrays.asList(MAC, "Printer", true, 1),
                Arrays.asList(connected.get("mac"), connected.get("name"), connected.get("connect"), connected.get("connection")));
        assertTrue(BluetoothLeManager.getDefault(react).isConnected());

        js("AndroidPrinter", "startScan");
        // A scan while connected flags the connected printer's own MAC with connect true.
        found(device(MAC, "Printer"));
        assertEquals(true, ((JavaOnlyMap) events("EvtDeviceFound").get(0)).get("connect"));

        js("AndroidPrinter", "disconnect");
        JavaOnlyMap disconnected = (JavaOnlyMap) events("EvtDeviceConnectState").get(1);
        assertEquals(Arrays.asList(MAC, false, 0),
                Arrays.asList(disconnected.get("mac"), disconnected.get("connect"), disconnected.get("connection")));
        assertFalse(BluetoothLeManager.getDefault(react).isConnected());
        // Disconnect must clear the stored address as well as the connected flag.
        assertNull(BluetoothLeManager.getDefault(react).getConnectedDeviceAddress());
    }

    @Test
    public void aFailedConnectReportsDisconnected() throws Exception {
        BluetoothDevice device = device(MAC, "Printer");
        // A socket made for this device and service record is closed before connecting, and the
        // test then expects the connect to fail and the only state event to report connect false.
        device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
        js("AndroidPrinter", "connect", MAC);
        await(() -> !events("EvtDeviceConnectState").isEmpty());
        assertEquals(false, ((JavaOnlyMap) events("EvtDeviceConnectState").get(0)).get("connect"));
        assertFalse(BluetoothLeManager.getDefault(react).isConnected());
    }
}
