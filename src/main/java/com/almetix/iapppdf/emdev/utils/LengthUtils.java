package com.almetix.iapppdf.emdev.utils;

public class LengthUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
