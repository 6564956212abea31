/*
 * Plain data holder for three integer price amounts, with no logic.
 */
package com.prirato.partner.printer.template;

import com.prirato.partner.KeepAttr;

public class ProductPriceModel implements KeepAttr {
    public int value;
    public int total;
    public int market;
}
