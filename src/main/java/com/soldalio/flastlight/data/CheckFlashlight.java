/*
 * One static boolean, false at class load; it lasts as long as the process, so tests reset it.
 */
package com.soldalio.flastlight.data;

/**
 * Whether the flash is on: one state for the whole app.
 */
public class CheckFlashlight {
	private static boolean isFlashOn = false;

	public static boolean getIsFlashOn() {
		return isFlashOn;
	}

	public static void setIsFlashOn(boolean value) {
		isFlashOn = value;
	}
}
