/*
 * Relays Android GATT callbacks for one BluetoothLeClass to the listeners it holds, reading each
 * listener through BluetoothLeClass's static getters when the event arrives. A connect event
 * notifies the connect listener and then starts service discovery. A successful discovery notifies
 * the discover listener, and descriptor writes are reported back to the owner. Events with no
 * listener set are dropped, and the RSSI, reliable-write and other remaining callbacks only run
 * the base class behaviour.
 */
package com.symevan;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.symevan.ble.BluetoothLeClass;

public final class BluetoothGattCallbackImpl extends BluetoothGattCallback {

    /**
     * Owner whose listeners and GATT handle the callbacks read; it is set once in the constructor.
     */
    private BluetoothLeClass bluetoothLeClass;

    public BluetoothGattCallbackImpl(BluetoothLeClass bluetoothLeClass) {
        this.bluetoothLeClass = bluetoothLeClass;
    }

    /**
     * Change notifications from the remote device are handed to the data listener through its
     * onCharacteristicWrite method.
     */
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (BluetoothLeClass.getOnDataAvailableListener(bluetoothLeClass) != null) {
            BluetoothLeClass.getOnDataAvailableListener(bluetoothLeClass).onCharacteristicWrite(gatt, characteristic);
        }
    }

    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (BluetoothLeClass.getOnDataAvailableListener(bluetoothLeClass) != null) {
            BluetoothLeClass.getOnDataAvailableListener(bluetoothLeClass).onCharacteristicRead(gatt, characteristic, status);
        }
    }

    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (BluetoothLeClass.getOnConnectListener(bluetoothLeClass) != null) {
                BluetoothLeClass.getOnConnectListener(bluetoothLeClass).onConnect(gatt);
            }

            Log.i(BluetoothLeClass.getTag(), "Connected to GATT server.");
            // discoverServices is called inside the log message, so deleting or guarding this log
            // line would also stop service discovery; it uses the owner's stored GATT handle
            // rather than the gatt argument.
            Log.i(BluetoothLeClass.getTag(), "Attempting to start service discovery:" + BluetoothLeClass.getGatt(bluetoothLeClass).discoverServices());
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (BluetoothLeClass.getOnDisconnectListener(bluetoothLeClass) != null) {
                BluetoothLeClass.getOnDisconnectListener(bluetoothLeClass).onDisconnect(gatt);
            }

            Log.i(BluetoothLeClass.getTag(), "Disconnected from GATT server.");
        }
    }

    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // The owner is told after every descriptor write, whatever the status value, so it also
        // sees failed writes.
        bluetoothLeClass.onDescriptorWrite();
    }

    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
    }

    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Only a successful discovery reaches the listener; any other status is just logged, so a
        // caller waiting on the listener gets no callback for a failed discovery.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (BluetoothLeClass.getOnServiceDiscoverListener(bluetoothLeClass) != null) {
                BluetoothLeClass.getOnServiceDiscoverListener(bluetoothLeClass).onServiceDiscover(gatt);
            }
        } else {
            Log.w(BluetoothLeClass.getTag(), "onServicesDiscovered received: " + status);
        }
    }
}
