/*
 * Tests the QR scanner module by opening its scan screen in each mode through the js helper,
 * running that screen under Robolectric, and handing its result back to the React screen as
 * Android would. Frames go straight to onCameraFrame, so no camera is involved: a drawn code
 * resolves the JavaScript promise with its text, while a blank frame, a button or the back key
 * rejects it. Further tests check which controls each mode shows and that QRScannerActivity copies
 * the display metrics into ZXingLibrary.
 */
package com.prirato.partner.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.prirato.partner.AppTest;
import com.prirato.partner.R;
import com.prirato.partner.balancepay.BarCodeUtil;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

public class ScanScreenTest extends AppTest {

    /** Opens the scan screen as JavaScript does, in that mode. */
    private YHCaptureActivity open(String method, JsPromise promise) {
        js("QRScanner", method, promise.promise);
        // Takes the request the module started from the React screen, checks its request code is
        // 8, and builds the capture activity from that same intent so whatever the module put on
        // it reaches the screen.
        ShadowActivity.IntentForResult started = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(8, started.requestCode);
        return Robolectric.buildActivity(YHCaptureActivity.class, started.intent).setup().get();
    }

    /** The scan screen's result reaches the React screen, as Android hands it back. */
    private void finishInto(YHCaptureActivity capture) {
        ShadowActivity shadow = shadowOf(capture);
        // The capture screen must already have finished itself; its result code and intent are
        // then delivered to the React screen, matched to the earlier request by this intent's
        // component.
        assertEquals(true, capture.isFinishing());
        shadowOf(screen.get()).receiveResult(new Intent(screen.get(), YHCaptureActivity.class),
                shadow.getResultCode(), shadow.getResultIntent());
    }

    private static List<Integer> buttons(YHCaptureActivity capture) {
        // Visibility of the two mode-specific controls: first the TiHuo code view, then the HeXiao
        // container.
        return Arrays.asList(capture.findViewById(R.id.tv_tihuo_code).getVisibility(),
                capture.findViewById(R.id.ll_hexiao_container).getVisibility());
    }

    @Test
    public void aCodeSeenByTheCameraResolvesWithItsText() throws Exception {
        JsPromise qr = new JsPromise();
        YHCaptureActivity capture = open("openScanner", qr);
        // A QR code in the plain mode and then a one-dimensional barcode in the TiHuo mode must
        // each resolve with their exact text.
        capture.onCameraFrame(onPaper(BarCodeUtil.createQRCode("PICK-9001", 1)));
        finishInto(capture);
        assertEquals("PICK-9001", qr.value);

        JsPromise bar = new JsPromise();
        capture = open("openTiHuoScanner", bar);
        capture.onCameraFrame(onPaper(BarCodeUtil.createBarCode("6901234567892")));
        finishInto(capture);
        assertEquals("6901234567892", bar.value);
    }

    @Test
    public void aFrameWithoutACodeRejects() {
        JsPromise promise = new JsPromise();
        YHCaptureActivity capture = open("openHeXiaoScanner", promise);
        // A white 300x300 frame holds no code, so the promise is rejected with this code instead
        // of resolved.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        capture.onCameraFrame(blank);
        finishInto(capture);
        assertNull(promise.value);
        assertEquals("Fail to do qr scanner", promise.error.getString("code"));
    }

    @Test
    public void eachModeShowsItsButtons() {
        assertEquals(Arrays.asList(View.GONE, View.GONE), buttons(open("openScanner", new JsPromise())));
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), buttons(open("openTiHuoScanner", new JsPromise())));
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), buttons(open("openHeXiaoScanner", new JsPromise())));
    }

    @Test
    public void buttonsAndBackCancelWithTheirEvent() {
        // Ids pair index for index with the event each should emit; 0 stands for the back key
        // rather than a view.
        int[] buttons = {R.id.tv_phone_no, R.id.tv_ss, R.id.tv_tihuo_code, R.id.tv_back, 0};
        String[] events = {"gotoPhone", "gotoCode", "gotoTihuoCode", "goBack", "goBack"};
        for (int i = 0; i < buttons.length; i++) {
            JsPromise promise = new JsPromise();
            YHCaptureActivity capture = open("openHeXiaoScanner", promise);
            if (buttons[i] == 0) {
                capture.onBackPressed();
            } else {
                capture.findViewById(buttons[i]).performClick();
            }
            // Every way out is a cancel, so the result code is RESULT_CANCELED before it is handed
            // back.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
            finishInto(capture);
            // The back button and the back key both emit goBack, so by the fifth round (i of 4)
            // goBack has been sent twice; each other event once.
            assertEquals(events[i], i < 4 ? 1 : 2, events(events[i]).size());
            assertEquals("Cancel QR Scanner", promise.error.getString("code"));
        }
    }

    @Test
    public void qrScannerActivitySetsTheDisplayValues() {
        // Setting up QRScannerActivity must copy the display width, height and density into
        // ZXingLibrary's static fields.
        Activity activity = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ZXingLibrary.screenWidthPx);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, ZXingLibrary.screenHeightPx);
        // A delta of 0 means the float density must match exactly.
        assertEquals(activity.getResources().getDisplayMetrics().density, ZXingLibrary.density, 0f);
    }
}
