package com.symevan.ble;

import android.bluetooth.BluetoothDevice;

public interface BleListener {
	void onStartedDiscovery();

	void onFindReader(BluetoothDevice device, int rssi);

	void onFinishedDiscovery();

	/** Notified data of the reader, as hex. */
	void onReceiveData(String hex);
}
