/*
 * Checks the printer module on a device whose Bluetooth adapter reports no support. After start it
 * shows a toast and emits one EvtBtErr event, and a later startScan emits neither EvtScanStart nor
 * EvtBtClose.
 */
package com.prirato.partner.printer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirato.partner.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

public class NoBluetoothTest extends AppTest {

    /**
     * Set in this hook rather than in the test body, because the toast and the event are already
     * expected as soon as the main looper idles.
     */
    @Override
    protected void beforeStart() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
    }

    @Test
    public void aDeviceWithoutAdapterToastsAndScansNothing() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Do Not Support BLE!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events("EvtBtErr").size());
        js("AndroidPrinter", "startScan");
        assertEquals(0, events("EvtScanStart").size() + events("EvtBtClose").size());
    }
}
