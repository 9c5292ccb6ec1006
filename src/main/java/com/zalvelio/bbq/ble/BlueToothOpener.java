/*
 * Asks the user to turn Bluetooth on. openBlueTooth registers the manager's opener with
 * AsistActivity and launches it from the application context. The activity calls onStartActivity,
 * which fires the system enable request, and onActivityResult reports whether the adapter is now
 * on. While a request is open, a later call only replaces the listener that will get the result.
 */
package com.zalvelio.bbq.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.zalvelio.bbq.ble.callback.OnActivityResultCallback;
import com.zalvelio.bbq.ble.callback.OnBlueToothOpenResultListener;

public class BlueToothOpener implements OnActivityResultCallback {
    public static final int REQUEST_ENABLE_BT = 999;
    
    private OnBlueToothOpenResultListener mListener;
    
    private boolean isOpening = false;
    
    protected BlueToothOpener(){}
    
	public void openBlueTooth(OnBlueToothOpenResultListener l) {
		mListener = l;
		if (isOpening) {
			return;
		}
		isOpening = true;
		// The manager's opener is registered, not necessarily this object.
		AsistActivity.setOnActivityResultListener(BLEManager.getInstance().getBlueToothOpener());
		Intent intent = new Intent(BLEManager.getApplication(), AsistActivity.class);
		// Required because the activity is started from the Application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BLEManager.getApplication().startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_ENABLE_BT){
			isOpening = false;
			// The adapter's actual state decides the answer, not resultCode.
			if(BLEManager.getInstance().isBluetoothAdapterEnable()){
				mListener.onOpenResult(true);
			} else {
				mListener.onOpenResult(false);
			}
		}
	}
	
	@Override
	public void onStartActivity(Activity activity) {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(intent,REQUEST_ENABLE_BT);
	}
	
	@Override
	public int requestCode() {
		return REQUEST_ENABLE_BT;
	}
}
