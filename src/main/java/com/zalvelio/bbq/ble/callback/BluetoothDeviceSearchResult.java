/*
 * Pairs a found device's name with its address; both are set once at construction and then only
 * read.
 */
package com.zalvelio.bbq.ble.callback;

/**
 * 搜索到的设备: 名称和地址
 */
public class BluetoothDeviceSearchResult {

	private String name;

	private String address;

	public BluetoothDeviceSearchResult(String name, String address){
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
