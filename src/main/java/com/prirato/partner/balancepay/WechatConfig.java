/*
 * Holds the payment app id, read once from AppBuildConfig when the class initializes.
 */
package com.prirato.partner.balancepay;

import com.prirato.partner.utils.AppBuildConfig;

public class WechatConfig {
    public static final String WEIXIN_APPID = AppBuildConfig.getProductPayAppId();
}
