package org.cyberel.sing;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dialog offering to go to the shop.
 */
public class BuyDialog extends BaseDialogActivity {

	/** Tag for logging */
	@SuppressWarnings("unused")
	private static final String TAG = "SING_ME_SOMETHING";

	/** Type face used */
	private static final String TYPE_FACE = "fonts/LuckiestGuy.ttf";

	/** New line */
	private static final String NEWLINE = System.getProperty("line.separator");

	/** The Buy dialog message */
	private TextView mBuyMessage;

	/** The Type Face used */
	private Typeface mTypeface;

	/** The Yes button */
	private Button mBuyOkButton;

	/** The No button */
	private Button mBuyCancelButton;

	/** To hold SingMe Application object*/
	private SingMeApplication mSingMeApplication;

	/** To hold sound object*/
	private SoundManager mSoundManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		mSingMeApplication = (SingMeApplication) getApplication();
		// The sound manager must be fetched before processButtons, whose listeners capture it.
		mSoundManager = mSingMeApplication.getSoundManager();

		setContentView(R.layout.buy_dialog);
		
		// Get the type face
		mTypeface = Typeface.createFromAsset(getAssets(), TYPE_FACE);		

		// Process the text view
		processTextView();

		// Buttons are looked up after setContentView, since findViewById needs the inflated
		// layout.
		processButtons();
	}

	/**
	 * Process the buttons.
	 */
	private void processButtons() {

		// Process the buy Ok Button
		mBuyOkButton = (Button) findViewById(R.id.buy_ok_button);
		mBuyOkButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
			@Override
			public void onClick(View v) {
				super.onClick(v);

				Intent intent = new Intent(BuyDialog.this, Shop.class);
				startActivity(intent);
				// Finishing after startActivity means back from Shop does not return to this
				// dialog.
				BuyDialog.this.finish();
			}
		});

		// Process the Cancel Button
		mBuyCancelButton = (Button) findViewById(R.id.buy_cancel_button);
		mBuyCancelButton.setOnClickListener( new BaseOnClickListener(mSoundManager) {
			@Override
			public void onClick(View v) {
				super.onClick(v);

				BuyDialog.this.finish();
			}
		});
	}

	/**
	 * Process the text view
	 */
	private void processTextView() {

		// Process the confirm message
		mBuyMessage = (TextView) findViewById(R.id.buy_message);
		mBuyMessage.setTypeface(mTypeface);
		// The message is whatever text SingMeApplication holds when the dialog is created.
		mBuyMessage.setText(SingMeApplication.getText());		
	}

	/**
	 * Launches the Settings activity.
	 */
	public void settings(View v) {
		// Unlike BaseActivity.settings, this does not reset the session counter.
		if (SingMeApplication.getSound() == 1) {
			mSoundManager.playSound(1);
		}
		// Show the Settings activity
		Intent intent = new Intent(BuyDialog.this, Settings.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}


	/**
	 * 
	 * Back to MAIN MENU activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens CreateGame without finishing the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(BuyDialog.this, CreateGame.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
		// Back is consumed here; other keys go to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
