/*
 * Holds one reading of three probe temperatures with a unit string, all set in the constructor and
 * only read back; PROBE_FAULT is the value a faulty probe carries, below the -999 limit.
 */
package com.zalvelio.bbq.ble.action.entity;

/**
 * 设备的一次读数: 三个探针的温度和单位 ("C" 或 "F"); 探针故障时温度小于 -999
 */
public class TempHolder {

	/** 探针故障 (未插入) */
	public static final int PROBE_FAULT = -1000;

	private int tempValue;

	private int tempValue2;

	private int tempValue3;

	private String tempUnit;

	public TempHolder(int tempValue, int tempValue2, int tempValue3, String tempUnit){
		this.tempValue = tempValue;
		this.tempValue2 = tempValue2;
		this.tempValue3 = tempValue3;
		this.tempUnit = tempUnit;
	}

	public int getTempValue() {
		return tempValue;
	}

	public int getTempValue2() {
		return tempValue2;
	}

	public int getTempValue3() {
		return tempValue3;
	}

	public String getTempUnit() {
		return tempUnit;
	}
}
