/*
 * Pads a string to a minimum length with a repeated fill element, on the left or the right.
 */
package com.evsavo.project.utils;

public class StringUtils {
	/**
	 * Adds fillElement (fillLen minus length) times, so ("7", 3, "0", true) gives "007". Null or
	 * long-enough input comes back unchanged.
	 */
	public static String stringFill(String rawString, int fillLen, String fillElement, boolean left) {
		if (rawString != null && rawString.length() < fillLen) {
			StringBuilder sb = new StringBuilder(fillLen);
			int loopTimes = fillLen - rawString.length();
			if (left) {
				while (loopTimes > 0) {
					sb.append(fillElement);
					loopTimes--;
				}
				sb.append(rawString);
			} else {
				sb.append(rawString);
				while (loopTimes > 0) {
					sb.append(fillElement);
					loopTimes--;
				}
			}
			rawString = sb.toString();
		}
		return rawString;
	}
}
