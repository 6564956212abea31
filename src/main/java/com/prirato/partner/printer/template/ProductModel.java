package com.prirato.partner.printer.template;

import com.prirato.partner.KeepAttr;

/**
 * Gson fills these fields by name, so renaming one breaks reading.
 */
public class ProductModel implements KeepAttr {
    public String id;
    /**
     * Count scaled by 100, as convertCount reads it.
     */
    public int num;
    public String title;
    public String barcode;
    public ProductPriceModel price;
}
