/*
 * Shows the stored bound device and lets the user search for, connect to and bind a device over
 * BLE, or clear the binding. initData reads the stored name and sets the search button to either
 * unbind or start a search. A search passes results to searchListener. The first device accepted
 * by BLEManager.isBBQDevice, found while no channel is writable, is connected. A successful
 * connect stores its name and closes the activity; a failed one disconnects and searches again. A
 * global connect listener keeps the Bluetooth icon current from initView until onDestroy removes
 * it.
 */
package com.evsavo.project.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.app.MainApplication;
import com.evsavo.project.utils.SharedPrefUtils;
import com.evsavo.project.utils.ViewUtils;
import com.zalvelio.bbq.ble.BLEManager;
import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.bbq.ble.callback.OnBluetoothDeviceSearchListener;
import com.zalvelio.bbq.ble.outercallback.OnDeviceConnectListener;

public class PairFragment extends BaseFragment implements OnClickListener {

	private TextView mBluetoothDeviceNameView;

	private View mScanProgressView;

	private Button scanBtn;

	private Animation rotatoAnim;

	/**
	 * True from startScan until stopScan; onDestroy reads it to stop a search that is still
	 * running.
	 */
	private boolean isScaning = false;

	// 蓝牙是否已经打开(连接成功)
	private ImageView ble_state;

	// 是否是离开界面
	private boolean isDetach = false;

	// 是否是进入时已经连接上了设备
	private boolean isConnectEnter = false;

	/**
	 * Set on the search button by saveBindedDevice while a device is bound, so a tap clears the
	 * binding and disconnects.
	 */
	private OnClickListener unbindListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			unBindedDevice();
		}
	};

	/**
	 * Set on the search button by unBindedDevice while nothing is bound, so a tap starts a search.
	 */
	private OnClickListener bindedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			startScan();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.layout_pair;
	}

	@Override
	protected void initView(View rootView) {
		isDetach = false;
		// Captured on entry so the global connect listener can tell an already-open connection
		// from one made on this page.
		isConnectEnter = BLEManager.getInstance().isChannelWriteEnable();
		ble_state = (ImageView) rootView.findViewById(R.id.ble_state);
		mScanProgressView = rootView.findViewById(R.id.bluetooth_scan_progress);
		mBluetoothDeviceNameView = (TextView) rootView.findViewById(R.id.bluetooth_device_name);

		scanBtn = (Button) rootView.findViewById(R.id.bluetooth_search_btn);

		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(),
				R.string.pair_actionbar_text));
		setActionBarLeftOnChickListener(this);

		rotatoAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.search_rotato);
		// Paired with removeGlobalListener in onDestroy; the listener touches views, so it must
		// not outlive the fragment.
		BLEManager.getInstance().registerGlobalListener(mOnDeviceConnectListener);
		setActionBarLeftOnChickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	protected boolean isActionBar() {
		return true;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 检查是否有绑定

		String bindedDevice = SharedPrefUtils.getBindedDevice(getActivity());
		// A stored name is written back and shown with the unbind action; an empty or missing name
		// clears the binding and also disconnects.
		if (!TextUtils.isEmpty(bindedDevice)) {
			saveBindedDevice(bindedDevice);
		} else {
			unBindedDevice();
		}
		
		// The spinner only appears when no channel is writable, and checkAnimState also requires a
		// bound device.
		if(!BLEManager.getInstance().isChannelWriteEnable()){
			checkAnimState();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the listener is removed so a connect callback that arrives late does not save,
		// finish or search again.
		isDetach = true;
		BLEManager.getInstance().removeGlobalListener(mOnDeviceConnectListener);
		BLEManager.getInstance().removeSearchListener(searchListener);
		if (isScaning) {
			BLEManager.getInstance().stopSearch();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_image:
			getActivity().onBackPressed();
			break;
		case R.id.bluetooth_search_btn:
			if (isScaning) {
				stopScan();
			} else {
				startScan();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The button stays disabled until stopScan, which runs on search states 2 or 3, on a
	 * successful connect, or on a button tap.
	 */
	private void startScan() {
		isScaning = true;
		startAnim();
		BLEManager.getInstance().startSearch(searchListener);
		scanBtn.setEnabled(false);
	}

	/**
	 * 保存绑定的设备
	 */
	private void saveBindedDevice(String bindedDeviceName) {
		// 保存到sharedPref中
		SharedPrefUtils.setBindedDevice(MainApplication.getInstance(), bindedDeviceName);
		// 设置ui
		mBluetoothDeviceNameView.setText(bindedDeviceName);
		scanBtn.setText(R.string.pair_unbind_text);
		scanBtn.setOnClickListener(unbindListener);
	}

	/**
	 * Stores an empty name, which initData and checkAnimState treat as no binding.
	 */
	private void unBindedDevice() {
		// 保存到sharedPref中
		SharedPrefUtils.setBindedDevice(getActivity(), "");
		// 设置ui
		mBluetoothDeviceNameView.setText("");
		scanBtn.setText(R.string.pair_search_text);
		scanBtn.setOnClickListener(bindedListener);
		BLEManager.getInstance().disconnect();
	}

	private void stopScan() {
		isScaning = false;
		BLEManager.getInstance().stopSearch();
		scanBtn.setEnabled(true);
		stopAnim();
	}

	/**
	 * 检查动画状态
	 */
	private void checkAnimState() {
		// With no bound device there is nothing to wait for, so the spinner is not started.
		if (!TextUtils.isEmpty(SharedPrefUtils.getBindedDevice(getActivity()))) {
			startAnim();
		}
	}

	private OnDeviceConnectListener mOnDeviceConnectListener = new OnDeviceConnectListener() {

		@Override
		public void onConnect(int resultCode, BluetoothDeviceSearchResult result) {
			// Result code 0 takes the success path. If the page opened already connected, the
			// first success only clears isConnectEnter and the page stays open. Otherwise the scan
			// stops and the activity closes.
			if (resultCode == 0) {
				if (!isConnectEnter) {
					stopScan();
					getActivity().finish();
				}else{
					isConnectEnter = false;
				}
				ble_state.setImageResource(R.drawable.icon_bluetooth_green);
			} else {
				// On any other code the grey icon is shown, and the spinner restarts if a device
				// is still bound.
				ble_state.setImageResource(R.drawable.icon_bluetooth);
				checkAnimState();
			}
		}

	};

	private OnBluetoothDeviceSearchListener searchListener = new OnBluetoothDeviceSearchListener() {

		@Override
		public void onSearch(int state, BluetoothDeviceSearchResult result) {
			// States 2 and 3 end the scan, state 1 brings a device to check, and state 0 is
			// ignored.
			switch (state) {
			case 0:

				break;
			case 2:
			case 3:

				stopScan();
				break;
			case 1:
				// 搜索到了设备
				if (result != null && BLEManager.isBBQDevice(result)) {
					// A connect is only started while no channel is writable. The search is
					// stopped once the connect is under way, and the connect callback either
					// closes the page or calls startScan again.
					if (!BLEManager.getInstance().isChannelWriteEnable()) {
						BLEManager.getInstance().connect(result, new OnDeviceConnectListener() {

							@Override
							public void onConnect(int resultCode,
									BluetoothDeviceSearchResult result) {
								// A failed result, a null result or a detached fragment
								// disconnects instead of binding; only a fragment still shown
								// searches again.
								if (resultCode == 0
										&& result != null && !isDetach) {
									saveBindedDevice(result.getName());
									stopScan();
									getActivity().finish();
								} else {
									BLEManager.getInstance().disconnect();
									if (!isDetach) {
										startScan();
									}
								}
							}
						});
						BLEManager.getInstance().stopSearch();
					}

				}
				break;
			}
		}
	};

	/**
	 * 去除掉动画状态
	 */
	private void stopAnim() {
		// Cleared here so the next startAnim can show and rotate the spinner again.
		isAnimationing = false;
		mScanProgressView.setVisibility(View.INVISIBLE);
		mScanProgressView.clearAnimation();
	}

	/**
	 * Guards startAnim, which initData, checkAnimState and startScan may each call, so the
	 * rotation is not restarted while it is already running.
	 */
	private boolean isAnimationing = false;

	private void startAnim() {
		if (!isAnimationing) {
			mScanProgressView.setVisibility(View.VISIBLE);
			mScanProgressView.startAnimation(rotatoAnim);
			isAnimationing = true;
		}
	}

}
