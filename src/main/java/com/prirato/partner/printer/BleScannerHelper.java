/*
 * Runs a classic Bluetooth device discovery and turns the system broadcasts it produces into
 * listener calls. scan registers the receiver once and then starts discovery. stop cancels a
 * discovery that is running. release stops and then unregisters. The receiver stays registered
 * across scans until release is called.
 */
package com.prirato.partner.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Searches for Bluetooth printers through the adapter's device discovery; the system's broadcasts
 * reach the listener.
 */
public class BleScannerHelper {
    private Context mContext;
    private BluetoothAdapter mAdapter;
    private OnBleScanResultListener mListener;
    private boolean mRegistered = false;

    /**
     * Each matching broadcast leads to exactly one listener call. A state change reaches the
     * listener only when the new state is STATE_OFF; every other state is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                mListener.onScanStart();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // The found device is read from the EXTRA_DEVICE parcelable of the ACTION_FOUND
                // intent.
                mListener.onDeviceFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mListener.onScanStop();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
                mListener.onBtClosed();
            }
        }
    };

    public BleScannerHelper(Context context, BluetoothAdapter adapter, OnBleScanResultListener listener) {
        mContext = context;
        mAdapter = adapter;
        mListener = listener;
    }

    public void scan() {
        // The flag keeps repeated scan calls from registering the same receiver twice.
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
            mRegistered = true;
        }
        // With Bluetooth off, discovery is not attempted and the listener hears onBtClosed
        // directly. The receiver stays registered.
        if (!mAdapter.isEnabled()) {
            mListener.onBtClosed();
            return;
        }
        mAdapter.startDiscovery();
    }

    public void stop() {
        if (mAdapter.isDiscovering()) {
            mAdapter.cancelDiscovery();
        }
    }

    public void release() {
        stop();
        // unregisterReceiver throws for a receiver that is not registered, so the flag guards the
        // call and a second release does nothing.
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }
}
