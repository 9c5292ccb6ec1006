package com.zalvelio.bbq.ble;

import com.inuker.bluetooth.ClientManager;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.bbq.ble.outercallback.OnDeviceConnectListener;
import com.zalvelio.bbq.com.LogPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Connects one device and turns on notifications of its notify characteristic; a device counts
 * as connected (code 0) only after that. The client calls back on the main looper, so the
 * listeners are called there too.
 */
public class BluetoothleConnector {

	/** 温度计的服务 */
	private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/** 通知 (设备 -> 手机) */
	private static final UUID READ_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	/** 写 (手机 -> 设备) */
	private static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

	/**
	 * The device of the latest connect; null after disConnect or destory. Connect answers are
	 * checked against it.
	 */
	private BluetoothDeviceSearchResult mResult;

	private OnDeviceConnectListener mListener;

	private List<OnDeviceConnectListener> mGlobalListeners = new ArrayList<OnDeviceConnectListener>();

	private boolean isConnected = false;

	private boolean isNotifyEnable = false;

	public void connect(BluetoothDeviceSearchResult result, OnDeviceConnectListener listener){
		mResult = result;
		// A new connect replaces the device and listener. A late answer for the earlier address is
		// then dropped and that link disconnected.
		mListener = listener;
		final String mac = result.getAddress();
		// Registered on every connect, for this address.
		ClientManager.getClient().registerConnectStatusListener(mac, mStatusListener);
		ClientManager.getClient().connect(mac, new BleConnectResponse() {

			@Override
			public void onResponse(int code) {
				// disConnect was called while connecting: the link is dropped and nobody is answered
				if(mResult == null || !mac.equals(mResult.getAddress())){
					ClientManager.getClient().disconnect(mac);
					return;
				}
				if(code != Constants.REQUEST_SUCCESS){
					onResult(-1);
					return;
				}
				// Set before notify, so the notify answer and the drop listener act on this link.
				// Code 0 waits for notify.
				isConnected = true;
				ClientManager.getClient().notify(mac, SERVICE_UUID, READ_UUID, mNotifyResponse);
			}
		});
	}

	private BleNotifyResponse mNotifyResponse = new BleNotifyResponse() {

		@Override
		public void onResponse(int code) {
			// An answer arriving after the link was dropped is ignored.
			if(!isConnected){
				return;
			}
			if(code == Constants.REQUEST_SUCCESS){
				isNotifyEnable = true;
				onResult(0);
			}else{
				// refused: the link is dropped and this connect answers -1
				ClientManager.getClient().disconnect(mResult.getAddress());
				isConnected = false;
				onResult(-1);
			}
		}

		@Override
		public void onNotify(UUID service, UUID character, byte[] value) {
			// All notified bytes go to BLEManager, whatever the characteristic.
			BLEManager.getInstance().resolveReadData(value);
		}
	};

	// 设备断开; lost before the notify answer, this connect answers -1 too
	private BleConnectStatusListener mStatusListener = new BleConnectStatusListener() {

		@Override
		public void onConnectStatusChanged(String mac, int status) {
			// Only after the connect succeeded; a failed connect is answered by the connect
			// response instead.
			if(status == Constants.STATUS_DISCONNECTED && isConnected){
				LogPrinter.i("connection lost: " + mac);
				isConnected = false;
				isNotifyEnable = false;
				onResult(-1);
			}
		}
	};

	/**
	 * Answers the listener of this connect, then the global ones.
	 */
	private void onResult(int code){
		// Null after removeConnectListener; the global listeners still hear the code.
		if(mListener != null){
			mListener.onConnect(code, mResult);
		}
		callGlobalListeners(code);
	}

	private void callGlobalListeners(int code){
		// Iterates a copy, so a listener may remove itself while being called.
		for (OnDeviceConnectListener l : new ArrayList<OnDeviceConnectListener>(mGlobalListeners)) {
			l.onConnect(code, mResult);
		}
	}

	public void removeConnectListener(){
		mListener = null;
	}

	/**
	 * A connected device is dropped and the global listeners hear -1.
	 */
	public void disConnect(){
		if(mResult == null){
			return;
		}
		ClientManager.getClient().disconnect(mResult.getAddress());
		// Only the global listeners hear -1, and only if a link existed; the connect listener is
		// not told.
		if(isConnected){
			isConnected = false;
			isNotifyEnable = false;
			callGlobalListeners(-1);
		}
		// With mResult null, a pending connect answer disconnects its link without telling anyone.
		mResult = null;
	}

	/**
	 * Clears everything without telling any listener.
	 */
	public void destory(){
		mGlobalListeners.clear();
		mListener = null;
		if(mResult != null){
			ClientManager.getClient().disconnect(mResult.getAddress());
		}
		isConnected = false;
		isNotifyEnable = false;
		mResult = null;
	}

	public boolean isConnected(){
		return isConnected;
	}

	/**
	 * 已连接且已打开通知
	 */
	public boolean isChannelWriteEnable(){
		// Writes need both flags: a link that is up but has no notify yet is not writable.
		return isConnected && isNotifyEnable;
	}

	public BluetoothDeviceSearchResult getBluetoothDeviceSearchResult(){
		return mResult;
	}

	public String getMac(){
		return mResult == null ? null : mResult.getAddress();
	}

	public UUID getUUID(){
		return SERVICE_UUID;
	}

	public UUID getmReadUuid(){
		return READ_UUID;
	}

	public UUID getmWriteUuid(){
		return WRITE_UUID;
	}

	public void registerGlobalListener(OnDeviceConnectListener listener){
		// Null and duplicates are ignored.
		if(listener != null && !mGlobalListeners.contains(listener)){
			mGlobalListeners.add(listener);
		}
	}

	public void removeGlobalListener(OnDeviceConnectListener listener){
		mGlobalListeners.remove(listener);
	}
}
