package com.zalvelio.bbq.ble.callback;

/**
 * code: 0 开始搜索, 1 搜索到设备, 2 搜索停止, 3 搜索结束且没有结果 (蓝牙未打开也是3)
 */
public interface OnBluetoothDeviceSearchListener {

	/**
	 * For code 1, result carries the found device's name and address.
	 */
	void onSearch(int code, BluetoothDeviceSearchResult result);
}
