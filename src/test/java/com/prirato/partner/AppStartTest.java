/*
 * Checks that starting the app registers the expected native modules and view managers and renders
 * the JavaScript app named partner. It also checks that a second launcher screen hands its intent
 * extras to JavaScript as launch options while keeping the one React context.
 */
package com.prirato.partner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.prirato.partner.yhbase.BaseReactActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

public class AppStartTest extends AppTest {

    @Test
    public void startRegistersEveryModuleAndViewAndRunsTheJsApp() {
        // Module names are compared as a set, so adding or removing a module in
        // PartnerReactPackage without updating this list fails the test.
        assertEquals(new HashSet<>(Arrays.asList("QRScanner", "AndroidPrinter", "PrintHelper", "OpenWebView",
                "IDataScanner", "NormalUSBScanner", "SharedPreferences", "YHLocationSetting", "AndroidPush",
                "YHNoticeSetting", "WebChatPayManager")), react.getNativeModules().keySet());
        assertEquals(new HashSet<>(Arrays.asList("RCTYHIput", "QRpayView")), react.getViewManagers().keySet());
        assertEquals(screen.get(), react.getCurrentActivity());
        ReactRootView root = (ReactRootView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("partner", root.getJSModuleName());
    }

    @Test
    public void aSceneOpensWithItsLaunchOptionsOnTheSameContext() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseReactActivity.class)
                .putExtra("scenekey", "orderDetail").putExtra("params", "{\"id\":\"7\"}");
        BaseReactActivity scene = Robolectric.buildActivity(BaseReactActivity.class, intent).setup().get();
        ReactRootView root = (ReactRootView) ((ViewGroup) scene.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("orderDetail", root.getAppProperties().getString("scenekey"));
        assertEquals("{\"id\":\"7\"}", root.getAppProperties().getString("params"));
        // The second activity gets no new context. The package's static field still points at the
        // bridge the first start produced, and that bridge now reports the new activity as
        // current.
        assertEquals(react, PartnerReactPackage.mReactContext);
        assertEquals(scene, react.getCurrentActivity());
    }
}
