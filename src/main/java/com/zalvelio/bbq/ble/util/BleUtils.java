package com.zalvelio.bbq.ble.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;

public class BleUtils {

	/**
	 * 手机是否支持BLE
	 */
	public static boolean isSupportBle(Context context){
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public static String byteArrayToHexString(byte[] data){
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Masking gives 0..255, so a negative byte prints as two digits: (byte) -1 gives FF.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * The first length bytes as ASCII text; the parser reads the action of a reply from its first
	 * two characters.
	 */
	public static String byteArrayToString(byte[] data, int length){
		// A length past the end is cut to the array's size, so a short reply does not throw.
		return new String(data, 0, Math.min(length, data.length), StandardCharsets.US_ASCII);
	}
}
