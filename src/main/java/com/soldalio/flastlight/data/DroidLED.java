/*
 * Resolves the "hardware" binder through ServiceManager and turns it into an IHardwareService with
 * Stub.asInterface. It keeps that object and its setFlashlightEnabled method, all found by
 * reflection, so enable is a single invoke.
 */
package com.soldalio.flastlight.data;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * The LED of Motorola's Droid phones, which the camera API does not reach. It is switched through
 * their hidden system service "hardware" (android.os.IHardwareService), found by reflection since
 * the SDK does not expose it.
 */
public class DroidLED {
	private Object service;
	private Method setFlashlightEnabled;

	/**
	 * Throws where the phone has no such service.
	 */
	public DroidLED() throws Exception {
		Object binder = Class.forName("android.os.ServiceManager")
				.getMethod("getService", String.class).invoke(null, "hardware");
		// getService gives null when no service has that name; this turns that case into a
		// constructor failure.
		if (binder == null) {
			throw new Exception("no hardware service");
		}
		service = Class.forName("android.os.IHardwareService$Stub")
				.getMethod("asInterface", IBinder.class).invoke(null, binder);
		setFlashlightEnabled = Class.forName("android.os.IHardwareService")
				.getMethod("setFlashlightEnabled", boolean.class);
	}

	public void enable(boolean value) throws Exception {
		setFlashlightEnabled.invoke(service, value);
	}
}
