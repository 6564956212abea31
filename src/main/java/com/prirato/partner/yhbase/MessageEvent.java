package com.prirato.partner.yhbase;

/**
 * EventBus message to the web page screen; params is JSON text.
 */
public class MessageEvent {
    public String messageType;
    public String params;
}
