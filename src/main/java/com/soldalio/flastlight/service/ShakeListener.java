/*
 * Each event is compared with the previous reading, kept in mLastValues and mLastTime, and the
 * change becomes a speed. Fresh jolts are counted until a shake fires and a quiet time starts. The
 * constructor already registers; pause and resume unregister and register again.
 */
package com.soldalio.flastlight.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.soldalio.flastlight.data.PreferenceData;

/**
 * Tells when the phone is shaken. The speed of a move is how fast the accelerometer's reading
 * changes, in m/s² per second: a brisk shake reaches several hundred, so the default setting of
 * 300 takes one, while a phone lying still or moved gently stays far below it. A move faster than
 * the speed setting is a jolt; the count setting's number of jolts, each within JOLT_GAP of the
 * last, make a shake.
 */
public class ShakeListener implements SensorEventListener {
	/** Longest pause, in ms, between the jolts of one shake. */
	private static final long JOLT_GAP = 500;
	/** After a shake, its last strokes are let go for this long, in ms. */
	private static final long SHAKE_PAUSE = 1000;

	public interface OnShakeListener {
		void onShake();
	}

	private Context mContext;
	private SensorManager mSensorManager;
	private OnShakeListener mShakeListener;
	private float[] mLastValues;
	private long mLastTime;
	private long mLastJolt;
	private long mQuietUntil;
	private int mJoltCount;
	private boolean mJolting;

	public ShakeListener(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Readings start before setOnShakeListener, so shakes in that gap are counted but reported
		// to no one.
		resume();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void resume() {
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Timestamps are in nanoseconds; in ms they match JOLT_GAP and SHAKE_PAUSE.
		long now = event.timestamp / 1000000;
		float[] values = event.values;
		// The first event only stores its reading, and equal or older timestamps are skipped, so
		// the division never meets zero.
		if (mLastValues != null && now > mLastTime) {
			float x = values[0] - mLastValues[0];
			float y = values[1] - mLastValues[1];
			float z = values[2] - mLastValues[2];
			// E.g. x going from 0 to 15 in 20 ms: 15 * 1000 / 20 = 750, over the default 300.
			double speed = Math.sqrt(x * x + y * y + z * z) * 1000 / (now - mLastTime);
			// Settings are read at each check: the UI may change them from another process.
			boolean jolt = speed > PreferenceData.getSpeedShaker(mContext);
			// A jolt counts once, when the reading starts changing fast.
			if (jolt && !mJolting && now >= mQuietUntil) {
				if (now - mLastJolt > JOLT_GAP) {
					mJoltCount = 0;
				}
				mLastJolt = now;
				// With a count of 2, one jolt gives 1, and another within 500 ms gives 2 and
				// fires.
				if (++mJoltCount >= PreferenceData.getCountShaker(mContext)) {
					mJoltCount = 0;
					mQuietUntil = now + SHAKE_PAUSE;
					if (mShakeListener != null) {
						mShakeListener.onShake();
					}
				}
			}
			// Set even during the quiet time, so a fast change that lasts past it is not counted
			// when the quiet ends.
			mJolting = jolt;
		}
		// Cloned because the platform may reuse the event's array.
		mLastValues = values.clone();
		mLastTime = now;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
