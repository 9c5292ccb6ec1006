/*
 * A stand-in for the BluetoothKit library: a device found by a search.
 */
package com.inuker.bluetooth.library.search;

public class SearchResult {

	private String name;

	private String address;

	/**
	 * Takes plain strings; the library's SearchResult wraps a BluetoothDevice.
	 */
	public SearchResult(String name, String address){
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
