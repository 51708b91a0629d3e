package org.cyberel.sing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.cyberel.sing.enums.C2DM_ERROR;

/**
 * Handles C2DM registration results.
 */
public class C2DMReceiverReceiver extends BroadcastReceiver {

	/** Tag for logging */
	private static final String TAG = "SING_ME_SOMETHING";

	/** Intent string to register for C2DM */
	private static final String C2DM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	/** C2DM registration id */
	private static final String C2DM_REGISTRATION_ID = "registration_id";

	/** C2DM Error tag */
	private static final String C2DM_ERROR_TAG = "error";

	/** C2DM UnRegistered */
	private static final String C2DM_UNREGISTERED = "unregistered";

	/** Mainly to hold Context for showing Toast */
	private Context mContext;

	/**
	 * Handles the C2DM registration intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// To hold context
		this.mContext = context;

		// Only REGISTRATION intents are handled; other actions are ignored. mContext is valid only
		// during this call.
		if (intent.getAction().equals(C2DM_REGISTRATION)) {
			String c2dmRegistrationId = intent
					.getStringExtra(C2DM_REGISTRATION_ID);
			String c2dmError = intent.getStringExtra(C2DM_ERROR_TAG);
			String c2dmUnRegistered = intent.getStringExtra(C2DM_UNREGISTERED);

			// Error is checked first, then unregistered, then the id, so an intent carrying both
			// an error and an id counts as an error.
			if (null != c2dmError) {
				// Error during C2DM registration
				processC2DMerror(c2dmError);

			} else if (null != c2dmUnRegistered) {
				// Unregistered 
				processC2DMUnregistered(c2dmUnRegistered);

			} else if (null != c2dmRegistrationId) {
				// Device id
				String deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), 
						android.provider.Settings.Secure.ANDROID_ID);

				// Set the user identification.Store
				// the device id globally
				SingMeApplication.setDeviceId(deviceId);
				// Set the C2DM registration id
				SingMeApplication.setRegId(c2dmRegistrationId);

			} else {
				// If anything else is present
				Log.i(TAG, "UNKNOWN C2DM onReceive() intent contents " + intent);
			}
		}
	}

	/**
	 * UnRegistered processing.
	 * @param c2dmUnRegistered Message content
	 */
	private void processC2DMUnregistered(String c2dmUnRegistered) {
		// Log the successful unregistration
		Log.i(TAG, "C2DM Unregistered successfully :- " + c2dmUnRegistered);
	}

	/**
	 * Error handling during C2DM registration.
	 * @param c2dmError error string
	 */
	private void processC2DMerror(String c2dmError) {

		// Clearing the id on any error makes the base activities request registration again on
		// their next create.
		SingMeApplication.setRegId(null);
		// The first enum entry whose code matches shows a toast and returns; unknown codes are
		// only logged.
		for (C2DM_ERROR c2dm_error : C2DM_ERROR.values()) {
			if (c2dmError.equals(c2dm_error.getErrorCode())) {
				// Log if the error
				Log.e(TAG, "C2DM ERROR CODE " + c2dmError + " " 
						+ c2dm_error.getErrorMessage());
				Toast.makeText(mContext, 
						mContext.getResources().getString(R.string.toast_sms_notification_error) 
						+ c2dm_error.getErrorMessage(),
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		// Log if the error
		Log.e(TAG, "UNKNOWN C2DM ERROR CODE " + c2dmError);
	}
}
