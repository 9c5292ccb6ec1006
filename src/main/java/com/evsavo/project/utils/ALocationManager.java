package com.evsavo.project.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Singleton wrapping one AMap client for single-shot location; results are delivered to one
 * listener on the handler's thread.
 */
public class ALocationManager {
    private static ALocationManager mInstance;
    private Handler mHandler;
    public AMapLocationClient mLocationClient = null;
    private OnLocationListener mResultListener;

    private ALocationManager() {
    }

    /**
     * Called on every getInstance; builds a client and handler only when there is no client (at
     * first, or after stop), on the application context so no caller's activity is kept.
     */
    private void setContext(Context context) {
        if (mLocationClient != null) {
            return;
        }
        // A Handler built this way binds to the calling thread's Looper, so getInstance must run
        // on a thread that has one; results come back on that thread.
        mHandler = new Handler();
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();

        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置为单次定位
        mLocationOption.setOnceLocation(true);
        // With once-location on, this asks for the freshest fix in the recent window rather than
        // the first one the SDK reports.
        mLocationOption.setOnceLocationLatest(true);
    }

    /**
     * The context is only used when a new client has to be built.
     */
    public static ALocationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ALocationManager();
        }
        mInstance.setContext(context);
        return mInstance;
    }

    public void startLocation() {
        // The option is set again on each start because setContext may have rebuilt both the
        // client and the option after a stop.
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * onDestroy releases the client; startLocation afterwards needs a fresh getInstance call to
     * rebuild it.
     */
    public void stop() {
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        mLocationClient = null;
    }

    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // An error code of 0 means success; any other code and a null location both report
                // hasResult false with a null entry.
                if (aMapLocation.getErrorCode() == 0) {
                    Log.i("devone", "aMapLocation = " + aMapLocation);
                    //可在其中解析amapLocation获取相应内容。
                    Double geoLat = aMapLocation.getLatitude();
                    Double geoLng = aMapLocation.getLongitude();
                    LocationResultEntry locationResultEntry = new LocationResultEntry();
                    locationResultEntry.setLatitude(geoLat);
                    locationResultEntry.setLongitude(geoLng);
                    locationResultEntry.setAddress(aMapLocation.getAddress());
                    notifyListener(true, locationResultEntry);
                } else {
                    //定位失败
                    notifyListener(false, null);
                }
            } else {
                notifyListener(false, null);
            }
        }
    };

    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;


    /**
     * Posting keeps listener calls on the handler thread. The listener is read when the post runs,
     * not when the location arrives.
     */
    private void notifyListener(final boolean hasResult, final LocationResultEntry result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResultListener != null) mResultListener.onResult(hasResult, result);
            }
        });
    }

    public void setOnLocationListener(OnLocationListener l) {
        mResultListener = l;
    }

}
