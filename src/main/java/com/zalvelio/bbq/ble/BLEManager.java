/*
 * A process-wide facade over the connector, searcher, Bluetooth opener and data parser, which most
 * other classes reach through getInstance. initApplication must run first, because getApplication,
 * getHandler and the posting of connect results depend on it. connect wraps the caller's listener
 * so that results arrive on the main looper. destory tears down the auto-searcher, parser,
 * connector, searcher and thread pool, then clears the singleton so the next getInstance builds
 * fresh parts.
 */
package com.zalvelio.bbq.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.text.TextUtils;

import com.zalvelio.bbq.ble.action.IDataAction;
import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.bbq.ble.callback.OnBlueToothOpenResultListener;
import com.zalvelio.bbq.ble.callback.OnBluetoothDeviceSearchListener;
import com.zalvelio.bbq.ble.outercallback.OnDeviceConnectListener;
import com.zalvelio.bbq.ble.util.BleUtils;
import com.zalvelio.bbq.com.LogPrinter;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BLEManager {
	
	private static BLEManager mInstance;
	
	private static Application mApplication;
	
	/**
	 * Bound to the application's main looper; null until initApplication runs.
	 */
	private static Handler mHandler;
	
	private BluetoothleConnector mConnector;

	private BluetoothLESearcher mSearcher;
	
	private BlueToothOpener mOpener;
	
	private BluetoothDataParser mDataParser;
	
	private ExecutorService mCacheThreadPool;
	
	/**
	 * Set only by isBBQDevice on a match, to 1 or 2 depending on the name prefix; static, so it
	 * holds the last matched kind.
	 */
	public static int type;
	private BLEManager(){
		if(mConnector == null){
			mConnector = new BluetoothleConnector();
		}
		if(mSearcher == null){
			mSearcher = new BluetoothLESearcher();
		}
		if(mOpener == null){
			mOpener = new BlueToothOpener();
		}
		if(mDataParser == null){
			mDataParser = new BluetoothDataParser();
		}
	}
	
	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	synchronized public static BLEManager getInstance(){
		if(mInstance == null){
			mInstance = new BLEManager();
		}
		return mInstance;
	}
	
	/**
	 * 打开蓝牙
	 * 
	 * @return
	 */
	protected BlueToothOpener getBlueToothOpener(){
		return mOpener;
	}
	
	/**
	 * 
	 * 初始化
	 * 
	 * @param app
	 */
	public static void initApplication(Application app){
		mApplication = app;
		mHandler = new Handler(app.getMainLooper());
	}
	
	public static Application getApplication() {
		return mApplication;
	}
	
	public static Handler getHandler(){
		return mHandler;
	}
	
	protected String getMac(){
		return mConnector.getMac();
	}
	
	protected UUID getUUID(){
		return mConnector.getUUID();
	}
	
	protected UUID getReadUuid(){
		return mConnector.getmReadUuid();
	}
	
	protected UUID getWriteUuid(){
		return mConnector.getmWriteUuid();
	}
	
	public ExecutorService getActionThreadPool(){
		// A new cached pool replaces one that destory shut down.
		if(mCacheThreadPool == null || mCacheThreadPool.isShutdown()){
			mCacheThreadPool = Executors.newCachedThreadPool();
		}
		return mCacheThreadPool;
	}
	
	/**
	 * 注销
	 */
	public void destory(){
		// If no AutoSearcher exists, this first creates one, which registers its global listener
		// only for destory to remove it again.
		AutoSearcher.getInstance().destory();
		if(mDataParser != null){
			mDataParser.destory();
			mDataParser = null;
		}
		if(mConnector != null){
			mConnector.destory();
		}
		if(mSearcher != null){
			mSearcher.destory();
		}
		if(mCacheThreadPool != null){
			mCacheThreadPool.shutdownNow();
		}
		removeHandlerMsg();
		mInstance = null;
	}
	
	private void removeHandlerMsg(){
		if(mHandler != null){
			mHandler.removeMessages(0);
		}
	}
	
	public boolean isEnableBle(){
		return BleUtils.isSupportBle(mApplication);
	}
	
	/**
	 * 搜索设备
	 * 
	 * @param l
	 */
	public void startSearch(OnBluetoothDeviceSearchListener l){
		LogPrinter.i("startSearch...");
		mSearcher.startSearch(l);
	}
	
	public void regSearchListener(OnBluetoothDeviceSearchListener l){
		mSearcher.regSearchListener(l);
	}
	
	public void removeSearchListener(OnBluetoothDeviceSearchListener l){
		mSearcher.removeSearchListener(l);
	}
	
	public void stopSearch(){
		mSearcher.stopSearch();
	}
	
	public boolean isScaning(){
		return mSearcher.isScaning();
	}
	
	/**
	 * 打开蓝牙
	 * @param l
	 */
	protected void openBluetooth(OnBlueToothOpenResultListener l){
		mOpener.openBlueTooth(l);
	}
	
	public void connect(BluetoothDeviceSearchResult result, final OnDeviceConnectListener listener){
		mConnector.connect(result, new OnDeviceConnectListener() {
			
			@Override
			public void onConnect(int code, final BluetoothDeviceSearchResult realResult) {
				// The connector's per-connect listener is removed as soon as any code arrives,
				// before the result is posted.
				mConnector.removeConnectListener();
				final int state = code;
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Only -1 (failed) and 0 (connected) reach the caller, with the
						// connector's current result instead of realResult; other codes are
						// dropped.
						switch (state) {
						// connection failed
						case -1:
							if(listener != null){
								listener.onConnect(state, mConnector.getBluetoothDeviceSearchResult());
							}
						    break;
						// connected
						case 0:
							if(listener != null){
								listener.onConnect(state, mConnector.getBluetoothDeviceSearchResult());
							}
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}
	
	public void setBluetoothGattCharacteristicNotifyCation() {
	}
	
	/**
	 * 断开连接并停止自动搜索
	 */
	public void disconnect(){
		// Stopping auto-search first keeps AutoSearcher's global failure handler from scanning
		// again after this disconnect.
		AutoSearcher.getInstance().stopAutoSearch();
		mConnector.disConnect();
	}
	
	public boolean isConnected(){
		return mConnector.isConnected();
	}
	
	public void registerGlobalListener(OnDeviceConnectListener listener){
		mConnector.registerGlobalListener(listener);
	}
	
	public void removeGlobalListener(OnDeviceConnectListener listener){
		if(mConnector != null){
			mConnector.removeGlobalListener(listener);
		}
	}
	
	//解析数据
	protected synchronized void resolveReadData(byte[] data){
		mDataParser.resolveReadData(data);
	}
	
	protected <T>void writeToWatch(IDataAction<T> action){
		mDataParser.writeDataToWatch(action);
	}
	
	//循环读
	protected <T> void regToWatch(IDataAction<T> action){
		mDataParser.regLowPower(action);
	}
	
	protected BluetoothAdapter getAdapter(){
		return BluetoothAdapter.getDefaultAdapter();
	}
	
	public boolean isBluetoothAdapterEnable(){
		BluetoothAdapter mBluetoothAdapter = getAdapter();
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}
	
	/**
	 * 蓝牙是否可以写入
	 * @return
	 */
	public synchronized boolean isChannelWriteEnable(){
		return mConnector.isChannelWriteEnable();
	}
	
	public BluetoothDeviceSearchResult getBluetoothDeviceSearchResult(){
		return mConnector.getBluetoothDeviceSearchResult();
	}
	
	/**
	 * 自动连接
	 * 
	 * @param deviceList 连接设备的列表
	 */
	public void autoConnect(List<String> deviceList){
		AutoSearcher.getInstance().autoConnect(deviceList);
	}
	
	public void forceDisconnect(){
		mConnector.disConnect();
		// Unlike disconnect, auto-search stays on, and the parser's pending map is emptied.
		mDataParser.clearMsg();
	}
	
	public void stopAutoSearch(){
		AutoSearcher.getInstance().stopAutoSearch();
	}

	/**
	 * Returns true only for names starting with one of two prefixes and records which one in type;
	 * for example, "smart sensor 01" gives true with type 2, and a null or empty name gives false.
	 */
	public static boolean isBBQDevice(BluetoothDeviceSearchResult deviceResult) {
		if(deviceResult == null || TextUtils.isEmpty(deviceResult.getName()))
			return false;

		if(deviceResult.getName().startsWith("EMAX Smart")){
			type = 1;
			return true;
		}
		if(deviceResult.getName().startsWith("smart sensor")){
			type = 2;
			return true;
		}
		return false;
	}
}
