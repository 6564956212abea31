/*
 * Forwards scan results posted on EventBus to JavaScript as "receiveDataScanResult" device events,
 * each carrying the scanned text under "value". The module subscribes to EventBus when the host
 * resumes and unsubscribes only when the host is destroyed, so scans still reach JavaScript while
 * the host is paused. The subscription is sticky, so a result posted while no subscriber is
 * registered is delivered once registration happens.
 */
package com.prirato.partner.scanner

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NormalScannerModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), LifecycleEventListener {
    init {
        // Registering lets the React host lifecycle drive EventBus registration through the
        // callbacks below.
        reactContext.addLifecycleEventListener(this)
        // The context is stored in the companion object, so the instance created last sets it for
        // every handler call.
        mReactContext = reactContext
    }

    override fun getName(): String {
        return "NormalUSBScanner"
    }

    override fun onHostResume() {
        // EventBus rejects registering the same subscriber twice, and resume can happen
        // repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onHostPause() {

    }

    override fun onHostDestroy() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread and also receives the latest sticky result at registration time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleScannerEvent(normalScannerResult: NormalScannerResult) {
        println(" ========= " + normalScannerResult.scanCode)
        val map: WritableMap = Arguments.createMap()
        map.putString("value", normalScannerResult.scanCode)
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("receiveDataScanResult", map)
        // Clearing the sticky copy keeps a later registration from emitting the same scan again.
        EventBus.getDefault().removeStickyEvent(normalScannerResult)
    }

    companion object {
        private lateinit var mReactContext: ReactApplicationContext
    }
}
