/*
 * A stand-in for the BluetoothKit library: answer to BluetoothClient.notify, and the data the
 * device sends on that characteristic.
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {

	/** code: Constants.REQUEST_SUCCESS or Constants.REQUEST_FAILED */
	void onResponse(int code);

	void onNotify(UUID service, UUID character, byte[] value);
}
