/*
 * Shop data holder whose three string fields default to empty text.
 */
package com.prirato.partner.printer.template;

import com.prirato.partner.KeepAttr;

public class ShopModel implements KeepAttr {
    public String shopname = "";
    public String availabletime = "";
    public String address = "";
}
