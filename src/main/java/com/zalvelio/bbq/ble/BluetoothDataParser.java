/*
 * Queues outgoing commands and matches incoming notifications back to them. Each IDataAction is
 * stored in actionMap under its action() key, and actionList keeps the arrival order.
 * WriteMsgThread walks the list about every 3 s: it sends the first unsent action through
 * ClientManager after subscribing to notifications, resends unacknowledged ones, and drops
 * finished or failed ones. Notification data comes back through BLEManager.resolveReadData into
 * resolveReadData here, which marks the matching action successful and hands it the bytes. destory
 * ends the thread loop, and clearMsg empties the map.
 */
package com.zalvelio.bbq.ble;

import android.util.Log;

import com.zalvelio.bbq.ble.action.IDataAction;
import com.zalvelio.bbq.ble.util.BleUtils;
import com.zalvelio.bbq.com.LogPrinter;
import com.inuker.bluetooth.ClientManager;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothDataParser {
	
	/**
	 * Volatile so that destory's false is seen by the writer thread.
	 */
	private volatile boolean isThreadLoop = true;
	
	private WriteMsgThread mThread;
	private WatchMsg mCurrMsg;
	/** 发送消息队列 **/
	private Map<String,WatchMsg> actionMap = Collections.synchronizedMap(new HashMap<String,WatchMsg>());
	private List<String> actionList = Collections.synchronizedList(new ArrayList<String>());
	
	public BluetoothDataParser(){
		initMsgThread();
	}
	
	private void initMsgThread(){
		if(mThread == null || !isThreadLoop){
			isThreadLoop = true;
			mThread = new WriteMsgThread();
			mThread.start();
		}
	}
	
	protected <T>void writeDataToWatch(IDataAction<T> action){
		
		WatchMsg wMsg = new WatchMsg();
		wMsg.action = action;
		action.setBluetoothDataParser(this);
		synchronized (actionMap) {
			actionMap.put(action.action(),wMsg);
			actionList.add(action.action());
		}
		// Wakes the writer thread if it is waiting on an empty queue; regLowPower does not.
		wakeUp();
	}
	
	protected <T>void regLowPower(IDataAction<T> action){
		
		WatchMsg wMsg = new WatchMsg();
		wMsg.action = action;
		// Marked successful and timestamped so the thread never sends it. It stays queued while
		// isRevice() is true, only receiving data.
		wMsg.isSuccess = true;
		wMsg.writeTime = System.currentTimeMillis();
		action.setBluetoothDataParser(this);
		synchronized (actionMap) {
			actionMap.put(action.action(),wMsg);
			actionList.add(action.action());
		}
	}
	
    protected String getMac(){
    	return BLEManager.getInstance().getMac();
    }
    
    protected UUID getUUID(){
    	return BLEManager.getInstance().getUUID();
    }
	
    protected UUID getReadUuid(){
    	return BLEManager.getInstance().getReadUuid();
    }
	
    protected UUID getWriteUuid(){
    	return BLEManager.getInstance().getWriteUuid();
    }
	
	private void realWriteToWatch(WatchMsg wMsg){
		if(wMsg == null || wMsg.action == null){
			return;
		}
		// The notification subscription is renewed before every write so the reply can arrive.
		ClientManager.getClient().notify(getMac(), getUUID(), getReadUuid(), mBleNotifyResponse);
		readyToWriteCharacteristic();
		
		LogPrinter.i("onCharacteristicWrite : " + BleUtils.byteArrayToHexString(wMsg.action.onBodyData()));
		LogPrinter.i("onCharacteristicWrite : " + BleUtils.byteArrayToString(wMsg.action.onBodyData(),wMsg.action.onBodyData().length));
    	ClientManager.getClient().write(getMac(), getUUID(), getWriteUuid(), wMsg.action.onBodyData(), mBleWriteResponse);
	}
	
	private void setNotifyCation(){
		 BLEManager.getInstance().setBluetoothGattCharacteristicNotifyCation();
	}
	
    private void readyToWriteCharacteristic(){
    	if(mCurrMsg != null){
    		mCurrMsg.action.readyWrite();
    	}
    }
	
	public void resolveReadData(byte[] data){
		if(data == null || data.length == 0){
			return;
		}
		LogPrinter.i("onCharacteristicChanged : " + BleUtils.byteArrayToHexString(data));
		LogPrinter.i("onCharacteristicChanged : " + BleUtils.byteArrayToString(data,data.length));
		
		//根据action读取对应数据
		WatchMsg msg = actionMap.get(BleUtils.byteArrayToString(data,2));
		LogPrinter.e("actionMap :" + actionMap);
		if(msg != null){
			LogPrinter.e("msg isSuccess :" + msg.action.action());
			msg.isSuccess = true;
			msg.action.onParserResultData(data);
		}
	}
	
	private BleNotifyResponse mBleNotifyResponse = new BleNotifyResponse() {
		
		@Override
		public void onResponse(int code) {
			
		}
		
		@Override
		public void onNotify(UUID service, UUID character, byte[] value) {
			LogPrinter.i("onCharacteristicChanged*********************************");
			BLEManager.getInstance().resolveReadData(value);
		}
	};
	
	private BleWriteResponse mBleWriteResponse = new BleWriteResponse() {
		@Override
		public void onResponse(int code) {
			if(code == 0){
				Log.d("", "success");
			}else{
				Log.d("", "failed");
			}
		}
	};
	
	/**
	 * A writeTime of 0 means the message was never sent; retry counts resends after the first
	 * write.
	 */
	private class WatchMsg{
		IDataAction action;
		long writeTime = 0;
		boolean isSuccess = false;
		int retry = 0;
	}
	
	private class WriteMsgThread extends Thread {
		
		List<String> removeKey = new ArrayList<String>();
		
		@Override
		public void run() {
			while (isThreadLoop) {
				if(actionMap.size() > 0){
					LogPrinter.e("WriteMsgThread actionMap:" + actionMap);
					LogPrinter.e("WriteMsgThread actionList:" + actionList);
					LogPrinter.e("WriteMsgThread mCurrMsg:" + (mCurrMsg == null ? "null " : (mCurrMsg.action.action() + ",retry :" + mCurrMsg.retry + ",time :" + mCurrMsg.writeTime + ",isSuccess :" + mCurrMsg.isSuccess)));
					synchronized (actionMap) {
						removeKey.clear();
						// Only the action picked in this pass is written; a failed or cleared one is
						// not sent again.
						mCurrMsg = null;
						// Walks the keys in order. An unsent one is picked. An unacknowledged one
						// older than 1400 ms is resent while retry < 3, or else failed and
						// removed. An acknowledged one whose isRevice() is false is removed, and
						// one still receiving is passed over.
						for (int i = 0; i < actionList.size(); i++) {
							String key = actionList.get(i);
							WatchMsg wMsg = actionMap.get(key);
							long currentTime = System.currentTimeMillis();
							if(wMsg != null){
								if(wMsg.writeTime == 0){
									mCurrMsg = wMsg;
									wMsg.writeTime = currentTime;
									break;
								}
								//超时未成功则重试
								if((currentTime - wMsg.writeTime) > 1400 && !wMsg.isSuccess){
									if(wMsg.retry < 3){
									   wMsg.retry++;
									   wMsg.writeTime = currentTime;
									   mCurrMsg = wMsg;
									   break;
									}else{
										wMsg.action.callbackResultFail();
										removeKey.add(key);
									}
								}else if(!wMsg.isSuccess){
									// An unacknowledged message still inside 1400 ms blocks every
									// later key until it is answered or times out.
									break;
								}else if(wMsg.isSuccess && !wMsg.action.isRevice()){
									removeKey.add(key);
								}
							}
						}
						for (String key : removeKey) {
							actionMap.remove(key);
						}
						actionList.removeAll(removeKey);
					}
					
					// The write happens only while connected; writeTime and retry have already
					// advanced, so passes made while disconnected still use up retries.
					if(mCurrMsg != null && !mCurrMsg.isSuccess){
						System.out.println("mCurrMsg.isSuccess :" + mCurrMsg.isSuccess);
						if(!mCurrMsg.isSuccess){
							System.out.println("isConnected :" + BLEManager.getInstance().isConnected());
							if(BLEManager.getInstance().isConnected()){
								writeMsg();
							}
						} 
					}else{
						mCurrMsg = null;
					}
					
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					try {
						synchronized (syncObj) {
							// Sleeps while the queue is empty; wakeUp or destory notifies this
							// lock. Checked again under the lock, so a notify just before the wait
							// is not lost.
							if(actionMap.isEmpty() && isThreadLoop){
								syncObj.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
			}
		}
	}
	
	private Object syncObj = new Object();
	/**
	 * Wakes the single writer thread if it waits on an empty queue.
	 */
	private void wakeUp() {
		synchronized(syncObj) {
			syncObj.notify();
		}
	}
	
	private void writeMsg(){
		realWriteToWatch(mCurrMsg);
	}
	
	/**
	 * The loop ends at its next check; a thread in its 3 s sleep finishes that sleep first.
	 */
	public void destory(){
        if(mThread != null){
        	isThreadLoop = false;
        	synchronized (syncObj) {
        		syncObj.notify();
			}
        	mThread = null;
        }
	}
	
	public void clearMsg(){
		// actionList keeps its keys; the thread skips keys that no longer have a map entry.
		actionMap.clear();
	}
	
}
