/*
 * EventBus message carrying a new code from QRpayView to FullscreenCodeView.
 */
package com.prirato.partner.balancepay.view;

public class RefreshCodeEvent {
    public String code;
}
