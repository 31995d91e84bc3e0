/*
 * Holds an API-level constant for Lollipop and a helper that starts the shake service, passing its
 * command string as the "value" extra.
 */
package com.soldalio.flastlight.data;

import android.content.Context;
import android.content.Intent;

import com.soldalio.flastlight.service.ServiceShaker;

public class VarData {
	public static final int VESION_CODE_5X = 21; // Lollipop (5.0)

	public static void LoadSevice(Context context, String value) {
		Intent playerService = new Intent(context, ServiceShaker.class);
		playerService.putExtra("value", value);
		context.startService(playerService);
	}

}
