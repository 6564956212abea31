/*
 * A React Native module that gives JavaScript boolean answers about device location and can open
 * settings screens. Callers can ask whether location is switched on, whether coarse or fine
 * permission is granted, and which providers are enabled, with answers returned through a callback
 * or a promise. It can also open the location settings or this app's details page. The shared
 * location manager field is fetched again before each use, so the methods can be called in any
 * order.
 */
package com.prirato.partner.yhlocationsetting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class YHLocationSetting extends ReactContextBaseJavaModule {
  private ReactApplicationContext mReactContext;
  private LocationManager lm;

  public YHLocationSetting(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
  }

  @Override
  public String getName() {
    return "YHLocationSetting";
  }


  /*
   * 判断定位开关
   */
  @ReactMethod
  public void checkLocation(Callback callback) {
    boolean isEnable = false;

    // From API 19 the single location mode setting replaces the provider list read in the else
    // branch.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // 获取系统定位模式
      int locationMode = 0;
      try {
        locationMode = Settings.Secure.getInt(mReactContext.getContentResolver(),
          Settings.Secure.LOCATION_MODE);
      } catch (Settings.SettingNotFoundException e) {
        e.printStackTrace();
        // When the setting is missing JS receives false, once.
        callback.invoke(false);
        return;
      }

        // Only mode 0, off, gives false; any accuracy mode, such as high accuracy (3), gives true.
        isEnable = (locationMode != 0);
    } else {
      // 获取系统已允许的定位提供者
      String providerStr = Settings.Secure.getString( mReactContext.getContentResolver(),
        Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
      // Older versions store allowed providers as a comma-separated string, where null or empty
      // means no provider is allowed.
      isEnable = !TextUtils.isEmpty(providerStr);
    }
    // 回调JS
    callback.invoke(isEnable);
  }

  @ReactMethod
         public void checkPermission(String levelString,Promise promise) {
                  String permission = null;
                  // Any value other than "coarse", including a misspelling, checks the fine
                  // permission; levelString must not be null since equals is called on it.
                  if(levelString.equals("coarse")) {
                         permission = Manifest.permission.ACCESS_COARSE_LOCATION;
                  }else {
                        permission = Manifest.permission.ACCESS_FINE_LOCATION;
                  }

            // The check is made for this app's own process, user id and package, so it reports
            // what the app itself holds.
            int status =    PermissionChecker.checkPermission( mReactContext,permission, Process.myPid(), Process.myUid(), mReactContext.getPackageName());
            // Both a plain denial and an app-op denial resolve false; the promise is never
            // rejected.
            if (status == PermissionChecker.PERMISSION_GRANTED) {
                 promise.resolve(true);
             } else {
                 promise.resolve(false);
             }

         }


  @ReactMethod
         public void checkGPS(Callback callback) {
                 lm = (LocationManager)
                         mReactContext.getSystemService(Context.LOCATION_SERVICE);
            // Either provider being enabled is enough here, unlike isFineLocationOpened, which
            // needs both.
            callback.invoke(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }

  /*
   * 判断GPS与网络定位是否均已开启
   */
  @ReactMethod
  public void isFineLocationOpened(Callback callback) {
    lm = (LocationManager)
      mReactContext.getSystemService(Context.LOCATION_SERVICE);
    // Check whether both the GPS and network providers are enabled
    callback.invoke(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
  }

  /*
   * 打开系统定位设置
   */
  @ReactMethod
  public void openSystemGeolocationSetting() {
    // With no activity in the foreground there is no screen to open the settings from.
    Activity activity = getCurrentActivity();
    if (activity == null) {
      return;
    }

    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    activity.startActivity(intent);
  }

  /*
   * 打开系统设置
   */
  @ReactMethod
  public void openSystemSetting() {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      return;
    }

    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

    // A "package:" URI names this app, so the details screen opens for it rather than a generic
    // list.
    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
    intent.setData(uri);
    activity.startActivity(intent);
  }



}
