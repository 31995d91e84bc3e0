/*
 * Passes VarData.LoadSevice "0" when the stored enabled flag is set and "1" when not;
 * MainActivityTest shows each arrives as the "value" extra of a ServiceShaker start.
 */
package com.soldalio.flastlight;

import android.app.Activity;
import android.os.Bundle;

import com.soldalio.flastlight.data.PreferenceData;
import com.soldalio.flastlight.data.VarData;

/**
 * The launcher: starts the shake service when it is off and stops it when it is on, then closes.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PreferenceData.getEnlableServer(this)) {
			VarData.LoadSevice(this, "0");
		} else {
			VarData.LoadSevice(this, "1");
		}
		finish();
	}
}
