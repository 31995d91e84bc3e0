/*
 * Drives ServiceShaker under Robolectric with scripted accelerometer readings. load sends a value
 * through VarData and hands the started intent to the service, while read, move, jolt and shake
 * feed x readings timed by a test clock. Results are read from the shadow camera, window overlays,
 * vibrator, sensor listeners, CheckFlashlight and the in-memory hardware service.
 */
package com.soldalio.flastlight.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IHardwareService;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import com.soldalio.flastlight.data.CheckFlashlight;
import com.soldalio.flastlight.data.PreferenceData;
import com.soldalio.flastlight.data.VarData;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ServiceShakerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensorManager =
			(SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ServiceController<ServiceShaker> controller;
	/**
	 * Test clock in ms, sent as nanosecond timestamps; x is the last x reading, which move and
	 * jolt build on.
	 */
	private long millis = 10000;
	private float x;

	@Before
	public void setUp() {
		// The app's statics, and a registered LED service, outlive a test.
		CheckFlashlight.setIsFlashOn(false);
		ServiceShaker.setCamera(null);
		// While the service is unavailable, getService returns null for it, so DroidLED's
		// constructor throws; only shakesSwitchDroidLed makes it available.
		ShadowServiceManager.setServiceAvailability("hardware", false);
		// getDefaultSensor, which ShakeListener registers for, finds this sensor only once it is
		// added.
		shadowOf(sensorManager).addSensor(accelerometer);
	}

	/** Sends the service the value as the app does, creating the service on the first call. */
	private ServiceShaker load(String value) {
		VarData.LoadSevice(app, value);
		if (controller == null) {
			controller = Robolectric.buildService(ServiceShaker.class).create();
		}
		// Flags 0 and start id 1 go to onStartCommand; get returns the service so tests can check
		// whether it stopped itself.
		return controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1).get();
	}

	/** The reading moves by step on the x axis within 20 ms, then holds for 20 ms. */
	private void move(float step) {
		read(x + step);
		// This holding reading has speed 0, so mJolting clears and the next fast move counts as a
		// new jolt.
		read(x);
	}

	private void read(float value) {
		x = value;
		millis += 20;
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f})
				.setTimestamp(millis * 1000000).build());
	}

	/** A brisk jolt, well after the last one: 15 m/s² in 20 ms is 750 m/s³. */
	private void jolt() {
		// 2000 ms exceeds both JOLT_GAP and SHAKE_PAUSE, so this jolt neither joins an earlier
		// shake nor falls in its quiet time. The read after the gap has speed 0.
		millis += 2000;
		read(x);
		move(15);
	}

	/** A brisk shake there and back, which toggles the flash once. */
	private void shake() {
		jolt();
		// The return stroke is a second jolt 40 ms after the first. It completes a shake when the
		// count setting is 2, and falls in SHAKE_PAUSE when one jolt has already fired.
		move(-15);
	}

	private List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
				.getViews();
	}

	@Test
	public void startRegistersListenerAndShakesToggleFlash() {
		load("1");
		assertTrue(PreferenceData.getEnlableServer(app));
		assertEquals(1, shadowOf(sensorManager).getListeners().size());

		shake();
		Camera camera = ServiceShaker.getCamera();
		assertEquals(150, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());
		assertEquals(1, overlays().size());
		// The width tells the two modes apart: 1 here, MATCH_PARENT when visibleCamera is set.
		assertEquals(1, overlays().get(0).getLayoutParams().width);
		assertTrue(shadowOf(camera).isPreviewing());
		// No torch here: the flash is set on, with autofocus.
		assertEquals(Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		assertTrue(CheckFlashlight.getIsFlashOn());

		shake();
		assertTrue(overlays().isEmpty());
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(ServiceShaker.getCamera());
		assertFalse(CheckFlashlight.getIsFlashOn());
	}

	@Test
	public void visibleCameraFillsScreenWithTorch() {
		// The flash modes are set on a camera that is opened and released before the service
		// starts. The torch assertion below relies on the service's camera seeing them.
		Camera probe = Camera.open();
		shadowOf(probe.getParameters()).setSupportedFlashModes(
				Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_TORCH);
		probe.release();
		PreferenceData.setVisibleCamera(app, true);
		load("1");
		shake();
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT,
				overlays().get(0).getLayoutParams().width);
		assertEquals(Parameters.FLASH_MODE_TORCH,
				ServiceShaker.getCamera().getParameters().getFlashMode());
	}

	@Test
	public void shakeSettingsDecideWhatIsAShake() {
		load("1");
		read(x);
		for (int i = 0; i < 10; i++) {
			move(1); // 50 m/s³: gentle
		}
		// At 1000, even the 750 m/s³ of a shake is no jolt.
		PreferenceData.setSpeedShaker(app, 1000);
		shake();
		assertFalse(CheckFlashlight.getIsFlashOn());

		PreferenceData.setSpeedShaker(app, 300);
		PreferenceData.setCountShaker(app, 2);
		// With two jolts needed, this one alone leaves the flash off. The return stroke 40 ms
		// later, within JOLT_GAP, completes the shake.
		jolt();
		assertFalse(CheckFlashlight.getIsFlashOn());
		move(-15);
		assertTrue(CheckFlashlight.getIsFlashOn());
	}

	@Test
	public void stopTurnsFlashOffAndStopsService() {
		load("1");
		shake();
		Camera camera = ServiceShaker.getCamera();
		ServiceShaker service = load("0");
		assertFalse(PreferenceData.getEnlableServer(app));
		assertTrue(overlays().isEmpty());
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(CheckFlashlight.getIsFlashOn());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void shakeAfterDisabledElsewhereStopsService() {
		ServiceShaker service = load("1");
		// Changed as another process could change it; the next shake makes the service stop rather
		// than toggle.
		PreferenceData.setEnlableServer(app, false);
		shake();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(ServiceShaker.getCamera());
		assertFalse(CheckFlashlight.getIsFlashOn());
	}

	@Test
	public void destroyFreesCameraOverlayAndSensor() {
		load("1");
		shake();
		Camera camera = ServiceShaker.getCamera();
		controller.destroy();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(CheckFlashlight.getIsFlashOn());
		assertTrue(overlays().isEmpty());
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
	}

	@Test
	public void shakesSwitchDroidLed() {
		// Registered as "hardware", this in-memory LED is what DroidLED reaches, so the test reads
		// its state directly.
		IHardwareService.Stub led = new IHardwareService.Stub();
		ShadowServiceManager.addBinderService("hardware", IHardwareService.class, led);
		ShadowServiceManager.setServiceAvailability("hardware", true);
		load("1");
		shake();
		assertTrue(led.getFlashlightEnabled());
		shake();
		assertFalse(led.getFlashlightEnabled());
	}
}
