/*
 * Launches MainActivity twice under Robolectric, before and after storing the enabled flag. Each
 * launch must finish at once and start ServiceShaker with the expected "value" extra.
 */
package com.soldalio.flastlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.soldalio.flastlight.data.PreferenceData;
import com.soldalio.flastlight.service.ServiceShaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherStartsServiceWhenOffAndStopsItWhenOn() {
		Application app = RuntimeEnvironment.getApplication();
		// A fresh app has no stored flag, which reads as off, so the launcher asks for a start.
		assertEquals("1", launch(app));
		PreferenceData.setEnlableServer(app, true);
		assertEquals("0", launch(app));
	}

	private String launch(Application app) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		// Each launch queues one intent, and getNextStartedService removes it.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(ServiceShaker.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("value");
	}
}
