/*
 * The expected time of an order as Gson reads it: a date and its from–to time slots.
 */
package com.prirato.partner.printer.template;

import com.prirato.partner.KeepAttr;

import java.util.List;

public class ExpecttimeModel implements KeepAttr {
    public long date;
    public List<TimeslotsBean> timeslots;

    public static class TimeslotsBean {
        public String from;
        public String to;
    }
}
