package com.prirato.partner.utils;

import com.prirato.partner.MainApplication;
import com.prirato.partner.R;

/**
 * Settings that ship with the app, in its resources.
 */
public class AppBuildConfig {

    /**
     * The shop's WeChat pay app id (string resource wechat_pay_app_id).
     */
    public static String getProductPayAppId() {
        // Needs MainApplication.onCreate to have run first; before that, getApplication is null.
        return MainApplication.getApplication().getString(R.string.wechat_pay_app_id);
    }
}
