/*
 * Holds one process-wide printer connection as an RFCOMM socket. connect opens the socket on a new
 * thread and, under the instance lock, swaps it in together with its device and listener.
 * disconnect takes those out under the same lock and closes the socket outside it. isConnected,
 * getConnectedDeviceAddress and getOutputStream also take the lock, so they see a socket and
 * device that were set together.
 */
package com.prirato.partner.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.prirato.partner.YHLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The app's one printer connection: a serial-port (RFCOMM) socket whose stream takes the print
 * data.
 */
public class BluetoothLeManager {
    /**
     * Service record UUID for the socket. AppTest.readPrinter builds its socket with this same
     * value, and the two must stay equal for tests to see printed bytes.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BluetoothLeManager sInstance;

    private Context mContext;
    private BluetoothSocket mSocket;
    private BluetoothDevice mDevice;
    private OnBleConnectStateListener mListener;

    private BluetoothLeManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first callers share one instance. The context given on the
     * first call is the one kept.
     */
    public static synchronized BluetoothLeManager getDefault(Context context) {
        if (sInstance == null) {
            sInstance = new BluetoothLeManager(context);
        }
        return sInstance;
    }

    /**
     * Opens the socket off the main thread, then reports the new state to the listener.
     */
    public void connect(final String mac, final OnBleConnectStateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the catch can close a socket that was created but
                // failed to connect.
                BluetoothSocket socket = null;
                try {
                    BluetoothAdapter adapter = BleAdapterHelper.getDefault(mContext).getAdapter();
                    BluetoothDevice device = adapter.getRemoteDevice(mac);
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    // The three fields change together under the lock, so disconnect and the
                    // readers never see a socket paired with another device.
                    synchronized (BluetoothLeManager.this) {
                        mSocket = socket;
                        mDevice = device;
                        mListener = listener;
                    }
                    // Listener callbacks run on this worker thread, not the main thread, on
                    // success and on failure alike.
                    listener.onDeviceConnect(mac, device);
                } catch (Exception e) {
                    YHLog.e("connect " + mac + " failed", e);
                    close(socket);
                    listener.onDeviceDisconnect(mac);
                }
            }
        }).start();
    }

    public void disconnect() {
        BluetoothSocket socket;
        BluetoothDevice device;
        OnBleConnectStateListener listener;
        // The fields are cleared under the lock before closing, so a second disconnect finds no
        // socket and returns without notifying again.
        synchronized (this) {
            socket = mSocket;
            device = mDevice;
            listener = mListener;
            mSocket = null;
            mDevice = null;
        }
        if (socket == null) {
            return;
        }
        close(socket);
        if (listener != null) {
            listener.onDeviceDisconnect(device.getAddress());
        }
    }

    public synchronized boolean isConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    public synchronized String getConnectedDeviceAddress() {
        // mDevice is set together with mSocket, so it is non-null whenever isConnected is true.
        return isConnected() ? mDevice.getAddress() : null;
    }

    public synchronized OutputStream getOutputStream() {
        try {
            // Returns null when nothing is connected or when the socket cannot give its stream, so
            // callers must check.
            return isConnected() ? mSocket.getOutputStream() : null;
        } catch (IOException e) {
            YHLog.e("no printer stream", e);
            return null;
        }
    }

    private static void close(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            YHLog.e("close failed", e);
        }
    }
}
