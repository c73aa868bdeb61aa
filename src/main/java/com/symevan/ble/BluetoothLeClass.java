package com.symevan.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.symevan.BluetoothGattCallbackImpl;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/** GATT connection to one BLE device; events go to the listeners set on it. */
public final class BluetoothLeClass {
	private static final String TAG = "BluetoothLeClass";

	public interface OnConnectListener {
		void onConnect(BluetoothGatt gatt);
	}

	public interface OnDisconnectListener {
		void onDisconnect(BluetoothGatt gatt);
	}

	public interface OnServiceDiscoverListener {
		void onServiceDiscover(BluetoothGatt gatt);
	}

	public interface OnDataAvailableListener {
		void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

		void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	}

	private final Context context;
	private final BluetoothAdapter adapter;
	private BluetoothGatt gatt;
	private OnConnectListener onConnectListener;
	private OnDisconnectListener onDisconnectListener;
	private OnServiceDiscoverListener onServiceDiscoverListener;
	private OnDataAvailableListener onDataAvailableListener;
	private final Queue<BluetoothGattDescriptor> descriptorWrites = new LinkedList<BluetoothGattDescriptor>();

	public BluetoothLeClass(Context context, BluetoothAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	public boolean connect(String address) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		close();
		gatt = device.connectGatt(context, false, new BluetoothGattCallbackImpl(this));
		Log.d(TAG, "Trying to create a new connection to " + address);
		return gatt != null;
	}

	public void disconnect() {
		if (gatt != null)
			gatt.disconnect();
	}

	public synchronized void close() {
		if (gatt != null)
			gatt.close();
		gatt = null;
		descriptorWrites.clear();
	}

	/** Writes the descriptor once the ones queued before it have answered: the GATT takes one write at a time. */
	public synchronized void writeDescriptor(BluetoothGattDescriptor descriptor) {
		descriptorWrites.add(descriptor);
		if (descriptorWrites.size() == 1)
			gatt.writeDescriptor(descriptor);
	}

	/** The oldest queued descriptor write has answered: writes the next one. */
	public synchronized void onDescriptorWrite() {
		descriptorWrites.poll();
		if (!descriptorWrites.isEmpty())
			gatt.writeDescriptor(descriptorWrites.peek());
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		return gatt == null ? null : gatt.getServices();
	}

	public void setOnConnectListener(OnConnectListener l) {
		onConnectListener = l;
	}

	public void setOnDisconnectListener(OnDisconnectListener l) {
		onDisconnectListener = l;
	}

	public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
		onServiceDiscoverListener = l;
	}

	public void setOnDataAvailableListener(OnDataAvailableListener l) {
		onDataAvailableListener = l;
	}

	public static String getTag() {
		return TAG;
	}

	public static BluetoothGatt getGatt(BluetoothLeClass b) {
		return b.gatt;
	}

	public static OnConnectListener getOnConnectListener(BluetoothLeClass b) {
		return b.onConnectListener;
	}

	public static OnDisconnectListener getOnDisconnectListener(BluetoothLeClass b) {
		return b.onDisconnectListener;
	}

	public static OnServiceDiscoverListener getOnServiceDiscoverListener(BluetoothLeClass b) {
		return b.onServiceDiscoverListener;
	}

	public static OnDataAvailableListener getOnDataAvailableListener(BluetoothLeClass b) {
		return b.onDataAvailableListener;
	}
}
