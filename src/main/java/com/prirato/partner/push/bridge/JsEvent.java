/*
 * Mutable holder pairing a JS event name with its WritableMap params, the same two values passed
 * to the device event emitter. The no-argument constructor leaves both null for the setters to
 * fill.
 */
package com.prirato.partner.push.bridge;

import com.facebook.react.bridge.WritableMap;

public class JsEvent {
    private String mEvent;
    private WritableMap mParams;
    
    public JsEvent () {

    }
    
    public JsEvent (String event,WritableMap params) {
        this.mEvent = event;
        this.mParams = params;
    }

    public String getEvent() {
        return mEvent;
    }

    public void setEvent(String event) {
        this.mEvent = event;
    }

    public WritableMap getParams() {
        return mParams;
    }

    public void setParams(WritableMap params) {
        this.mParams = params;
    }
    
}
