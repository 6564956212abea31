/*
 * Drives the device-facing native modules through the bridge as JavaScript would, then checks
 * their effects on Robolectric's shadows. It covers the input view, the preferences file, location
 * state, permissions and settings screens, push account login, and the LED and vibrator notices.
 * The two helpers read an answer as soon as the bridge call returns, so they rely on modules
 * answering synchronously.
 */
package com.prirato.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.EditText;

import com.facebook.react.bridge.Callback;
import com.prirato.partner.push.LedNoticeHelper;
import com.prirato.partner.push.UidFormatter;
import com.tencent.android.tpush.XGPushManager;

import device.LedPowerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceModulesTest extends AppTest {

    /** Calls a module method that answers through a callback, and gives the answer. */
    private Object answer(String module, String method, Object... args) {
        // A one-element array lets the lambda store the value that this method returns.
        Object[] answer = new Object[1];
        // The callback goes after the given arguments, matching module methods whose Callback
        // parameter comes last.
        Object[] withCallback = java.util.Arrays.copyOf(args, args.length + 1);
        withCallback[args.length] = (Callback) values -> answer[0] = values[0];
        js(module, method, withCallback);
        // Read right after the call, so the result is null if the module answers later on another
        // thread.
        return answer[0];
    }

    private Object promised(String module, String method, Object arg) {
        JsPromise promise = new JsPromise();
        js(module, method, arg, promise.promise);
        // Gives only the resolved value; a rejected promise reads as null here.
        return promise.value;
    }

    @Test
    public void inputViewShowsItsValue() {
        // The prop map is what JavaScript would pass, and the text is kept verbatim, non-Latin
        // characters included.
        EditText input = (EditText) react.createView("RCTYHIput", Collections.singletonMap("value", "备注：少放辣"));
        assertEquals("备注：少放辣", input.getText().toString());
    }

    @Test
    public void settingsGoInAndOutOfThePreferencesFile() {
        // Reads the same file the module writes, using the exact name the module uses.
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SHARED_PREFERANCES_FOR_REACT_NATIVE", Context.MODE_PRIVATE);
        js("SharedPreferences", "saveSetting", "shopId", "42");
        assertEquals("42", preferences.getString("shopId", null));
        js("SharedPreferences", "deleteSetting", "shopId");
        // deleteSetting removes the key rather than storing an empty value.
        assertFalse(preferences.contains("shopId"));
    }

    @Test
    public void locationStateFollowsTheDevice() {
        ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        assertEquals(true, answer("YHLocationSetting", "checkLocation"));
        location.setLocationEnabled(false);
        assertEquals(false, answer("YHLocationSetting", "checkLocation"));
        location.setLocationEnabled(true);

        // checkGPS follows the GPS provider alone. isFineLocationOpened needs both providers on:
        // with GPS on and network off it gives false, and turning network on makes it true.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(true, answer("YHLocationSetting", "checkGPS"));
        assertEquals(false, answer("YHLocationSetting", "isFineLocationOpened"));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(true, answer("YHLocationSetting", "isFineLocationOpened"));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(false, answer("YHLocationSetting", "checkGPS"));

        // With LOCATION_MODE removed from the secure settings, collecting into a list shows that
        // checkLocation still answers exactly once, with false.
        ShadowSettings.ShadowSecure.remove(Settings.Secure.LOCATION_MODE);
        List<Object> answers = new ArrayList<>();
        js("YHLocationSetting", "checkLocation", (Callback) values -> answers.add(values[0]));
        assertEquals(Collections.singletonList(false), answers);
    }

    @Test
    public void permissionsAreTheAppsOwn() {
        // Only coarse is granted at first, so "coarse" resolves true and "fine" false. Once fine
        // is also granted, any other name, here "anything else", resolves true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(true, promised("YHLocationSetting", "checkPermission", "coarse"));
        assertEquals(false, promised("YHLocationSetting", "checkPermission", "fine"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(true, promised("YHLocationSetting", "checkPermission", "anything else"));
    }

    @Test
    public void settingsScreensOpen() {
        js("YHLocationSetting", "openSystemGeolocationSetting");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen.get()).getNextStartedActivity().getAction());
        js("YHLocationSetting", "openSystemSetting");
        Intent details = shadowOf(screen.get()).getNextStartedActivity();
        // openSystemSetting opens the app's own details page, addressed by a package: URI for the
        // application id.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.prirato.partner", details.getDataString());
    }

    @Test
    public void pushAccountIsPaddedToFiveOrStar() {
        // Short ids are padded with leading zeros to five digits, so 42 becomes 00042, and longer
        // ids pass unchanged. Logging out registers the account "*", which is also what an empty
        // id formats to.
        js("AndroidPush", "triggerLogin", "42");
        assertEquals("00042", XGPushManager.getRegisteredAccount());
        js("AndroidPush", "triggerLogin", "1234567");
        assertEquals("1234567", XGPushManager.getRegisteredAccount());
        js("AndroidPush", "triggerLogout");
        assertEquals("*", XGPushManager.getRegisteredAccount());
        assertEquals("*", UidFormatter.formatAccount(""));
        assertEquals("12345", UidFormatter.formatAccount("12345"));
    }

    @Test
    public void modulesStillAnswerWithNoActivityInFront() throws Exception {
        // Clearing the cached helper forces the notice call below to create it while no activity
        // is in front.
        Field helper = LedNoticeHelper.class.getDeclaredField("instance"); // made at the first notice call
        helper.setAccessible(true);
        helper.set(null, null);
        // Ends the host so the calls below run with no current activity.
        react.onHostDestroy(screen.get());

        // Flags (false, true, false) give 0xff00ff00, full green, on the power service that
        // AppTest registers.
        js("YHNoticeSetting", "openLeds", false, true, false);
        assertEquals(0xff00ff00, LedPowerService.getColor());
        js("SharedPreferences", "saveSetting", "shopId", "7");
        assertEquals("7", RuntimeEnvironment.getApplication()
                .getSharedPreferences("SHARED_PREFERANCES_FOR_REACT_NATIVE", Context.MODE_PRIVATE).getString("shopId", null));
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(true, answer("YHLocationSetting", "checkGPS"));
        // Opening the settings screen must not throw without an activity. Opening a web page
        // instead rejects its promise with ERROR_ACTIVITY_DOESNT_EXIST.
        js("YHLocationSetting", "openSystemSetting");
        JsPromise page = new JsPromise();
        js("OpenWebView", "openWebViewPage", "https://shop.example/a", page.promise);
        assertEquals("ERROR_ACTIVITY_DOESNT_EXIST", page.error.getString("code"));
    }

    @Test
    public void ledsAndVibrator() {
        // Flags (true, false, true) give 0xffff00ff, full red and blue. closeAllLeds then leaves
        // only the alpha, 0xff000000.
        js("YHNoticeSetting", "openLeds", true, false, true);
        assertEquals(0xffff00ff, LedPowerService.getColor());
        js("YHNoticeSetting", "closeAllLeds");
        assertEquals(0xff000000, LedPowerService.getColor());

        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // openVibrator runs the vibrator for 2000 ms, and closeVibrator stops it.
        js("YHNoticeSetting", "openVibrator");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(2000, shadowOf(vibrator).getMilliseconds());
        js("YHNoticeSetting", "closeVibrator");
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
