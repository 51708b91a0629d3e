/*
 * Shows the dialog that appears after a send succeeds and routes the user on. Its OK button logs
 * an analytics event and opens PlayRecord. The back key instead opens CreateGame and asks the
 * application to finish its parent activity.
 */
package org.cyberel.sing;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

/**
 * The dialog that is shown after a send succeeds.
 * 
 */
public class SendSuccess extends BaseDialogActivity {

    private static final String TAG = "SING_ME_SOMETHING";
    private static final String NEWLINE = System.getProperty("line.separator");

    private SingMeApplication mSingMeApplication;
    private SoundManager mSoundManager;
    
   /**
    * Creates the java object that is attached to this layout.
    * 
    * @param savedInstanceState 
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mSingMeApplication = (SingMeApplication)this.getApplication();
        mSoundManager = mSingMeApplication.getSoundManager();

        setContentView(R.layout.send_successful);
        Button sendOkButton = (Button) findViewById(R.id.send_successful_ok_button);
        // The listener is built with the sound manager, and super.onClick runs before this
        // handler's own steps.
        sendOkButton.setOnClickListener( new BaseOnClickListener(this.mSoundManager) {
			public void onClick(View view) {	
				super.onClick(view);
				FlurryAgent.logEvent("send successful button");				
   				Intent sendIntent = new Intent(SendSuccess.this, PlayRecord.class);
   				startActivity(sendIntent);
   				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);				
			}
		});
  
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		// The back key opens CreateGame and then calls finishParentActivity on the application.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent createIntent = new Intent (this, CreateGame.class);
			startActivity(createIntent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			mSingMeApplication.finishParentActivity();
			

		}
		// The back key is always consumed, so the default back handling never runs; any other key
		// returns whatever the superclass returns.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
