/*
 * Registers the app's native side with React Native. createNativeModules builds the eleven modules
 * that JavaScript calls by name, and createViewManagers builds the two native views it can render.
 * The context passed in is also kept in a public static field, which code outside the modules and
 * the tests read to reach the bridge.
 */
package com.prirato.partner;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.prirato.partner.balancepay.WebChatPayManager;
import com.prirato.partner.balancepay.view.ReactQRpayViewManager;
import com.prirato.partner.printer.RNPrintHelper;
import com.prirato.partner.printer.RNPrinterModule;
import com.prirato.partner.push.RNPushModule;
import com.prirato.partner.push.YHNoticeSetting;
import com.prirato.partner.qrscanner.QRScannerModule;
import com.prirato.partner.rnbridge.OpenWebviewModule;
import com.prirato.partner.scanner.IDataScannnerModule;
import com.prirato.partner.scanner.NormalScannerModule;
import com.prirato.partner.sharedpreferences.SharedPreferencesModule;
import com.prirato.partner.yhinput.YHInputViewManager;
import com.prirato.partner.yhlocationsetting.YHLocationSetting;

import java.util.Arrays;
import java.util.List;

/**
 * Creates every native module and view manager of the app, and keeps the context for the web
 * page screen's messages to JavaScript.
 */
public class PartnerReactPackage implements ReactPackage {

    /**
     * Overwritten on each createNativeModules call, so it holds the context of the latest module
     * set. It stays null until React Native first asks for modules. AppStartTest checks that
     * opening a second scene leaves it on the same context.
     */
    public static ReactApplicationContext mReactContext;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
        return Arrays.<NativeModule>asList(
                new QRScannerModule(reactContext),
                new RNPrinterModule(reactContext),
                new RNPrintHelper(reactContext),
                new OpenWebviewModule(reactContext),
                new IDataScannnerModule(reactContext),
                new NormalScannerModule(reactContext),
                new SharedPreferencesModule(reactContext),
                new YHLocationSetting(reactContext),
                new RNPushModule(reactContext),
                new YHNoticeSetting(reactContext),
                new WebChatPayManager(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The names these managers register, RCTYHIput and QRpayView in AppStartTest, are what
        // JavaScript uses to place the views.
        return Arrays.<ViewManager>asList(
                new YHInputViewManager(),
                new ReactQRpayViewManager());
    }
}
