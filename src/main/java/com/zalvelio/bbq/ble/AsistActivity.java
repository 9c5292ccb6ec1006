/*
 * Lets non-activity code start an activity for a result: the callback set through
 * setOnActivityResultListener is given this activity in onCreate to launch its request, and the
 * matching result is passed back after a delay before the activity finishes. The callback must be
 * set before this activity is launched, or it closes at once.
 */
package com.zalvelio.bbq.ble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalvelio.bbq.ble.callback.OnActivityResultCallback;

public class AsistActivity extends Activity{
    
	/**
	 * Static, so it is shared by every instance and stays set after finish until replaced.
	 */
	private static OnActivityResultCallback mOnActivityResultListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mOnActivityResultListener != null) {
			mOnActivityResultListener.onStartActivity(this);
		} else {
			finish();
		}
	}
	
	public static void setOnActivityResultListener(OnActivityResultCallback listener) {
		mOnActivityResultListener = listener;
	}
	   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mOnActivityResultListener == null){
			finish();
			return;
		}
		if (requestCode == mOnActivityResultListener.requestCode()) {
       	 	// The result is held back 2000 ms, or only 100 ms when the user answered RESULT_OK,
       	 	// before the callback runs.
       	 	int delay = 2000;
       	 	if (resultCode == RESULT_OK) {
       	 		delay = 100;
       	 	}
       	 	final int preRequestCode = requestCode;
       	 	final int preResultCode = resultCode;
       	 	final Intent preData = data;
       	 	new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mOnActivityResultListener != null) {
						mOnActivityResultListener.onActivityResult(preRequestCode,preResultCode,preData);
					}
					finish();
				}
			}, delay);
       }
	}
}
