package com.zalvelio.bbq.ble.callback;

/**
 * code: 0 成功, -1 失败 (item 为 null)
 */
public interface OnBleRequestCallback<T> {

	/**
	 * Check code before using item, because on failure item is null.
	 */
	void onCallback(int code, T item);
}
