/*
 * When services are discovered, passes the BLE connection's supported GATT services and the gatt
 * object to BleHandler.handleGattServices. The service list is read from the handler's BluetoothLe
 * object, not from the gatt argument.
 */
package com.symevan;

import android.bluetooth.BluetoothGatt;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass.OnServiceDiscoverListener;

public final class BleServiceDiscoverListener implements OnServiceDiscoverListener {

	private BleHandler bleHandler;

	public BleServiceDiscoverListener(BleHandler bleHandler) {
		this.bleHandler = bleHandler;
	}

	public final void onServiceDiscover(BluetoothGatt gatt) {
		BleHandler.handleGattServices(bleHandler, BleHandler.getBluetoothLe(bleHandler).getSupportedGattServices(), gatt);
	}
}
