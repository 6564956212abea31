/*
 * React Native native module that lets JavaScript start a payment and check support through the
 * IWXAPI client. The constructor creates the client and registers it with WechatConfig's app id
 * once per module instance, and both bridge methods use it. payWithWechatPay copies string fields
 * from the JS map into a PayReq and sends it. isSupportWXPay answers through a promise.
 */
package com.prirato.partner.balancepay;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.prirato.partner.MainApplication;

public class WebChatPayManager extends ReactContextBaseJavaModule {

    /**
     * Field initializers run before the constructor body, so this application context is already
     * set when createWXAPI uses it.
     */
    private Context mContext = MainApplication.getApplication().getApplicationContext();
    private IWXAPI mIWXAPI = null;
    private static final String moduleName = "WebChatPayManager";

    public WebChatPayManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mIWXAPI = WXAPIFactory.createWXAPI(mContext,WechatConfig.WEIXIN_APPID,true);
        mIWXAPI.registerApp(WechatConfig.WEIXIN_APPID);
    }

    @Override
    public String getName() {
        return moduleName;
    }

    /**
     * 微信支付
     */
    @ReactMethod
    public void payWithWechatPay(ReadableMap Info,Callback callback) {

        PayReq req = new PayReq();
        req.appId = Info.getString("appid");
        req.nonceStr = Info.getString("noncestr");
        req.packageValue = Info.getString("packageStr");
        req.partnerId = Info.getString("partnerid");
        req.prepayId = Info.getString("payInfo");
        req.timeStamp = Info.getString("timestamp");
        req.sign = Info.getString("sign");
        mIWXAPI.sendReq(req);
    }

    @ReactMethod
    public void isSupportWXPay(Promise promise) {
        try {
            // Resolves true only when the app is installed and its supported API level reaches the
            // pay minimum.
            promise.resolve(mIWXAPI.isWXAppInstalled() && mIWXAPI.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT);
        } catch (IllegalViewOperationException e) {
            promise.reject(e.getMessage());
        }
    }

}
