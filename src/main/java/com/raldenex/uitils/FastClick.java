package com.raldenex.uitils;

public class FastClick {
	private static long lastClickTime;

	// A click within one second of the last accepted click counts as a fast double click
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();   
		long timeD = time - lastClickTime;   
		// A clock set backwards gives a negative gap, which counts as a new click.
		if ( 0 <= timeD && timeD <= 1000) {   
		    return true;   
		}else {   
			lastClickTime = time;   
		    return false;   
		}         
	}
}
