/*
 * Shows the settings dialog and wires its buttons to close it, open the game-creation, account and
 * about screens, or compose a feedback email. Each click first runs the shared BaseOnClickListener
 * handling and logs a Flurry event. The sound toggle's initial state comes from the app-wide flag
 * in SingMeApplication. soundToggle updates that flag and writes a matching marker to a private
 * file. onCreate must fetch the SoundManager before processButtons runs, because every listener is
 * built with it.
 */
package org.cyberel.sing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cyberel.sing.enums.SingMeFile;

public class Settings extends BaseDialogActivity {
	private static final String EMAIL_ADDRESS = "feedback@app.example";
	private static final String EMAIL_SUBJECT = "Sing Me Something application feedback (v1.6.18)";
	private static final String TEXT_PLAIN = "text/plain";
	private static final String TAG = "SING_ME_SOMETHING";

    /**
     * Sound player taken from the application object; handed to every click listener and used for
     * the toggle's click sound.
     */
    private SoundManager mSoundManager;
	private SingMeApplication mSingMeApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingMeApplication = (SingMeApplication) this.getApplication();
        mSoundManager = mSingMeApplication.getSoundManager();
        setContentView(R.layout.settings);
        processButtons();
    }
    private void processButtons(){
        Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				FlurryAgent.logEvent("close button in settings activity");
			    // Only this dialog is closed; control returns to whatever screen started it.
			    finish();
			}
        });
        Button mainMenubutton = (Button) findViewById(R.id.main_menu_button);
        mainMenubutton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				FlurryAgent.logEvent("main menu button in settings");
				// Settings is not finished here, so pressing Back from CreateGame returns to this
				// dialog.
				Intent intent = new Intent(Settings.this, CreateGame.class);
				startActivity(intent);
			  	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		       }
        });
        ToggleButton soundTogglebutton = (ToggleButton) findViewById(R.id.sounds_toggle_button);
		
        // Only a stored value of exactly 1 shows the toggle as on; any other value, including 0,
        // leaves it unchecked.
        if ( SingMeApplication.getSound() == 1 ) {
        	soundTogglebutton.setChecked(true);
		} else {
			soundTogglebutton.setChecked(false);
		}
        Button accountbutton = (Button) findViewById(R.id.account_button);
        accountbutton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				FlurryAgent.logEvent("account button in setting");
				Intent intent = new Intent(Settings.this, SmsAccount.class);
				startActivity(intent);
			  	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		       }
        });
        Button aboutbutton = (Button) findViewById(R.id.about_button);
        aboutbutton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
		  @Override
		  public void onClick(View v) {
			super.onClick(v);
			FlurryAgent.logEvent("about button in setting ");
			Intent intent = new Intent(Settings.this, AboutUs.class);
			startActivity(intent);
		  	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		  }
        });
        Button feedBackbutton = (Button) findViewById(R.id.feedback_button);
        feedBackbutton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
			
			@Override
			public void onClick(View v) {
			    super.onClick(v);
				sendEmail();
			}
		});
    }
    
    protected void sendEmail() {
    	FlurryAgent.logEvent("feedback in setting");
        // EXTRA_EMAIL expects an array of recipients, hence the one-element array.
        String[] TO = {EMAIL_ADDRESS};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, EMAIL_SUBJECT);

        // The text/plain type lets the system offer any app that accepts plain-text shares, not
        // only mail clients.
        emailIntent.setType(TEXT_PLAIN);
		startActivity(emailIntent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

    }
    
    public void soundToggle(View view) {                                                    
        // The flag is read before it is updated, so the click sound plays when turning sound off
        // but not when turning it on.
        if ( SingMeApplication.getSound() == 1 ) {
            mSoundManager.playSound(1);
        }
        // The ToggleButton has already flipped its checked state when this runs, so this reads the
        // new setting.
        boolean on = ((ToggleButton) view).isChecked();
        String newValue  = null;
        // the sound setting is persisted as a marker string in the sound file
        if (on) {
        	SingMeApplication.setSound(1);
        	newValue = "11111";
        } else {
        	SingMeApplication.setSound(0);
        	newValue = "88888";
        }
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces the file's contents on each open, so the file holds only the
			// latest marker.
			fos = openFileOutput(SingMeFile.SING_ME_SOUND.getFileName(), Context.MODE_PRIVATE);
			fos.write(newValue.getBytes());
			fos.flush();
		} catch (FileNotFoundException e1) {
			Log.e(TAG, "FileNotFoundException :: " + SingMeFile.SING_ME_SOUND.getFileName() + " - " + e1.getMessage(), e1);
		} catch (IOException e) {
			Log.e(TAG, "IOException :: " + SingMeFile.SING_ME_SOUND.getFileName() + " - " + e.getMessage(), e);
		} finally {
			// Closing sits in finally so the stream is released even when the write fails; a close
			// error is logged rather than thrown.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "IOException (close):: " + SingMeFile.SING_ME_SOUND.getFileName() + " - " + e.getMessage(), e);
			}
		}
    }
}
