/*
 * A stand-in for the BluetoothKit library (com.inuker.bluetooth), which no registry serves: only
 * what the app calls. The one client talks to StandInThermometer instead of a radio.
 */
package com.inuker.bluetooth;

import com.inuker.bluetooth.library.BluetoothClient;

public class ClientManager {

	private static BluetoothClient mClient;

	public static synchronized BluetoothClient getClient(){
		if(mClient == null){
			mClient = new BluetoothClient();
		}
		return mClient;
	}
}
