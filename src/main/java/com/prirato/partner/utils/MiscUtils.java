/*
 * Helpers for identifying the device. getDeviceId prefers the telephony device id and falls back
 * to the Wi-Fi MAC address, so either lookup may leave it null. getDeviceInfo joins that id with
 * Build fields into one comma-separated, Chinese-labelled string.
 */
package com.prirato.partner.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class MiscUtils {

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        if (tm != null) {
            // Falls back below when this yields null or the app may not read it.
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
            }
        }
        if (deviceId == null) {
            deviceId = getMacAddress(context);
        }
        return deviceId;
    }

    public static String getMacAddress(Context context) {
        String macAddress = null;
        // Any exception here, such as a missing Wi-Fi service or null connection info, is
        // swallowed, so the method returns null.
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddress = info.getMacAddress();
        } catch (Exception e) {
        }
        return macAddress;
    }

    public static String getDeviceInfo(Context context) {
        StringBuilder result = new StringBuilder();
        // When both id lookups fail, string concatenation prints the id as "null" rather than
        // failing.
        result.append("设备号: " + getDeviceId(context)).append(", 手机厂商: " + Build.PRODUCT).append(", 描述Build的标签: " + Build.TAGS)
                .append(", VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE).append(", 设备名: " + Build.MODEL)
                .append(", 系统版本: " + Build.VERSION.RELEASE).append(", 设备参数: " + Build.DEVICE)
                .append(", 显示屏参数: " + Build.DISPLAY).append(", 系统定制商: " + Build.BRAND)
                .append(", 主板名称: " + Build.BOARD).append(", 硬件名: " + Build.FINGERPRINT)
                .append(", ID: " + Build.ID).append(", 硬件厂商: " + Build.MANUFACTURER)
                .append(", USER: " + Build.USER);
        return result.toString();
    }


}
