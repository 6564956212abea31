/*
 * Holds two flags describing a payment outcome: success and user cancellation.
 */
package com.prirato.partner.balancepay;

public class WXpayRes {

    public boolean isSuccess;
    public boolean isUserCancel;

}
