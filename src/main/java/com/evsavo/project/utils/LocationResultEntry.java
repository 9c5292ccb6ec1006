package com.evsavo.project.utils;

/**
 * One location result: latitude and longitude in degrees, and the address text the location
 * service gave for them.
 */
public class LocationResultEntry {
    /**
     * Latitude and longitude have setters but no getters; only the address can be read back.
     */
    private double latitude;
    private double longitude;
    private String address;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
