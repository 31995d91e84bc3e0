/*
 * Stores the shake-toggle settings as named values in one shared-preferences file, with a static
 * setter and getter pair for each setting. Each call opens the file by name in multi-process mode.
 * Setters commit at once, and getters return a fixed default when the key is absent.
 */
package com.soldalio.flastlight.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceData {
	/**
	 * Every accessor opens the file by this name, so changing it reads a different file and loses
	 * access to values stored under the old one.
	 */
	public static String prefname0 = "my_data_flash01";

	/**
	 * Stored under key "count"; getCountShaker returns 1 until a value has been written.
	 */
	public static void setCountShaker(Context ctx, int count) {
		SharedPreferences pre = ctx.getSharedPreferences(
				prefname0, ctx.MODE_MULTI_PROCESS);
		Editor editor = pre.edit();
		editor.putInt("count", count);
		// commit writes synchronously on the calling thread, and its boolean success result is
		// ignored.
		editor.commit();
	}

	public static int getCountShaker(Context ctx) {
		SharedPreferences pre = ctx.getSharedPreferences(
				prefname0, ctx.MODE_MULTI_PROCESS);
		return pre.getInt("count", 1);
	}
	public static void setSpeedShaker(Context ctx, int value) {
		SharedPreferences pre = ctx.getSharedPreferences(
				prefname0, ctx.MODE_MULTI_PROCESS);
		Editor editor = pre.edit();
		editor.putInt("speedshaker", value);
		editor.commit();
	}

	public static int getSpeedShaker(Context ctx) {
		SharedPreferences pre = ctx.getSharedPreferences(
				prefname0, ctx.MODE_MULTI_PROCESS);
		// Returns 300 until setSpeedShaker stores a value; this class does not fix a unit for it.
		return pre.getInt("speedshaker", 300);
	}
	/**
	 * putBoolean takes a primitive, so the Boolean is unboxed and a null argument throws
	 * NullPointerException before anything is written.
	 */
	public static void setVisibleCamera(Context ctx, Boolean values) {
		SharedPreferences pre = ctx.getSharedPreferences(
				prefname0, ctx.MODE_MULTI_PROCESS);
		Editor editor = pre.edit();
		editor.putBoolean("cameravisible", values);
		editor.commit();
	}

	public static   boolean getVisibleCamera(Context ctx) {
		SharedPreferences pre = ctx.getSharedPreferences(
				prefname0, ctx.MODE_MULTI_PROCESS);
		// The false default makes ServiceShaker.createGUI build a 1x1 overlay instead of a
		// full-screen one.
		return pre.getBoolean("cameravisible", false);
	}

	public static void setEnlableServer(Context ctx, Boolean values) {
		SharedPreferences pre = ctx.getSharedPreferences(
				prefname0, ctx.MODE_MULTI_PROCESS);
		Editor editor = pre.edit();
		editor.putBoolean("serverenlable", values);
		editor.commit();
	}

	/**
	 * Reads false until ServiceShaker's start command stores true; the shake handler stops the
	 * service whenever this reads false.
	 */
	public static boolean getEnlableServer(Context ctx) {
		SharedPreferences pre = ctx.getSharedPreferences(
				prefname0, ctx.MODE_MULTI_PROCESS);
		return pre.getBoolean("serverenlable", false);
	}
	public static void setEnlableSound(Context ctx, Boolean values) {
		SharedPreferences pre = ctx.getSharedPreferences(
				prefname0, ctx.MODE_MULTI_PROCESS);
		Editor editor = pre.edit();
		// The key is the setter's own name, and getEnlableSound must read the same string; it
		// defaults to true.
		editor.putBoolean( "setEnlableSound", values);
		editor.commit();
	}

	public static boolean getEnlableSound(Context ctx) {
		SharedPreferences pre = ctx.getSharedPreferences(
				prefname0, ctx.MODE_MULTI_PROCESS);
		return pre.getBoolean( "setEnlableSound", true);
	}
	public static void setEnlableGUI(Context ctx, Boolean values) {
		SharedPreferences pre = ctx.getSharedPreferences(
				prefname0, ctx.MODE_MULTI_PROCESS);
		Editor editor = pre.edit();
		// Same key pattern as the sound flag; getEnlableGUI also defaults to true when unset.
		editor.putBoolean( "setEnlableGUI", values);
		editor.commit();
	}

	public static boolean getEnlableGUI(Context ctx) {
		SharedPreferences pre = ctx.getSharedPreferences(
				prefname0, ctx.MODE_MULTI_PROCESS);
		return pre.getBoolean( "setEnlableGUI", true);
	}
}
