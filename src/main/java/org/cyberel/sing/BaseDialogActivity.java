package org.cyberel.sing;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

/**
 * Base Activity which contains all the common functionality
 * for the activities in the application.
 */
public class BaseDialogActivity extends Activity {

	/** Flurry token for analytics */
	private static final String FLURRY_TOKEN = "YOUR_FLURRY_API_KEY";

	/**
	 * OnCreate lifecycle method 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Dialog activities only log analytics; they record no parent activity and request no C2DM
		// registration.
		FlurryAgent.onPageView();
	}

	/**
	 * OnStart lifecycle method
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, FLURRY_TOKEN);
	}

	/**
	 * OnStop lifecycle method
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
