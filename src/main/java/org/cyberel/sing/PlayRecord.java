package org.cyberel.sing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.cyberel.sing.json.CreateGameJson;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.json.SaveRecordJson;
import org.cyberel.sing.value.objects.SongVO;

public class PlayRecord extends BaseActivity {
  /**
   * Requested at login. publish_stream is what allows the post to me/feed.
   */
  private static final String[] PERMISSIONS = new String[] { "publish_stream",
      "email" };
  private static final String NEWLINE = System.getProperty("line.separator");
  private static final String TYPE_FACE = "fonts/LuckiestGuy.ttf";
  private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
  private static final String KEY = "facebook-credentials";
  private static final String TOKEN = "access_token";
  private static final String EXPIRES = "expires_in";
  private static final String TAG = "SING_ME_SOMETHING";
  private static final String WAV = ".WAV";
  private static final String SONG = "/song";
  private static final String ON_SING_ME_SOMETHING = " on Sing Me Something";
  private static final String RECORDING_OF = "Recording of ";
  private static final String SECOND = " second recording";
  private static final String YOUR_RECORDING_IS_HERE = "Your recorded song is here: ";
  private static final String SECONDS = " seconds recording";

  private Facebook mFacebook = new Facebook(APP_ID);
  private SoundManager mSoundManager;
  private final AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(
      mFacebook);
  private TextView mDurationTextLiteral;
  private SingMeApplication mSingMeApplication;
  private SongVO mSongVO;
  private CreateGameJson mCreateGameJson;
  private LoginJson mLoginJson;
  private SaveRecordJson mSaveRecordJson;
  private ToggleButton mPlayButton;
  private Button mSaveRecordingButton;
  private volatile RelativeLayout mPostToFacebookButton;
  private volatile RelativeLayout mShopButton;
  private Button mMainMenuButton;
  private String mFileName;
  private MediaPlayer mMediaPlayer = null;
  private AudioManager mAudioManager;
  private boolean mSDCardAvailable = false;
  private String mMessageToPost;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    mSingMeApplication = (SingMeApplication) getApplication();
    mSoundManager = mSingMeApplication.getSoundManager();

    // getting the shared game state
    mLoginJson = SingMeApplication.getmLoginJson();
    mSongVO = SingMeApplication.getSong();
    // manufactureRecordingFile reads the game id from this object, so it must be set before the
    // file name is built. For example, game id 42 gives "<external storage>/song42.WAV".
    mCreateGameJson = SingMeApplication.getCreateGame();
    mSaveRecordJson = SingMeApplication.getSaveRecord();

    // set the content view for the play recording
    setContentView(R.layout.play);

    // show the recording duration
    processDurationLiteral();

    // create buttons for recording, rerecording & submission
    processButtons();

    // allow activities to exit
    mSingMeApplication.finishParentActivity(this);

    // check volume levels
    checkAudioSoundLevels();

    // check SD Card is mounted
    checkSDCardIsMounted();

    // work out the recording file name
    mFileName = manufactureRecordingFile();
  }

  /*****************************************
   * Flurry check to see if SD Card is mounted and also we have permission
   ****************************************/
  private void checkSDCardIsMounted() {
    // manufactureRecordingFile reads this flag, so onCreate runs this check before building the
    // file name.
    mSDCardAvailable = isSdPresent(true);
    if (!mSDCardAvailable) {
      FlurryAgent.logEvent("checkSDCardIsMounted :: NO SD Card");
      // Only a warning is shown. The recording path falls back to the cache directory when no
      // external file exists.
      Toast.makeText(this, getResources().getString(R.string.toast_warning_sd_card_not_mounted), Toast.LENGTH_LONG).show();
    }
  }

  
  
  /*****************************************
   * Check that the SD card is Mounted or not
   * @param require_write
   ****************************************/ 
  public static boolean isSdPresent(boolean require_write) {
    // Mounted with require_write false keeps this initial true. Read-only media passes only when
    // writing is not required. Every other state gives false.
    boolean rv = true;
    final String state = Environment.getExternalStorageState();
    Log.v(TAG, "storage state is " + state);
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (require_write) {
        // MEDIA_MOUNTED alone is not trusted for writing. The probe file must actually be created.
        rv = checkFsWritable();
        Log.v(TAG, "storage writable is " + rv);
      }
    } else if (!require_write && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      // read only is good enough when we don't need write
      rv = true;
    } else {
      rv = false;
    }
    return rv;
  }
  
  /*****************************************
   * Static check on SD card Filesystem Writable
   ****************************************/ 
  private static boolean checkFsWritable() {
    // Create a temporary file to see whether a volume is really writeable.
    String directoryName = Environment.getExternalStorageDirectory().toString() + "/SMS";
    File directory = new File(directoryName);
    if (!directory.isDirectory()) {
      // A directory that cannot be created means the volume is treated as not writable.
      if (!directory.mkdirs()) {
        return false;
      }
    }
    File f = new File(directoryName, ".smsprobe");
    try {
      // A leftover probe is removed first. createNewFile also returns false for an existing file,
      // and that must not be read as "not writable".
      if(f.exists()) {
        f.delete();
      }
      if (!f.createNewFile()){
        return false;
      }
      // The probe file is removed, so only the SMS directory remains afterwards.
      f.delete();

      return true;
    } catch (IOException ex) {
      return false;
    }
  }

  /*****************************************
   * Build path for the recording file
   ****************************************/   
  private String manufactureRecordingFile() {
    // create the file name on the external storage
    String fileName = Environment.getExternalStorageDirectory().toString() + SONG + mCreateGameJson.getGame_id() + WAV;

    File recordingFile = new File(fileName);

    // recording exists, so try to write over it.
    if(recordingFile.exists()) {
      try{
        recordingFile.createNewFile();
      } catch(IOException e) {
        Log.i(TAG,"Cannot write to SD CARD - try internal storage", e);
      }
    }
    else if (!mSDCardAvailable) {
      // put into the application cache directory
      Log.i(TAG,"Could not find file = "+fileName);

      try {
        recordingFile = new File(getCacheDir(), SONG + mCreateGameJson.getGame_id() + WAV);
        recordingFile.createNewFile();
        // The second argument false makes the file readable by every user, not only the owner, so
        // a process outside the app can open it.
        recordingFile.setReadable(true, false);
        // The path switches to the cache file only if creating it succeeded. On IOException the
        // external path is returned unchanged.
        fileName = recordingFile.getAbsolutePath();
      } catch (IOException e) {
        FlurryAgent.logEvent("Exceptional recording file");
      }
    }

    return fileName;
  }

  /*****************************************
   * Use Audio Manager to check the music volume
   ****************************************/ 
  private void checkAudioSoundLevels() {
    mAudioManager = (AudioManager) this.getApplication().getSystemService(
        Context.AUDIO_SERVICE);
    // check music muted
    if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
      // The warning shows only when the music volume is exactly 0. Playback still goes ahead.
      Toast.makeText(this, getResources().getString(R.string.toast_warning_music_muted), Toast.LENGTH_LONG).show();
    }
  }

  /*****************************************
   * Store the Facebook access token and expiry
   * @param fb
   ****************************************/   
  public boolean saveCredentials(Facebook fb) {
    Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
    editor.putString(TOKEN, fb.getAccessToken());
    editor.putLong(EXPIRES, fb.getAccessExpires());
    // commit writes synchronously and reports whether the write succeeded.
    return editor.commit();
  }

  /*****************************************
   * Load the stored Facebook access token and expiry
   * @param fb
   ****************************************/ 
  public boolean restoreCredentials(Facebook fb) {
    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
    // If nothing was saved, the token reads back as null and the expiry as 0, so the session is
    // invalid and postToFacebook goes through login.
    fb.setAccessToken(sharedPreferences.getString(TOKEN, null));
    fb.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
    return fb.isSessionValid();
  }

  /*****************************************
   * Put the Literal text in place based on the duration of the Recording
   ****************************************/ 
  private void processDurationLiteral() {

    // set up the typeface
    Typeface typeFace = Typeface.createFromAsset(getAssets(), TYPE_FACE);

    // setup the recording duration
    mDurationTextLiteral = (TextView) findViewById(R.id.twenty_second_maximum);
    mDurationTextLiteral.setTypeface(typeFace);

    // set the duration text literal...
    if (SingMeApplication.getLength() > 1) {
      mDurationTextLiteral.setText(SingMeApplication.getLength() + SECONDS);
    } else {
      mDurationTextLiteral.setText(SingMeApplication.getLength() + SECOND);
    }
    // show the literal that has been put in.
    mDurationTextLiteral.setVisibility(View.VISIBLE);
    
    // set up the typeface
    TextView playYourRecordingLiteral = (TextView) findViewById(R.id.play_your_recording_literal);
    playYourRecordingLiteral.setTypeface(typeFace);

    
  }

  /*****************************************
   * Put reference to buttons
   ****************************************/ 
  private void processButtons() {
    // toggle for play or stop!
    mPlayButton = (ToggleButton) findViewById(R.id.play_recording_button);
    // Checking starts playback. Unchecking stops and releases the player.
    mPlayButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          playPerformance();
        } else {
          pauseRecordPerformance(buttonView);
        }
      }
    });

    // here is the old save recording button which now does the email sending
    mSaveRecordingButton = (Button) findViewById(R.id.save_recording_button);
    mSaveRecordingButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
      @Override
      public void onClick(View v) {
        super.onClick(v);
        sendSongUrlViaEmail();
      }
    });
    
    // here is the post to Facebook button
    ImageView postToFacebookButtonI = (ImageView)findViewById(R.id.post_to_facebook_button_image);
    TextView postToFacebookButtonT = (TextView)findViewById(R.id.post_to_facebook_button_text);
    mPostToFacebookButton = (RelativeLayout)findViewById(R.id.post_to_facebook_button);
    mPostToFacebookButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
      @Override
      public void onClick(View v) {
        super.onClick(v);
        // Disabled to block repeated posts. It becomes clickable again only through
        // setAllButtonsClickable, which the play and stop paths call.
        mPostToFacebookButton.setClickable(false);
        postToFacebook();
      }
    });
    
    // Touches on the child image are forwarded to the parent layout. It shows pressed on DOWN and
    // clicks on UP. Returning false lets the child still handle the event.
    postToFacebookButtonI.setOnTouchListener(new OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
              mPostToFacebookButton.setPressed(false);
              mPostToFacebookButton.invalidate();
              mPostToFacebookButton.performClick();
          } 
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
              mPostToFacebookButton.setPressed(true);
              mPostToFacebookButton.invalidate();
          }
          return false;
      }
    });
    
    // Same forwarding as the image, for the text child.
    postToFacebookButtonT.setOnTouchListener(new OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
              mPostToFacebookButton.setPressed(false);
              mPostToFacebookButton.invalidate();
              mPostToFacebookButton.performClick();
          } 
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
              mPostToFacebookButton.setPressed(true);
              mPostToFacebookButton.invalidate();
          }
          return false;
      }
    });

    // Shop button which takes you to the other activity
    ImageView shopButtonI = (ImageView)findViewById(R.id.shop_button_image);
    TextView shopButtonT = (TextView)findViewById(R.id.shop_button_text);
    mShopButton = (RelativeLayout) findViewById(R.id.shop_button);
    mShopButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
      @Override
      public void onClick(View v) {
        super.onClick(v);
        FlurryAgent.logEvent("shop button in playrecord");
        // Opening the shop finishes this screen, so returning from the shop does not come back
        // here.
        Intent shop_screen = new Intent(PlayRecord.this, Shop.class);
        startActivity(shop_screen);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
      }
    });
    
    // Same press and click forwarding as the Facebook button, targeting the shop layout.
    shopButtonI.setOnTouchListener(new OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
              mShopButton.setPressed(false);
              mShopButton.invalidate();
              mShopButton.performClick();
          } 
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
              mShopButton.setPressed(true);
              mShopButton.invalidate();
          }
          return false;
      }
    });
   
    shopButtonT.setOnTouchListener(new OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
              mShopButton.setPressed(false);
              mShopButton.invalidate();
              mShopButton.performClick();
          } 
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
              mShopButton.setPressed(true);
              mShopButton.invalidate();
          }
          return false;
      }
    });

    // move to the create game to start another
    mMainMenuButton = (Button) findViewById(R.id.main_menu_button);
    mMainMenuButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
      @Override
      public void onClick(View v) {
        super.onClick(v);
        FlurryAgent.logEvent("main menu button in playrecord");
        // Starts a new game flow and finishes this screen.
        Intent create_game_screen = new Intent(PlayRecord.this, CreateGame.class);
        startActivity(create_game_screen);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
      }
    });
  }
  
  /*****************************************
   * Login and post
   ****************************************/   
  protected void postToFacebook() {
    // record message to Facebook
    FlurryAgent.logEvent("post to facebook button");

    //Get existing access_token if any
    restoreCredentials(mFacebook);
    // are we coming in from new screen?
    mMessageToPost = getIntent().getStringExtra("facebookMessage");
    
    // Used when the launching intent carries no "facebookMessage" extra. It includes the user name
    // and the saved file URL.
    if (mMessageToPost == null) {
      // default message to post
      mMessageToPost = mLoginJson.getUser_name()
          + " has just recorded another song on Sing Me Something! Check out the recording here: "
          + mSaveRecordJson.getFileUrl();
    }

    // only authorize if the session is not valid
    if (!mFacebook.isSessionValid()) {
      // The post happens later, in LoginDialogListener.onComplete, which reads mMessageToPost as
      // set above.
      loginAndPostToWall(mMessageToPost);
    } else {
      // just post to the wall here
      postToWall(mMessageToPost);
    }
  }

  /*****************************************
   * Post to a wall graph user
   ****************************************/   
  private void postToWall(String message) {
    Bundle parameters = new Bundle();
    parameters.putString("message", message);
    parameters.putString("description", "topic share");
    try {
      // The runner performs the request on a background thread. Its listener callbacks arrive off
      // the UI thread.
      mAsyncRunner.request("me/feed", parameters, "POST", buildRequestListener(), null);
    } catch (Exception e) {
      Log.e(TAG, "Post song to facebook failed", e);
    }
  }

  /*****************************************
   * Make anonymous Class
   ****************************************/    
  private RequestListener buildRequestListener() {
    return new RequestListener() {
      // we don't do anything smart with the response
      public void onComplete(String response, Object state) {
        // inform the user that the recording has been posted
        // need to run this on the UI thread
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_posted_to_fb),
                Toast.LENGTH_LONG).show();
          }
        });
      }

      // Request failures are only logged; the user gets no toast for them.
      public void onIOException(IOException e, Object state) {
        Log.i(TAG, "mAsyncRunner request \"me\" -  IOException ");
      }

      public void onFileNotFoundException(FileNotFoundException e,
          Object state) {
        Log.i(TAG, "mAsyncRunner request \"me\" -  onFileNotFoundException ");
      }

      public void onMalformedURLException(MalformedURLException e,
          Object state) {
        Log.i(TAG, "mAsyncRunner request \"me\" -  onMalformedURLException ");
      }

      public void onFacebookError(FacebookError e, Object state) {
        Log.i(TAG, "mAsyncRunner request -  onFacebookError ");
      }
    };
  }

  /*****************************************
   * Log in to Facebook; the dialog listener posts afterwards
   ****************************************/    
  private void loginAndPostToWall(String message) {
    // FORCE_DIALOG_AUTH makes the SDK use its login dialog rather than single sign-on, so
    // results arrive through the DialogListener.
    mFacebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
  }

  /*****************************************
   * Share the song URL by email
   ****************************************/ 
  protected void sendSongUrlViaEmail() {
    FlurryAgent.logEvent("save record button");
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, RECORDING_OF + mLoginJson.getUser_name() + ON_SING_ME_SOMETHING);
    // A plain-text type lets any app that handles ACTION_SEND take the share, not only email
    // clients.
    emailIntent.setType("text/plain");
    emailIntent.putExtra(Intent.EXTRA_TEXT, YOUR_RECORDING_IS_HERE + mSaveRecordJson.getFileUrl());
    startActivity(emailIntent);
    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
  }

  /*****************************************
   * Stop and release the playback of the performance
   ****************************************/ 
  protected void pauseRecordPerformance(View view) {
    // play sound
    if(SingMeApplication.getSound() == 1) mSoundManager.playSound(1);
    // then set buttons to clickable
    setAllButtonsClickable();
    // stop playing the file.
    if (mMediaPlayer != null) {
      // stop, then release, then null, so the next play builds a fresh player and a second stop
      // skips this block.
      mMediaPlayer.stop();
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
  }

  /*****************************************
   * Plays the recording if it exists
   ****************************************/ 
  protected void playPerformance() {
    // play sound
    if(SingMeApplication.getSound() == 1) mSoundManager.playSound(1);
    FlurryAgent.logEvent("play your own record");

    // check the file exists if it does not then turn it off again.
    File recordingFile = new File(mFileName);

    // recording file?
    if (!recordingFile.exists()) {
      // toast up the fact you cannot find your recording.
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_cannot_find_recording),
          Toast.LENGTH_LONG).show();
      // With no file to play, the buttons are restored straight away.
      setAllButtonsClickable();
    } else {
      try {
        // A new player is created for every play. The previous one is released by the stop path or
        // on completion.
        mMediaPlayer = new MediaPlayer();
        MediaPlayer.OnCompletionListener listener = new OnCompletionListener() {
          // on completion set all buttons to clickable
          public void onCompletion(final MediaPlayer mp) {
            // set the buttons to clickable.
            setAllButtonsClickable();
            // set the toggle button to off
            if(mPlayButton.isChecked())  mPlayButton.setChecked(false);
            mp.release();
          }
        };
        mMediaPlayer.setOnCompletionListener(listener);
        mMediaPlayer.setDataSource(mFileName);
        mMediaPlayer.prepare();
        // the other buttons wait until the recording ends or is stopped
        setAllButtonsNotClickable();
        mMediaPlayer.start();
      } catch (Exception e) {
        // Any failure while setting the source, preparing or starting restores the buttons.
        Log.e(TAG, "Performance play back problem "  + e.getMessage(), e);
        e.printStackTrace();
        setAllButtonsClickable();
      }
    }
  }

  /*****************************************
   * Set all buttons to not clickable.
   ****************************************/ 
  private void setAllButtonsNotClickable() {
    mSaveRecordingButton.setClickable(false);    
    mPostToFacebookButton.setClickable(false);
    mShopButton.setClickable(false);
    mMainMenuButton.setClickable(false);
  }

  /*****************************************
   * Set all buttons to be clickable
   ****************************************/   
  private void setAllButtonsClickable() {
    mSaveRecordingButton.setClickable(true);
    mPostToFacebookButton.setClickable(true);
    mShopButton.setClickable(true);
    mMainMenuButton.setClickable(true);
  }

  /*****************************************
   * A recording still playing stops with the screen
   ****************************************/ 
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
  }

  /*****************************************
   * Check for keyboard presses
   ****************************************/ 
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
    // Back always returns to CreateGame and finishes this screen instead of popping to the
    // previous activity.
    case KeyEvent.KEYCODE_BACK:
      Intent createGameScreen = new Intent(this, CreateGame.class);
      startActivity(createGameScreen);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
      finish();
      break;
    // The volume keys adjust the music stream, the one playback uses, and show the volume UI.
    // Returning true consumes the key.
    case KeyEvent.KEYCODE_VOLUME_UP:
      mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
      break;
    case KeyEvent.KEYCODE_VOLUME_DOWN:
      mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
      break;
    default:
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  /*****************************************
   * Dialog Listener
   ****************************************/   
  private class LoginDialogListener implements DialogListener {
    public void onComplete(Bundle values) {
      // grab the credentials
      saveCredentials(mFacebook);
      // pass into post to wall
      if (mMessageToPost != null) {
        postToWall(mMessageToPost);
      }
    }

    public void onFacebookError(FacebookError error) {
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_authentication_fb_failed),
          Toast.LENGTH_LONG).show();
    }

    public void onError(DialogError error) {
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_authentication_fb_failed),
          Toast.LENGTH_LONG).show();
    }

    public void onCancel() {
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_authentication_fb_cancelled),
          Toast.LENGTH_LONG).show();
    }
  }
}
