/*
 * A stand-in for the BluetoothKit library: answer to BluetoothClient.connect.
 */
package com.inuker.bluetooth.library.connect.response;

/**
 * Unlike the library, no BleGattProfile argument.
 */
public interface BleConnectResponse {

	/** code: Constants.REQUEST_SUCCESS or Constants.REQUEST_FAILED */
	void onResponse(int code);
}
