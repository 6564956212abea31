package com.prirato.partner.printer.template;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class OrderListModelGenerator {

    /**
     * Reads a print job from JSON; JSON that Gson cannot read gives null.
     */
    public static OrderListModel getOrderListMode(String json) {
        try {
            // Gson gives null for null or empty json as well, so callers must check the result.
            return new Gson().fromJson(json, OrderListModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
