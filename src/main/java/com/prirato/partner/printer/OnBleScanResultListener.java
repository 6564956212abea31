package com.prirato.partner.printer;

import android.bluetooth.BluetoothDevice;

/**
 * What a printer search reports: its start and end, each device found, and Bluetooth switched off.
 */
public interface OnBleScanResultListener {
    /**
     * Called from BleScannerHelper's receiver, once for each ACTION_FOUND broadcast.
     */
    void onDeviceFound(BluetoothDevice device);

    void onScanStart();

    void onScanStop();

    void onBtClosed();
}
