package org.cyberel.sing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.flurry.android.FlurryAgent;

/**
 * Base Activity which contains all the common functionality
 * for the activities in the application.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/** Tag for logging */
	@SuppressWarnings("unused")
	private static final String TAG = "SING_ME_SOMETHING";

	/** Flurry token for analytics */
	private static final String FLURRY_TOKEN = "YOUR_FLURRY_API_KEY";

	/** Zero */
	private static final int ZERO = 0;

	/** Three */
	private static final int THREE = 3;

	/** Five */
	private static final int FIVE = 5;

	/** Seven */
	private static final int DELAY_THRESHOLD = 7;

	private static final int TWENTY = 20;

	private static final int INCREASE_FREQUENCY_THRESHOLD = 77;

	/** Sender for C2DM */
	private static final String C2DM_SENDER = "sender";

	/** Application for C2DM */
	private static final String C2DM_APP = "app";

	/** Register for C2DM */
	private static final String C2DM_REGISTER = "com.google.android.c2dm.intent.REGISTER";

	/** For C2DM */
	private static final String C2DM_SENDER_EMAIL = "sender@app-mail.example";

	/** Session count */
	private static int session = 0;

	/** Session controller */
	private static int sessionControl = FIVE;

	/**
	 * OnCreate lifecycle method 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page view is logged on every create, as in BaseActivity.
		FlurryAgent.onPageView();

		SingMeApplication singMeApplication = (SingMeApplication) getApplication();
		// Records this activity on the application, so finishParentActivity can reach fragment
		// screens too.
		singMeApplication.setParentActivity(this);

		// Check if registered with C2DM  
		if (null == SingMeApplication.getRegId()) {
			// Register with C2DM
			Intent registrationIntent = new Intent(C2DM_REGISTER);
			// Registration is requested only while getRegId() is null; an error clears it, so the
			// next create retries. Request code and flags are zero.
			registrationIntent.putExtra(C2DM_APP, PendingIntent.getBroadcast(this, ZERO,
					new Intent(), ZERO));
			registrationIntent.putExtra(C2DM_SENDER, C2DM_SENDER_EMAIL);
			startService(registrationIntent);
		}
	}

	/**
	 * Launches the Settings activity.
	 */
	public void settings(View v) {
		// The click sound plays only when getSound() is exactly 1.
		if (SingMeApplication.getSound() == 1) {
			SingMeApplication singMeApplication = (SingMeApplication) getApplication();
			SoundManager soundManager = singMeApplication.getSoundManager();
			soundManager.playSound(1);
		}

		// Resets this class's static session counter, which is separate from BaseActivity's.
		resetSession();
		
		// Show the Settings activity
		Intent intent = new Intent(BaseFragmentActivity.this, Settings.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	/**
	 * OnStart lifecycle method
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The session starts in onStart and ends in onStop, so each visible activity opens and
		// closes one session.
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

	/**
	 * Resets the session.
	 * @param value
	 */
	public static void resetSession(int value) {
		// session is static and shared by every BaseFragmentActivity.
		session = value;
	}

	/**
	 * Resets the session.
	 */
	public static void resetSession() {
		session = ZERO;
	}
}
