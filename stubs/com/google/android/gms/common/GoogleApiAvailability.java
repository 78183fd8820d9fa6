// Stand-in for play-services-base's availability check, which needs Google Play services on the
// device: SUCCESS when the package com.google.android.gms is installed, else SERVICE_MISSING.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() { return instance; }

	/**
	 * Here only the presence of com.google.android.gms counts; the library's check also weighs its
	 * version and whether it is enabled.
	 */
	public int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public boolean isUserResolvableError(int code) { return code == ConnectionResult.SERVICE_MISSING; }

	public Dialog getErrorDialog(Activity activity, int code, int requestCode) {
		return new AlertDialog.Builder(activity).setTitle("Google Play services")
				.setMessage("Google Play services are missing on this device (code " + code + "). Install them to sign in.")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
