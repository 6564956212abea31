package com.prirato.partner.printer;

import android.bluetooth.BluetoothDevice;

/**
 * Connection state of the printer.
 */
public interface OnBleConnectStateListener {
    /**
     * Called on BluetoothLeManager's worker thread once the socket is open.
     */
    void onDeviceConnect(String mac, BluetoothDevice device);

    void onDeviceDisconnect(String mac);
}
