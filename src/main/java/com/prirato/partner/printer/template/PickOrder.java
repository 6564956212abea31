/*
 * Data holder for one pick order's list of products.
 */
package com.prirato.partner.printer.template;

import com.prirato.partner.KeepAttr;

import java.util.List;

public class PickOrder implements KeepAttr {
    public List<ProductModel> products;

}
