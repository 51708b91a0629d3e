/*
 * Information screen with a single OK button. The button plays the click sound when sound is on,
 * logs an event through FlurryAgent and returns to Sing_meActivity with a zoom transition. The
 * root layout is kept so that onDestroy can detach its background drawable.
 */
package org.cyberel.sing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

public class UsernamePassword extends BaseActivity {

    private static final String TAG = "SING_ME_SOMETHING";
    private RelativeLayout mRelativeLayout;
    private SoundManager mSoundManager;
    private SingMeApplication mSingMeApplication;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get the sound manager
        mSingMeApplication = (SingMeApplication) getApplication();
        mSoundManager = mSingMeApplication.getSoundManager();
        setContentView(R.layout.username_password);
        // Held in a field only so that onDestroy can clear its background.
        mRelativeLayout = (RelativeLayout) findViewById(R.id.username_password_layout);

        final Button okButton = (Button) findViewById(R.id.login_error_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (SingMeApplication.getSound() == 1) {
                    mSoundManager.playSound(1);
                }
                FlurryAgent.logEvent("close button in AboutUs activity");
                final Intent intent = new Intent(UsernamePassword.this, Sing_meActivity.class);

                startActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the drawable stops the destroyed layout from keeping a reference to its
        // background; setBackgroundDrawable is the deprecated setter, which is why the warning is
        // suppressed.
        mRelativeLayout.setBackgroundDrawable(null);
    }

}
