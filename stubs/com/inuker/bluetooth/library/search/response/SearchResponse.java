/*
 * A stand-in for the BluetoothKit library: callbacks of BluetoothClient.search.
 */
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {

	void onSearchStarted();

	void onDeviceFounded(SearchResult device);

	void onSearchStopped();
}
