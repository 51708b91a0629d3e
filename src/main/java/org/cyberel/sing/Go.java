/*
 * Shows the player's total earned coins on a button, with a FlakeView note animation added to the
 * layout. The go button pauses the animation and opens TurnDialog with a zoom transition. onResume
 * restarts the animation whenever the screen is shown again, including right after onCreate.
 */
package org.cyberel.sing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class Go extends BaseActivity {

	private static final String TAG = "SING_ME_SOMETHING";

	private SoundManager mSoundManager;
	private SingMeApplication mSingMeApplication;

	private FlakeView mFlakeView;
	private RelativeLayout mContainer;

	private Button mTotalsCoins;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSingMeApplication = (SingMeApplication) getApplication();
		mSoundManager = mSingMeApplication.getSoundManager();

		setContentView(R.layout.go_anim);

		processButtons();
		processTextView();
		// This call creates mFlakeView, which onResume uses, so it must stay in onCreate.
		performNotesAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the go button paused the notes before the next screen covered this one
		mFlakeView.resume();
	}

	private void processTextView() {
		mTotalsCoins = (Button) findViewById(R.id.cloud_image);
		// The total is read once at creation and is not refreshed on resume.
		mTotalsCoins.setText(String.valueOf(SingMeApplication.getCoinsEarnt()));
	}

	private void processButtons() {

		Button goButton = (Button) findViewById(R.id.go_button);
		goButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {

			@Override
			public void onClick(View v) {
				super.onClick(v);

				mFlakeView.pause();

				Intent intent = new Intent(Go.this, TurnDialog.class);
				startActivity(intent);

				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

			}
		});
	}

	@SuppressLint("NewApi")
	private void performNotesAnimation() {

		mContainer = (RelativeLayout) findViewById(R.id.go_anim_layout);

		mFlakeView = new FlakeView(this);
		// The version string is parsed to an int, and only API levels at or above Honeycomb call
		// setLayerType. @SuppressLint keeps lint from flagging that newer call.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
			mFlakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		}

		mContainer.addView(mFlakeView);

	}

}
