/*
 * Plain data holder for pickup store, contact name, phone and time.
 */
package com.prirato.partner.printer.template;

import com.prirato.partner.KeepAttr;

public class PickupInfoModel implements KeepAttr {
    public String storeName;
    public String name;
    public String tel;
    public String time;
}
