/*
 * Reacts to a lost GATT connection. handleDisconnect updates the handler first, and only then are
 * the manual-disconnect flag and the connection state read to decide whether to call reConnect.
 */
package com.symevan;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass.OnDisconnectListener;

public final class BleDisconnectListener implements OnDisconnectListener {

	private BleHandler bleHandler;

	public BleDisconnectListener(BleHandler bleHandler) {
		this.bleHandler = bleHandler;
	}

	public final void onDisconnect(BluetoothGatt gatt) {
		Log.e("BLE_data", "设备连接");
		// This must come before the flag checks, so that the reconnect test sees the state
		// handleDisconnect leaves behind.
		BleHandler.handleDisconnect(bleHandler);
		Log.d(BleHandler.getTag(), BleHandler.isManualDisconnect(bleHandler) + "," + bleHandler.isConnected());
		// Reconnect only when the link was lost without being closed on purpose
		if (!BleHandler.isManualDisconnect(bleHandler) && !bleHandler.isConnected())
			bleHandler.reConnect();
	}

}
