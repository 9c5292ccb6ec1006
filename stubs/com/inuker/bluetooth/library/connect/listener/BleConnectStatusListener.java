/*
 * A stand-in for the BluetoothKit library: connection state of a device.
 */
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {

	/** status: Constants.STATUS_CONNECTED or Constants.STATUS_DISCONNECTED */
	void onConnectStatusChanged(String mac, int status);
}
