/*
 * Tests the two paths by which scans reach JavaScript as receiveDataScanResult events: broadcast
 * intents from hardware scanners, and key presses from a USB scanner typed into the React screen.
 * scanned collects the value of each such event in order. The key tests pin how keys turn into
 * text: Shift changes only the next key, unknown keys are dropped, and Enter sends what has built
 * up, if anything.
 */
package com.prirato.partner.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.prirato.partner.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScannerTest extends AppTest {

    private List<Object> scanned() {
        // Values of every receiveDataScanResult event so far, in the order they were emitted.
        List<Object> values = new ArrayList<>();
        for (Object event : events("receiveDataScanResult")) {
            values.add(((JavaOnlyMap) event).get("value"));
        }
        return values;
    }

    /** A USB scanner typing into the React screen: each key pressed and released. */
    private void type(int... keyCodes) {
        for (int keyCode : keyCodes) {
            // Both down and up are sent, yet the expected text has each character once, so only
            // one of the two may add to it.
            screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    @Test
    public void broadcastScannersOfEachVendor() {
        // Each of the three vendor broadcasts uses its own action and extra key; one of each
        // should give one scan apiece.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.symbol.scanconfig.SCANDEMO")
                .putExtra("com.symbol.scanconfig.decode_data", "ZEBRA-1"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "IDATA-2"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.honeywell.android.scan").putExtra("data", "HONEYWELL-3"));
        // Receivers run only when the main looper is idled, so all three broadcasts are handled
        // here together.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ZEBRA-1", "IDATA-2", "HONEYWELL-3"), scanned());

        // The older copy's receiver, whose module the app never makes, has no bridge and drops the scan.
        new com.prirato.partner.idatascanner.IDataScannnerModule.IDataScannerReceiver()
                .onReceive(RuntimeEnvironment.getApplication(), new Intent("android.intent.action.SCANRESULT").putExtra("value", "IDATA-4"));
        // Still three: the fourth value never became an event.
        assertEquals(3, scanned().size());
    }

    @Test
    public void usbScannerKeysEndedByEnter() {
        // Traced: Shift then A gives A, later letters stay lower case, digits, -, / and . map to
        // themselves, and Enter sends Ab10-/.z.
        type(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_SLASH, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_ENTER);
        assertEquals(Arrays.asList("Ab10-/.z"), scanned());
    }

    @Test
    public void shiftMarksTheNextKeyAndUnknownKeysAreDropped() {
        // Traced: Shift with minus gives _, Shift with slash gives ?, Shift with backslash gives
        // |, the unshifted backslash gives \, equals gives =, space and F1 are dropped, and 9
        // stays 9.
        type(KeyEvent.KEYCODE_SHIFT_RIGHT, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SLASH,
                KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_BACKSLASH, KeyEvent.KEYCODE_BACKSLASH, KeyEvent.KEYCODE_EQUALS,
                KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_ENTER);
        assertEquals(Arrays.asList("_?|\\=9"), scanned());
    }

    @Test
    public void enterWithNothingTypedSendsNothing() {
        // Enter with nothing built up emits nothing, and a space adds nothing, so neither Enter
        // counts.
        type(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_ENTER);
        assertEquals(0, scanned().size());
        // Each Enter empties the buffer after sending, so 7 and 8 arrive as two scans rather than
        // 7 and 78.
        type(KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_ENTER);
        assertEquals(Arrays.asList("7", "8"), scanned());
    }
}
