/*
 * Base for one device command. Subclasses supply the action prefix, the bytes to write and a
 * parser, and this class turns the parse result into a callback code. A null parse result is
 * reported as -1 with no item, and any other result as 0 with the item. The callback is posted to
 * BLEManager's handler, so it runs after onParserResultData has returned, not inside it.
 */
package com.zalvelio.bbq.ble.action;

import com.zalvelio.bbq.ble.BLEManager;
import com.zalvelio.bbq.ble.BluetoothDataParser;
import com.zalvelio.bbq.ble.callback.OnBleRequestCallback;

/**
 * 一条发给设备的指令. action() 是指令和设备回复开头的两个ASCII字符, 解析器按它把回复交给这条指令;
 * 结果在主线程 (BLEManager.getHandler()) 回调给调用者, 失败时 code 为 -1.
 */
public abstract class IDataAction<T> {

	private OnBleRequestCallback<T> mCallback;

	/**
	 * This is null until setBluetoothDataParser is called, and subclasses read it directly.
	 */
	protected BluetoothDataParser mDataParser;

	public IDataAction(OnBleRequestCallback<T> callback){
		mCallback = callback;
	}

	public abstract String action();

	/** 要写入设备的数据 */
	public abstract byte[] onBodyData();

	/** 解析设备的回复, 无法解析时返回 null */
	protected abstract T parse(byte[] data);

	public void onParserResultData(byte[] data){
		T result = parse(data);
		callback(result == null ? -1 : 0, result);
	}

	/** 写入前调用 */
	public void readyWrite(){
	}

	public void callbackResultFail(){
		callback(-1, null);
	}

	/** true: 一直接收设备推送的数据, 不从队列中移除 */
	public boolean isRevice(){
		return false;
	}

	public void setBluetoothDataParser(BluetoothDataParser parser){
		mDataParser = parser;
	}

	private void callback(final int code, final T item){
		// With no callback the action is fire-and-forget, and results and failures are dropped.
		if(mCallback == null){
			return;
		}
		// code and item are final so that the posted Runnable can capture them.
		BLEManager.getHandler().post(new Runnable() {

			@Override
			public void run() {
				mCallback.onCallback(code, item);
			}
		});
	}
}
