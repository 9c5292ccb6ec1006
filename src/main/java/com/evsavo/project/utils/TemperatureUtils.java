/*
 * Converts between Celsius and Fahrenheit, mostly in integer arithmetic, and makes a Celsius copy
 * of a TempInfo.
 */
package com.evsavo.project.utils;

import com.evsavo.project.app.entity.TempInfo;

public class TemperatureUtils {
	/**
	 * 
	 * 摄氏度 至 华氏度
	 * 
	 * @param c
	 * @return int
	 */
	public static int centigradeToFahrenheit(int c) {
		// Integer division truncates: 37 C gives 333 / 5 = 66, plus 32 is 98.
		return (c * 9) / 5 + 32;
	}

	/**
	 * 
	 * 华氏度 至 摄氏度
	 * 
	 * @param f
	 * @return int
	 */
	public static int fahrenheitToCentigrade(int f) {
		return (f - 32) * 5 / 9;
	}
	
	public static double fahrenheitToCentigrade2(int f) {
		// Here 100 F gives 37.78, where the int version gives 37.
		return (f - 32) * 5*1.0 / 9*1.0;
	}
	
	public static TempInfo convertToCTemp(TempInfo temp){
		if(null == temp)
			return null;
		
		TempInfo ctemp = new TempInfo();
		ctemp.setTime(temp.getTime());
		ctemp.setUnit("C");
		if("C".equals(temp.getUnit())){
			ctemp.setTemp(temp.getTemp());
		}else{
			ctemp.setFtemp(temp.getFtemp());
			// Non-C input keeps its Ftemp and has its temp converted with truncation; C input
			// copies only temp.
			ctemp.setTemp(fahrenheitToCentigrade(temp.getTemp()));
		}
		return ctemp;
	}
	
	public static int centigradeToFahrenheit2(double c) {
		return (int) (9.0*c/5.0 + 32.0);
	}
}
