/*
 * Receives GATT characteristic callbacks for a BLE handler. Reads are only logged. Notified values
 * are converted to hex and passed to BleHandler.handleData, and are also logged when the handler
 * is in debug mode.
 */
package com.symevan;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass.OnDataAvailableListener;
import com.symevan.ble.Utils;
import com.symevan.utils.StringUtils;

public final class BleDataListener implements OnDataAvailableListener {

	private BleHandler bleHandler;

	public BleDataListener(BleHandler bleHandler) {
		this.bleHandler = bleHandler;
	}

	public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// The read value is logged only when the read succeeded.
			Log.e("BLE_data", "read" + Utils.bytesToHexString(characteristic.getValue()));
		}
		if (Utils.bytesToHexString(characteristic.getValue()) == null) {

		}
	}

	/**
	 * BluetoothGattCallbackImpl calls this from onCharacteristicChanged, so despite its name it
	 * carries the device's notifications into BleHandler.
	 */
	public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (bleHandler.isDebug()) {
			Log.e(BleHandler.getTag(), "Notify:" + StringUtils.convertBytesToHex(characteristic.getValue()));
		}
		BleHandler.handleData(bleHandler, StringUtils.convertBytesToHex(characteristic.getValue()));
	}
}
