/*
 * Reads and writes single typed values in the BBQ_PREFERENCE preferences file, the same file
 * SaveUtils stores its records in, so clearing it from either side affects both. The getters fall
 * back to the caller's default. setEntryPreference picks the put method by the value's runtime
 * type, and the bound device address lives under its own fixed key.
 */
package com.evsavo.project.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class SharedPrefUtils {

    /**
     * Unlike the other methods, this one and remove take the file name from the caller instead of
     * always using BBQ_PREFERENCE.
     */
    public static SharedPreferences getSharedPreferences(Context context,String file_name){
        return context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
    }

	public static String getStringPreference(Context context, String key, String defValue){
    	String result = defValue;
    	// Any exception is logged and defValue is returned, for example the ClassCastException
    	// raised when the key holds a value of another type.
    	try {
    		SharedPreferences sharedPreferences = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);
        	result = sharedPreferences.getString(key, defValue);
		} catch (Exception e) {
			Log.w("TAG", e);
		}
    	return result;
    }
	
	public static int getIntPreference(Context context, String key, int defValue){
		int result = defValue;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);
			result = sharedPreferences.getInt(key, defValue);
		} catch (Exception e) {
			Log.w("TAG", e);
		}
		return result;
	}
	
	public static long getLongPreference(Context context, String key, long defValue){
		long result = defValue;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);
			result = sharedPreferences.getLong(key, defValue);
		} catch (Exception e) {
			Log.w("TAG", e);
		}
		return result;
	}
	
	public static boolean getBooleanPreference(Context context, String key, boolean defValue){
		boolean result = defValue;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);
			result = sharedPreferences.getBoolean(key, defValue);
		} catch (Exception e) {
			Log.w("TAG", e);
		}
		return result;
	}
	
	/**
	 * Only String, Integer, Boolean and Long values are written. Any other type, or null, writes
	 * nothing, yet commit still runs and its result is returned.
	 */
	public static boolean setEntryPreference(Context context, String key, Object value) {
		SharedPreferences sps = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);
		Editor editor = sps.edit();
		if (value instanceof String) {
			editor.putString(key, String.valueOf(value));
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		}
		return editor.commit();
	}

	public static boolean remove(Context context, String name, String key) {
		SharedPreferences sps = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = sps.edit();
		editor.remove(key);
		return editor.commit();
	}

	public static void setBindedDevice(Context context,String address){
		SharedPreferences sp = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
        editor.putString("BINDEDDEVICE", address);
        editor.commit();

	}

	public static String getBindedDevice(Context context){
		SharedPreferences sp = context.getSharedPreferences("BBQ_PREFERENCE", Context.MODE_PRIVATE);
		// Returns an empty string when no device has been bound.
		return sp.getString("BINDEDDEVICE","");
		
	}

}
