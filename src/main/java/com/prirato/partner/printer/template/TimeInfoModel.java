/*
 * Holds an order's creation time in milliseconds, formatted for printing.
 */
package com.prirato.partner.printer.template;

import com.prirato.partner.KeepAttr;

public class TimeInfoModel implements KeepAttr {
    public long generate;       // 下单时间
}
