package com.zalvelio.bbq.ble.callback;

import android.app.Activity;
import android.content.Intent;

/**
 * Used by AsistActivity: onStartActivity launches the request, onActivityResult gets its result.
 */
public interface OnActivityResultCallback {

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onStartActivity(Activity activity);

	/**
	 * The code the request is started with; onActivityResult gets it back as requestCode.
	 */
	int requestCode();
}
