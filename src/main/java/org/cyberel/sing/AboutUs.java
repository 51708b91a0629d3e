package org.cyberel.sing;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

/**
 * 
 * Provides info on Organisation providing this service.
 */
public class AboutUs extends BaseActivity{

	/** Tag for logging */
	private static final String TAG = "SING_ME_SOMETHING";

	/** Kartika Font */
	private static final String FONTS_KARTIKAB = "fonts/kartikab.ttf";

	/** New line */
	private static final String NEWLINE = System.getProperty("line.separator");

	/** To hold background image */
	private RelativeLayout mRelativeLayout;

	/** To hold SingMe application object */
	private SingMeApplication mSingMeApplication;
	
	/** To hold sound object*/
	private SoundManager mSoundManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// One typeface is loaded from assets and shared by both text views below.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), FONTS_KARTIKAB);
		
		mSingMeApplication = (SingMeApplication) getApplication();
		// super.onCreate has already passed this activity to setParentActivity, so here it is both
		// the recorded parent and the argument.
		mSingMeApplication.finishParentActivity(this);
		mSoundManager = mSingMeApplication.getSoundManager();
		
		setContentView(R.layout.aboutus);
		mRelativeLayout = (RelativeLayout) this.findViewById(R.id.about_us_layout);
		
		// Process TextView
		TextView forCustomerServices = (TextView) findViewById(R.id.for_customer_service);
		forCustomerServices.setTypeface(typeFace);	
		TextView smsWebSite = (TextView) findViewById(R.id.sms_web_site);
		smsWebSite.setTypeface(typeFace);
		smsWebSite.setText("http://www.karaoke-quiz.example");
		
		processButtons();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// mRelativeLayout is set in onCreate, so it is non-null here as long as the layout holds
		// about_us_layout.
		System.gc();
		// Unbind background image for freeing up memory
		mRelativeLayout.setBackgroundDrawable(null);
	}

	/**
	 * Back to MAIN MENU activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens CreateGame without finishing this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(AboutUs.this, CreateGame.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		// Back is consumed here; other keys go to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Process buttons of the AboutUs activity.
	 */
	private void processButtons() {
		// Process Close About us button
		Button closeAboutButton = (Button) findViewById(R.id.close_about_button);
		// super.onClick plays the click sound before the button's own action.
		closeAboutButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				
				FlurryAgent.logEvent("close button in AboutUs activity");
				
				// Return to MainMenu
				finish();
				// This path calls finish() first, so unlike the back key AboutUs does not stay on
				// the back stack.
				Intent intent = new Intent(AboutUs.this, CreateGame.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		// Process Terms and Condition button
		Button termsButton = (Button) findViewById(R.id.terms_and_condition_button);
		termsButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				
				// Show the Terms activity.
				Intent intent = new Intent(AboutUs.this, Terms.class);
				startActivity(intent);
				// Forward screens slide in from the right; returning to CreateGame uses the
				// mirrored left slides.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		// Process Policy button
		Button policyButton = (Button) findViewById(R.id.policy_button);
		policyButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				
				// Show the Policy activity
				Intent intent = new Intent(AboutUs.this, Policy.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
}
