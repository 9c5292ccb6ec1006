/*
 * Each search runs one library scan of SEARCH_TIME ms and forwards its callbacks to the registered
 * listeners first, then to the one-shot ones. isScaning and isOpening keep a second scan or a
 * second open request from starting while one is under way. A startSearch call during that time
 * only adds its listener. mSearchId tags each scan, so callbacks from a scan that has been stopped
 * or replaced are dropped.
 */
package com.zalvelio.bbq.ble;

import com.inuker.bluetooth.ClientManager;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.bbq.ble.callback.OnBlueToothOpenResultListener;
import com.zalvelio.bbq.ble.callback.OnBluetoothDeviceSearchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索设备. A listener given to startSearch hears one search (codes 0, 1, then 2 or 3); a
 * listener from regSearchListener hears every search. When Bluetooth is off it is switched on
 * first, and a refusal ends the search with 3.
 */
public class BluetoothLESearcher {

	/**
	 * The scan lasts 5000 ms, which is five seconds.
	 */
	private static final int SEARCH_TIME = 5000;

	private List<OnBluetoothDeviceSearchListener> mSearchListeners = new ArrayList<OnBluetoothDeviceSearchListener>();

	private List<OnBluetoothDeviceSearchListener> mRegListeners = new ArrayList<OnBluetoothDeviceSearchListener>();

	private boolean isScaning = false;

	private boolean isOpening = false;

	// 每次搜索加1, 旧搜索的回调不再分发
	private int mSearchId = 0;

	public void startSearch(OnBluetoothDeviceSearchListener l){
		// A duplicate listener is ignored, and a null listener is not stored but still starts a
		// search.
		if(l != null && !mSearchListeners.contains(l)){
			mSearchListeners.add(l);
		}
		// While a scan or an open request is pending, the caller only joins it.
		if(isScaning || isOpening){
			return;
		}
		if(!BLEManager.getInstance().isBluetoothAdapterEnable()){
			isOpening = true;
			BLEManager.getInstance().openBluetooth(mOpenListener);
			return;
		}
		search();
	}

	private OnBlueToothOpenResultListener mOpenListener = new OnBlueToothOpenResultListener() {

		@Override
		public void onOpenResult(boolean isOpen) {
			isOpening = false;
			if(isOpen){
				search();
			}else{
				// When the user refuses, every listener hears 3, including the one-shot listeners,
				// which are then dropped.
				finishSearch(3);
			}
		}
	};

	private void search(){
		isScaning = true;
		// The pre-increment gives this scan a new id, which its callbacks capture to compare with
		// later scans.
		final int id = ++mSearchId;
		ClientManager.getClient().search(SEARCH_TIME, new SearchResponse() {

			// This flag belongs to one scan. When the scan ends it reports 2 if at least one
			// device was found and 3 otherwise.
			private boolean isFound = false;

			@Override
			public void onSearchStarted() {
				dispatch(id, 0, null);
			}

			@Override
			public void onDeviceFounded(SearchResult device) {
				isFound = true;
				dispatch(id, 1, new BluetoothDeviceSearchResult(device.getName(), device.getAddress()));
			}

			@Override
			public void onSearchStopped() {
				// stopSearch has already finished the scan and cleared isScaning, so the library's
				// stop callback does not send a second final code.
				if(id == mSearchId && isScaning){
					finishSearch(isFound ? 2 : 3);
				}
			}
		});
	}

	private List<OnBluetoothDeviceSearchListener> allListeners(){
		// A fresh copy is made for each dispatch, so listeners can register or remove during a
		// callback without breaking the loop.
		List<OnBluetoothDeviceSearchListener> all = new ArrayList<OnBluetoothDeviceSearchListener>(mRegListeners);
		all.addAll(mSearchListeners);
		return all;
	}

	private void dispatch(int id, int code, BluetoothDeviceSearchResult result){
		for (OnBluetoothDeviceSearchListener l : allListeners()) {
			// a listener may have stopped this search
			if(id != mSearchId || !isScaning){
				return;
			}
			l.onSearch(code, result);
		}
	}

	/**
	 * Ends the search: the listeners of startSearch are dropped, then everybody hears code.
	 */
	private void finishSearch(int code){
		isScaning = false;
		List<OnBluetoothDeviceSearchListener> all = allListeners();
		// The one-shot list is cleared before anyone is notified. A listener that calls
		// startSearch from its handler is therefore kept for the new search.
		mSearchListeners.clear();
		for (OnBluetoothDeviceSearchListener l : all) {
			l.onSearch(code, null);
		}
	}

	public void regSearchListener(OnBluetoothDeviceSearchListener l){
		if(l != null && !mRegListeners.contains(l)){
			mRegListeners.add(l);
		}
	}

	public void removeSearchListener(OnBluetoothDeviceSearchListener l){
		mRegListeners.remove(l);
		mSearchListeners.remove(l);
	}

	public void stopSearch(){
		if(!isScaning){
			return;
		}
		ClientManager.getClient().stopSearch();
		// A manual stop reports 2 even when no device was found.
		finishSearch(2);
	}

	public boolean isScaning(){
		return isScaning;
	}

	/**
	 * This clears both listener lists without notifying anyone.
	 */
	public void destory(){
		if(isScaning){
			ClientManager.getClient().stopSearch();
		}
		isScaning = false;
		isOpening = false;
		mSearchListeners.clear();
		mRegListeners.clear();
	}
}
