/*
 * Keeps a connection to one of a list of device names. autoConnect stores the names and scans, and
 * a found device whose name is in the list is connected. A failed connection, reported either by
 * the global listener or by the per-connect callback, starts another scan. isConnecting stops
 * overlapping connects, and isAutoSearch decides whether a failure seen by the global listener
 * leads to a rescan. The singleton is created lazily; destory unregisters the listener and drops
 * the instance so the next getInstance builds a new one.
 */
package com.zalvelio.bbq.ble;

import android.os.Handler;

import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.bbq.ble.callback.OnBluetoothDeviceSearchListener;
import com.zalvelio.bbq.ble.outercallback.OnDeviceConnectListener;
import com.zalvelio.bbq.com.LogPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 自动连接
 *
 */
public class AutoSearcher {

	
	private static AutoSearcher mInstance;
	
	private boolean isConnecting = false;
	
	private boolean isAutoSearch = true;
	
	/**
	 * Names are matched exactly against the found device's getName().
	 */
	private List<String> deviceList = new ArrayList<String>();
	
	public static AutoSearcher getInstance(){
		if(mInstance == null){
			mInstance = new AutoSearcher();
		}
		return mInstance;
	}
	
	private AutoSearcher(){
		BLEManager.getInstance().registerGlobalListener(connListener);
	}
	
	private OnDeviceConnectListener connListener = new OnDeviceConnectListener() {
		
		@Override
		public void onConnect(int code, BluetoothDeviceSearchResult result) {
			// -1: connection failed
			if(code == -1){
				LogPrinter.i("connListener DEVICE_CONNECT_FAIL isAutoSearch:" + isAutoSearch);
				// isAutoSearch is cleared by stopAutoSearch, and also by BLEManager.disconnect,
				// which calls stopAutoSearch.
				if(isAutoSearch){
					searchDevice();
				}
			}
		}
	};
	
	protected void destory(){
		BLEManager.getInstance().removeGlobalListener(connListener);
		isAutoSearch = false;
		isConnecting = false;
		mInstance = null;
	}
	
	protected void stopAutoSearch(){
		isAutoSearch = false;
	}
	
 	protected void autoConnect(List<String> deviceList){
 		isAutoSearch = true;
 		this.deviceList.clear();
 		if(deviceList != null){
 			this.deviceList.addAll(deviceList);
 		}
 		searchDevice();
 	}
 	
 	/**
 	 * 断开未绑定的设备
 	 * 
 	 * @return false 已断开未绑定的设备
 	 */
 	protected boolean disconnectUnBoundDevice(){
 		BluetoothDeviceSearchResult result = BLEManager.getInstance().getBluetoothDeviceSearchResult();
		// With no current device result this counts as bound and returns true; an unbound one is
		// disconnected, which also turns off auto-search.
		if(result != null && !isFindDevice(result)){
			LogPrinter.i("disconnect....");
			BLEManager.getInstance().disconnect();
			return false;
		}
		return true;
 	}
 	
 	private boolean isFindDevice(BluetoothDeviceSearchResult result){
 		String deviceName = result.getName();
 		return deviceList.contains(deviceName);
 	}
 	
 	private void searchDevice(){
 		// A writable channel to a listed device ends the search here. A writable channel to an
 		// unlisted device is disconnected first, and scanning then continues.
 		if(BLEManager.getInstance().isChannelWriteEnable() && disconnectUnBoundDevice()){
			return;
		}
 		if(isConnecting){
 			return;
 		}
 		
 		BLEManager.getInstance().startSearch(new OnBluetoothDeviceSearchListener() {
			
			@Override
			public void onSearch(int code,
					BluetoothDeviceSearchResult result) {
				switch (code) {
				// device found
				case 1:
					if(!isConnecting && isFindDevice(result)){
						BLEManager.getInstance().stopSearch();
						connectDevice(result);
					}
				    break;
				// search ended, search again shortly
				case 2:
				// Codes 2 and 3 schedule a new search after 500 ms unless a connect is in
				// progress.
				case 3:
					if(!isConnecting){
						// new Handler() binds to the Looper of the thread that delivers the search
						// callback.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								searchDevice();
							}
						}, 500);
					}
				   break;
				default:
					break;
				}
			}
		});
 	}
 	
 	/**
 	 * Synchronized so that the check and the setting of isConnecting cannot interleave between two
 	 * found results.
 	 */
 	synchronized private void connectDevice(BluetoothDeviceSearchResult result){
 		if(isConnecting){
 			return;
 		}
 		isConnecting = true;
 		BLEManager.getInstance().connect(result,  new OnDeviceConnectListener() {
			
			@Override
			public void onConnect(int code, BluetoothDeviceSearchResult result) {
				isConnecting = false;
				if(code == -1){
					searchDevice();
				}
			}
		});
 	}
}
