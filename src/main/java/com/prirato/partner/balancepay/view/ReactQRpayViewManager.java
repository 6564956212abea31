/*
 * Exposes QRpayView to React Native under the name "QRpayView" and forwards its qrcodeStr prop.
 */
package com.prirato.partner.balancepay.view;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public  class ReactQRpayViewManager extends SimpleViewManager<QRpayView> {

    public final String REACT_CLASS = "QRpayView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected QRpayView createViewInstance(ThemedReactContext reactContext) {
        // Builds one view per JS element, using the themed context.
        return new QRpayView(reactContext);
    }

    //此处属性方法的名字可以任意
    @ReactProp(name = "qrcodeStr")
    public void setQRcodeString(QRpayView qrpView, String str) {
        // Each prop change redraws both codes and posts a RefreshCodeEvent.
        qrpView.setQRcodeString(str);
    }
}
