/*
 * Data holder for a recipient, with string fields defaulting to empty text.
 */
package com.prirato.partner.printer.template;

import com.prirato.partner.KeepAttr;

public class RecvInfoModel implements KeepAttr {
    public String id = "";
    public String alias = "";
    public String phone = "";
    public String name = "";
    /**
     * Unlike the strings, this starts null, so check it before reading its fields.
     */
    public AddressBean address;

    public static class AddressBean {
        public String detail = "";
        public String city = "";
        public String area = "";
    }
}
