/*
 * A stand-in for the BluetoothKit library's client. There is no radio: every call goes to the
 * stand-in thermometer (StandInThermometer). Calls may come from any thread; all callbacks come
 * on the main looper.
 */
package com.inuker.bluetooth.library;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.UUID;

public class BluetoothClient {

	/**
	 * Calls onSearchStarted, onDeviceFounded for each device in range, then onSearchStopped after
	 * duration ms. A new search replaces a running one.
	 */
	public void search(int duration, SearchResponse response){
		// This stub takes a duration in ms, unlike BluetoothKit, whose search takes a
		// SearchRequest.
		StandInThermometer.search(duration, response);
	}

	/** Ends the running search without any more callbacks. */
	public void stopSearch(){
		StandInThermometer.stopSearch();
	}

	public void connect(String mac, BleConnectResponse response){
		StandInThermometer.connect(mac, response);
	}

	public void disconnect(String mac){
		StandInThermometer.disconnect(mac);
	}

	/** The listener hears STATUS_CONNECTED and STATUS_DISCONNECTED of the device at mac. */
	public void registerConnectStatusListener(String mac, BleConnectStatusListener listener){
		StandInThermometer.registerConnectStatusListener(mac, listener);
	}

	/** Notifications of the characteristic go to response.onNotify; one response per device. */
	public void notify(String mac, UUID service, UUID character, BleNotifyResponse response){
		StandInThermometer.notify(mac, service, character, response);
	}

	public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response){
		StandInThermometer.write(mac, service, character, value, response);
	}
}
