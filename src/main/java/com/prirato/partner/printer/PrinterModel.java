/*
 * Holds a shop name returned by toString, and a line-width field for subclasses.
 */
package com.prirato.partner.printer;

public class PrinterModel {
    protected int printerLineWidth;
    private String shopname;

    public PrinterModel(String shopname) {
        this.shopname = shopname;
    }

    @Override
    public String toString() {
        return shopname;
    }
}
