/*
 * Looks up the Bluetooth adapter through the system BluetoothManager service, asking again on
 * every getAdapter call.
 */
package com.prirato.partner.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Gives the device's Bluetooth adapter, or null where the device has none.
 */
public class BleAdapterHelper {
    private Context mContext;

    private BleAdapterHelper(Context context) {
        // Keeping the application context means a short-lived Activity passed in is not retained.
        mContext = context.getApplicationContext();
    }

    public static BleAdapterHelper getDefault(Context context) {
        return new BleAdapterHelper(context);
    }

    public BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // A null manager means there is no Bluetooth service, so callers must check the result for
        // null.
        return manager == null ? null : manager.getAdapter();
    }
}
