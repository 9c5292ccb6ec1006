/*
 * Gets one flag telling whether Bluetooth came out open.
 */
package com.zalvelio.bbq.ble.callback;

public interface OnBlueToothOpenResultListener {

	void onOpenResult(boolean isOpen);
}
