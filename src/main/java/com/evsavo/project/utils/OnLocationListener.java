/*
 * Receives one location outcome; result is null whenever hasResult is false.
 */
package com.evsavo.project.utils;

public interface OnLocationListener {
    public void onResult(boolean hasResult, LocationResultEntry result);
}
