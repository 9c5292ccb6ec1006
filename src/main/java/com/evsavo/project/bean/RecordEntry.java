/*
 * Holds one entry of a record. The name and the initial temperature are fixed by the constructor.
 * The target temperature and the enable flag have setters and can change later.
 */
package com.evsavo.project.bean;

/**
 * 档案中的一项: 名称(字符串资源id), 目标温度, 初始温度, 是否选中(1/0)
 */
public class RecordEntry {
    /**
     * This is an int, not text, so it must be resolved before it can be shown.
     */
    private int name;
    private int temperatureValue;
    private int inittemperatureValue;
    private int enable;

    public RecordEntry(int name, int temperatureValue, int inittemperatureValue, int enable) {
        this.name = name;
        this.temperatureValue = temperatureValue;
        this.inittemperatureValue = inittemperatureValue;
        this.enable = enable;
    }

    public int getName() {
        return name;
    }

    public int getTemperatureValue() {
        return temperatureValue;
    }

    public void setTemperatureValue(int temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public int getInittemperatureValue() {
        return inittemperatureValue;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
