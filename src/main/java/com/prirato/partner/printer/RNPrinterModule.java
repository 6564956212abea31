/*
 * Exposes a React Native module named AndroidPrinter that lets JS discover, connect to and print
 * on BLE printers. The constructor creates a PrinterQueue and, if a Bluetooth adapter exists, a
 * BleScannerHelper wired to a listener that turns scan callbacks into JS events. Without an
 * adapter the scanner stays null, and the scan-related calls do nothing. Connection changes arrive
 * through the shared BluetoothLeManager instance, whose callbacks emit EvtDeviceConnectState.
 * connect, disconnect and print each stop any running scan first. print parses a JSON template and
 * hands it to TemplatePrinter, while addToPrintQueue converts JSON into an order and adds it to
 * the queue.
 */
package com.prirato.partner.printer;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prirato.partner.YHLog;
import com.prirato.partner.printer.template.OrderListModel;
import com.prirato.partner.printer.template.OrderListModelGenerator;
import com.prirato.partner.printer.template.TemplateModel;
import com.prirato.partner.printer.template.TemplatePrinter;

public class RNPrinterModule extends ReactContextBaseJavaModule {
    /**
     * Stays null when the device has no Bluetooth adapter, which is why every use of it is guarded
     * by a null check.
     */
    private BleScannerHelper mBleScanner;
    private ReactApplicationContext mContext;
    /**
     * Translates scan callbacks one-to-one into the EvtDeviceFound, EvtScanStart, EvtScanStop and
     * EvtBtClose events.
     */
    private OnBleScanResultListener mOnBleScanResultListener = new OnBleScanResultListener() {
        @Override
        public void onDeviceFound(BluetoothDevice device) {
            if (device == null) {
                return;
            }
            // Devices without a name are skipped, so unnamed advertisers never reach the JS device
            // list.
            if (device != null && device.getName() != null) {
                WritableMap map = Arguments.createMap();

                String mac = device.getAddress();
                String name = device.getName();
                // append the last five characters of the MAC to tell devices apart
                if (mac != null && mac.length() > 5) {
                    // For example, a device named "Printer" with MAC "AA:BB:CC:DD:EE:FF" is shown
                    // as "Printer (EE:FF)". A MAC of five characters or fewer leaves the name
                    // unchanged.
                    name += " (" + mac.substring(mac.length() - 5) + ")";
                }
                map.putString("name", name);
                map.putString("mac", device.getAddress());
                String currentConnectDevice = BluetoothLeManager.getDefault(mContext).getConnectedDeviceAddress();
                // Compares the address case-insensitively with the manager's connected address so
                // JS can mark the current printer in the list. A null device address counts as not
                // connected.
                boolean isConnect = device.getAddress() == null ? false : device.getAddress().equalsIgnoreCase(currentConnectDevice);
                map.putBoolean("connect", isConnect);

                sendJsEvent(mContext, "EvtDeviceFound", map);
            }
        }
        @Override
        public void onScanStart() {
            sendJsEvent(mContext, "EvtScanStart", null);
        }
        @Override
        public void onScanStop() {
            sendJsEvent(mContext, "EvtScanStop", null);
        }
        @Override
        public void onBtClosed() {
            sendJsEvent(mContext, "EvtBtClose", null);
        }
    };
    private OnBleConnectStateListener mOnBleConnectStateListener = new OnBleConnectStateListener() {
        @Override
        public void onDeviceConnect(String mac, BluetoothDevice device) {
            YHLog.e(">>>>>>>>> onDeviceConnect : " + mac);

            WritableMap map = Arguments.createMap();
            map.putString("mac", mac);
            map.putString("name", device.getName());
            map.putBoolean("connect", true);
            // The connection field mirrors connect as 1 or 0 for JS code that expects a number.
            map.putInt("connection", 1);
            sendJsEvent(mContext, "EvtDeviceConnectState", map);
        }
        @Override
        public void onDeviceDisconnect(String mac) {
            YHLog.e(">>>>>>>>> onDeviceDisconnect : " + mac);

            WritableMap map = Arguments.createMap();
            map.putString("mac", mac);
            map.putBoolean("connect", false);
            map.putInt("connection", 0);
            sendJsEvent(mContext, "EvtDeviceConnectState", map);
        }
    };
    private PrinterQueue mPrinterQueue;

    public RNPrinterModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // The queue is created before init, so it exists even when BLE is unsupported and init
        // returns early.
        mPrinterQueue = new PrinterQueue(reactContext);
        this.init();
    }

    @Override
    public String getName() {
        // JS reaches these methods as NativeModules.AndroidPrinter.
        return "AndroidPrinter";
    }

    private void sendJsEvent(ReactContext reactContext, String eventName, @Nullable WritableMap eventData) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, eventData);
    }

    @ReactMethod
    public void startScan() {
        if (mBleScanner != null) {
            mBleScanner.scan();
        }
    }

    @ReactMethod
    public void startStop() {
        if (mBleScanner != null) {
            mBleScanner.stop();
        }
    }

    @ReactMethod
    public void connect(String mac) {
        if (mBleScanner != null) {
            mBleScanner.stop();
        }

        // The same listener is passed on every call, and connection changes come back to JS as
        // EvtDeviceConnectState events.
        BluetoothLeManager.getDefault(mContext).connect(mac, mOnBleConnectStateListener);
    }

    @ReactMethod
    public void disconnect() {
        if (mBleScanner != null) {
            mBleScanner.stop();
        }

        BluetoothLeManager.getDefault(mContext).disconnect();
    }

    /**
     * second is forwarded unchanged to TemplatePrinter.print. The promise resolves with
     * PRINT_STATUS 1 once printing returns, and malformed JSON rejects it with Gson's message.
     */
    @ReactMethod
    public void print(String orderObject, int second, Promise promise) {
        if (mBleScanner != null) {
            mBleScanner.stop();
        }

        YHLog.e("-------json--------" + orderObject);
        try {
            TemplateModel template = new Gson().fromJson(orderObject, TemplateModel.class);
            YHLog.e("-------json--------" + orderObject);
            TemplatePrinter printer = new TemplatePrinter(mContext, template);
            // The template is parsed and the printer built before this check, so bad JSON is
            // rejected even with no printer connected. When disconnected, JS receives a
            // disconnected state event carrying whatever address the manager reports, and nothing
            // is printed.
            if (!BluetoothLeManager.getDefault(mContext).isConnected()) {
                WritableMap map = Arguments.createMap();
                map.putString("mac", BluetoothLeManager.getDefault(mContext).getConnectedDeviceAddress());
                map.putBoolean("connect", false);
                map.putInt("connection", 0);
                sendJsEvent(mContext, "EvtDeviceConnectState", map);
                return;
            }
            printer.print(second);
            WritableMap map = Arguments.createMap();
            map.putInt("PRINT_STATUS", 1);
            promise.resolve(map);
        } catch (JsonSyntaxException e) {
            promise.reject(e.getMessage());
        }
    }

    @ReactMethod
    public void release() {
        if (mBleScanner != null) {
            mBleScanner.release();
        }
    }

    @ReactMethod
    public void addToPrintQueue(String printJSON) {
        System.out.println("printJSON " + printJSON);
        // Conversion and queuing are handled by the generator and the queue, and nothing is
        // returned to JS.
        OrderListModel order = OrderListModelGenerator.getOrderListMode(printJSON);
        mPrinterQueue.addToPrintingQueue(order);
    }

    /**
     * The annotation marks init as targeting API level 18, the level where Android's BLE APIs
     * appear.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void init() {
        BluetoothAdapter adapter = BleAdapterHelper.getDefault(mContext).getAdapter();
        if (adapter == null) {
            // The toast has to be shown on the UI thread, so both it and the EvtBtErr event are
            // posted there. The method returns before scheduled work runs, which leaves
            // mBleScanner null.
            mContext.runOnUiQueueThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Do Not Support BLE!!!", Toast.LENGTH_SHORT).show();
                    sendJsEvent(mContext, "EvtBtErr", null);
                }
            });
            return;
        }
        mBleScanner = new BleScannerHelper(mContext, adapter, mOnBleScanResultListener);
    }

}
