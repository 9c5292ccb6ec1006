/*
 * Gets a connect status code together with the device it concerns.
 */
package com.zalvelio.bbq.ble.outercallback;

import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;

/**
 * code: 0 已连接, -1 连接失败或连接断开
 */
public interface OnDeviceConnectListener {

	void onConnect(int code, BluetoothDeviceSearchResult result);
}
