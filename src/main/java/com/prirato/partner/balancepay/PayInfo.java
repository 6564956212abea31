/*
 * Public-field holder for payment parameters, named like the map keys payWithWechatPay reads.
 */
package com.prirato.partner.balancepay;

public class PayInfo {
    public String sign;
    public String payType;
    public String timestamp;
    public String partnerid;
    public String payInfo;
    public String noncestr;
    public String packageStr;
    public String appid;
}
