/*
 * Tests the payment features exposed to React Native: the WeChat Pay module, the pay-code view,
 * its full-screen code screen, and the code-drawing helper. read() turns an image on the screen
 * back into text with ZXing, so the tests check that the drawn bar code and QR code really decode
 * to the code they were given. tapOpens() clicks a code in the view and builds the full-screen
 * activity from the intent that the click started, checking that the code travels in EXTRA_CODE.
 * The WeChat test replaces the module's private API object with a recording proxy so it can
 * inspect the request the module builds.
 */
package com.prirato.partner.balancepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.prirato.partner.AppTest;
import com.prirato.partner.R;
import com.prirato.partner.balancepay.view.FullscreenCodeView;
import com.prirato.partner.balancepay.view.QRpayView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

public class PayTest extends AppTest {
    private static final String CODE = "2860123456789012";

    /** What a camera reads from the image on the screen. */
    private static String read(ImageView view) throws Exception {
        // If no code can be found, MultiFormatReader.decode throws NotFoundException, which fails
        // the calling test.
        Bitmap paper = onPaper(((BitmapDrawable) view.getDrawable()).getBitmap());
        int[] pixels = new int[paper.getWidth() * paper.getHeight()];
        // Reads the pixels as row-major ARGB ints with a stride equal to the width, which is the
        // layout RGBLuminanceSource expects.
        paper.getPixels(pixels, 0, paper.getWidth(), 0, 0, paper.getWidth(), paper.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(paper.getWidth(), paper.getHeight(), pixels)))).getText();
    }

    private FullscreenCodeView tapOpens(QRpayView view, int id) {
        view.findViewById(id).performClick();
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(CODE, started.getStringExtra(FullscreenCodeView.EXTRA_CODE));
        return Robolectric.buildActivity(FullscreenCodeView.class, started).setup().get();
    }

    /**
     * The app id string resource and the WechatConfig constant must hold the same id.
     * isSupportWXPay resolves false here. With the module's own API object, the pay call leaves
     * the callback untouched. After the swap, the request's fields are compared with the map:
     * packageStr fills packageValue and payInfo fills prepayId.
     */
    @Test
    public void wechatPayRegistersWithTheSettingAndSendsTheRequestFromTheMap() throws Exception {
        assertEquals(screen.get().getString(R.string.wechat_pay_app_id), WechatConfig.WEIXIN_APPID);
        JsPromise support = new JsPromise();
        js("WebChatPayManager", "isSupportWXPay", support.promise);
        assertEquals(false, support.value);

        JavaOnlyMap info = new JavaOnlyMap();
        for (String key : new String[]{"appid", "noncestr", "packageStr", "partnerid", "payInfo", "timestamp", "sign"}) {
            info.putString(key, key + "-1");
        }
        Object[] callback = new Object[1];
        js("WebChatPayManager", "payWithWechatPay", info, (com.facebook.react.bridge.Callback) args -> callback[0] = args);
        assertNull(callback[0]);

        PayReq[] sent = new PayReq[1];
        Field api = WebChatPayManager.class.getDeclaredField("mIWXAPI");
        api.setAccessible(true);
        // The proxy answers every API method the same way: it reads the first argument as a PayReq
        // and returns true. The request checked below is therefore the argument of the last such
        // call.
        api.set(react.getNativeModules().get("WebChatPayManager"), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class[]{IWXAPI.class}, (proxy, method, args) -> {
                    sent[0] = (PayReq) args[0];
                    return true;
                }));
        js("WebChatPayManager", "payWithWechatPay", info, (com.facebook.react.bridge.Callback) args -> callback[0] = args);
        assertEquals(Arrays.asList("appid-1", "noncestr-1", "packageStr-1", "partnerid-1", "payInfo-1", "timestamp-1", "sign-1"),
                Arrays.asList(sent[0].appId, sent[0].nonceStr, sent[0].packageValue, sent[0].partnerId, sent[0].prepayId,
                        sent[0].timeStamp, sent[0].sign));
    }

    /**
     * Both images decode back to CODE. The bar code opens a landscape screen with the number
     * written out, and the QR code opens a portrait screen. A click on either full-screen layout
     * finishes it.
     */
    @Test
    public void payCodeViewDrawsBothCodesAndOpensThemFullScreen() throws Exception {
        QRpayView view = (QRpayView) react.createView("QRpayView", Collections.singletonMap("qrcodeStr", CODE));
        assertEquals(CODE, read(view.findViewById(R.id.mcode_code)));
        assertEquals(CODE, read(view.findViewById(R.id.mcode_qrcode)));

        FullscreenCodeView bar = tapOpens(view, R.id.mcode_code);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, bar.getRequestedOrientation());
        assertEquals(CODE, ((TextView) bar.findViewById(R.id.pay_barcode_num)).getText().toString());
        assertEquals(CODE, read(bar.findViewById(R.id.mCodeCode)));
        bar.findViewById(R.id.mCodeCodeLayout).performClick();
        assertTrue(bar.isFinishing());

        FullscreenCodeView qr = tapOpens(view, R.id.mcode_qrcode);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, qr.getRequestedOrientation());
        assertEquals(CODE, read(qr.findViewById(R.id.mCodeImage)));
        qr.findViewById(R.id.mCodeShowLayout).performClick();
        assertTrue(qr.isFinishing());
    }

    /**
     * While the full-screen screen is open, a new qrcodeStr on the view redraws its number and bar
     * code. Once the screen pauses it finishes, and later updates leave the text at the last
     * value. stop().destroy() completes the lifecycle so the activity is not left paused.
     */
    @Test
    public void aNewCodeRedrawsTheOpenScreenUntilItPauses() throws Exception {
        QRpayView view = (QRpayView) react.createView("QRpayView", Collections.singletonMap("qrcodeStr", CODE));
        view.findViewById(R.id.mcode_code).performClick();
        ActivityController<FullscreenCodeView> open = Robolectric.buildActivity(FullscreenCodeView.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup();
        TextView number = open.get().findViewById(R.id.pay_barcode_num);

        react.getViewManagers().get("QRpayView").updateProperties(view, Collections.singletonMap("qrcodeStr", "2860999"));
        assertEquals("2860999", number.getText().toString());
        assertEquals("2860999", read(open.get().findViewById(R.id.mCodeCode)));

        open.pause();
        assertTrue(open.get().isFinishing());
        react.getViewManagers().get("QRpayView").updateProperties(view, Collections.singletonMap("qrcodeStr", "2860111"));
        assertEquals("2860999", number.getText().toString());
        open.stop().destroy();
    }

    /**
     * An empty code shows the QR failure toast, leaves the bar-code drawable with no bitmap, and
     * gives the QR image no click listener, so no full-screen screen can open.
     */
    @Test
    public void anEmptyCodeShowsTheQrFailureToast() {
        QRpayView view = (QRpayView) react.createView("QRpayView", Collections.singletonMap("qrcodeStr", ""));
        assertEquals("二维码创建失败", ShadowToast.getTextOfLatestToast());
        assertNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.mcode_code)).getDrawable()).getBitmap());
        assertFalse(view.findViewById(R.id.mcode_qrcode).hasOnClickListeners());
    }

    /**
     * The bar code keeps a one-pixel transparent margin: x = 0 and the top row are 0, while x = 1
     * on the middle row is black. The logo is scaled to a fifth of the QR code, 400 / 5 = 80 px,
     * centred from 160 to 240 on row 200. The checks sit a pixel or two inside and outside those
     * edges. A null text gives a null bitmap.
     */
    @Test
    public void barCodeKeepsAOneDotMarginAndTheLogoIsAFifthOfTheQrCode() throws Exception {
        Bitmap bar = BarCodeUtil.createBarCode("6901234567892");
        assertEquals(0, bar.getPixel(0, bar.getHeight() / 2));
        assertEquals(0xff000000, bar.getPixel(1, bar.getHeight() / 2));
        assertEquals(0, bar.getPixel(1, 0));

        Bitmap white = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        Bitmap logo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap withLogo = BarCodeUtil.createQRCodeLogo(white, logo);
        assertEquals(Color.RED, withLogo.getPixel(161, 200));
        assertEquals(Color.RED, withLogo.getPixel(238, 200));
        assertEquals(Color.WHITE, withLogo.getPixel(158, 200));
        assertEquals(Color.WHITE, withLogo.getPixel(241, 200));
        assertNull(BarCodeUtil.createBarCode(null));
    }
}
