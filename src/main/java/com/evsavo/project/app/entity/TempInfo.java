/*
 * Holds one reading as a time, an int temperature, an int Fahrenheit value and a unit string, with
 * a plain getter and setter for each.
 */
package com.evsavo.project.app.entity;

/**
 * 一次温度读数: 时间, 温度, 华氏温度(设备以F上报时才有), 单位
 */
public class TempInfo {
    private long time;
    private int temp;
    private int ftemp;
    private String unit;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getFtemp() {
        return ftemp;
    }

    public void setFtemp(int ftemp) {
        this.ftemp = ftemp;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
