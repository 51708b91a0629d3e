package org.cyberel.sing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.enums.SingMeFile;
import org.cyberel.sing.json.ChangedPasswordJson;
import org.cyberel.sing.json.LoginJson;

/**
 * This class is used to manage the Sing Me Something account 
 * information
 *
 * USER NAME & PASSWORD
 * 
 * - Allow users to change their password with the Sing Me Something 
 *   web service and log in again with the new password
 * - Allow users to log out
 */
public class SmsAccount extends BaseActivity {
  private static final String TAG = "SING_ME_SOMETHING";
  
  // validation error messages
  private static final String VALIDATION_ERROR = "Sing Me Something Account Validation Error";
  private static final String USER_NAME_REQUIRED = "Please enter your User Name.";
  private static final String CURRENT_PASSWORD_REQUIRED = "Please enter your Current Password.";
  private static final String NEW_PASSWORD_REQUIRED = "Please enter your New Password.";
  private static final String CONFIRM_PASSWORD_REQUIRED = "Please confirm your New Password.";
  private static final String MISMATCH_PASSWORD_REQUIRED = "New and Confirm New Password must match.";
  private static final String DIFFERENT_NEW_PASSWORD_REQUIRED = "New password is identical to current password.";
  private static final String PASSWORD_CHANGED_OK = "Sing Me Something Account";
  
  private static final String KEY = "facebook-credentials";
  private static final String SET = "88888";
  
  // root layout of the account screen
  private RelativeLayout mRelativeLayout;

  // defined as application instance to hold local data
  private SingMeApplication mSingMeApplication;

  // manage application sounds
  private SoundManager mSoundManager;

  // used to determine network connectivity
  private ConnectivityManager mConnectivityManager;

  // used to access the Sing Me Something web service, change password and then login
  private ChangedPasswordJson mChangedPassword;
  private SMSHttpCall mSMSHttpCall;
  private UserLogin mUserLogin;
  
  // used to authenticate the user with the Sing Me Something web service
  private EditText mUserName;
  private EditText mCurrentPassword;
  private EditText mNewPassword;
  private EditText mNewConfirmPassword;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // define our application to hold and share stored information
    mSingMeApplication = (SingMeApplication)getApplication();
    mSingMeApplication.finishParentActivity(this);

    // define our application sound manager
    mSoundManager = mSingMeApplication.getSoundManager();
    
    // define our connectivity manager to determine if there is an 
    // active Internet connection
    mConnectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
      
    setContentView(R.layout.account);

    mRelativeLayout = (RelativeLayout)findViewById(R.id.account_layout);

    processButtons();
    
    mUserName = (EditText)findViewById(R.id.username_account);
    
    // disable the ability to change user name once one is stored
    String currentUserName = SingMeApplication.getUsername();
    // A stored user name locks the field, so the password change always applies to the account
    // already on record.
    if (TextUtils.isEmpty(currentUserName)){
    	mUserName.setEnabled(true);
    	mUserName.setFocusable(true);
    } else { 
        mUserName.setText(currentUserName);
    	mUserName.setFocusable(false);
    	mUserName.setEnabled(false);
    }
    
    mCurrentPassword = (EditText)findViewById(R.id.password_account);
    mNewPassword = (EditText)findViewById(R.id.new_password_account);
    mNewConfirmPassword  = (EditText)findViewById(R.id.retype_password_account);
  }

  @Override
  protected void onStop() {
    super.onStop();
    cancelAsyncTasks();
  }

  @Override
  protected void onPause() {
    super.onPause();
    cancelAsyncTasks();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mRelativeLayout.setBackgroundDrawable(null);	// release the background drawable
    
    cancelAsyncTasks();
  }

  /**
   * Returning true consumes back, which opens CreateGame instead of finishing this activity.
   * Other keys go to the system.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent intent = new Intent(SmsAccount.this, CreateGame.class);
      startActivity(intent);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
  }
  
  /**
   * Called from onPause, onStop and onDestroy, so a running request is cancelled as soon as the
   * screen leaves the foreground. A cancelled AsyncTask skips onPostExecute, which means no
   * follow-up login or screen change happens. Cancelling a finished task does nothing.
   */
  private void cancelAsyncTasks() {
    if (mSMSHttpCall != null) {
      mSMSHttpCall.cancel(true);
    }

    if (mUserLogin != null) {
      mUserLogin.cancel(true);
    }
  }  

  private void processButtons() {
    Button closeAccountButton = (Button)findViewById(R.id.close_account_button);
    closeAccountButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View view) {
          // play sound if required
          if (SingMeApplication.getSound() == 1) {
            mSoundManager.playSound(1);
          }

          // return to the create game screen
          Intent intent = new Intent(SmsAccount.this, CreateGame.class);
          startActivity(intent);
          overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }	            	
      }
    );

    Button saveAndCloseButton = (Button)findViewById(R.id.save_and_close_button);
    saveAndCloseButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View view) {
          // play sound if required
          if (SingMeApplication.getSound() == 1) {
              mSoundManager.playSound(1);
          }

          // capture entered information and update the web-service; the new password is stored
          // once the server has accepted it
          if ((!isChangedPasswordValid()) || (!changePassword())) {
            return;
          }
        }
      }
    );

    Button logoutAccountButton = (Button)findViewById(R.id.logout_and_close_button);
    logoutAccountButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View view) {
          // play sound if required
          if (SingMeApplication.getSound() == 1) {
            mSoundManager.playSound(1);
          }

          // clear the stored credentials
          logoutFromSMS();

          // After logout, navigation goes to Sing_meActivity rather than back to CreateGame.
          Intent intent = new Intent(SmsAccount.this, Sing_meActivity.class);
          startActivity(intent);
          overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }	            	
      }
    );
  }
  
  protected void logoutFromSMS() {
    FlurryAgent.logEvent("logout from app");

    // remove stored information
    SharedPreferences.Editor editor = getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
    editor.clear();
    editor.commit();

    // display message to confirm logout
    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_logged_out), Toast.LENGTH_LONG).show();
    
    FileOutputStream fos;
    // Overwrite Private File
    try {
      // MODE_PRIVATE truncates the file, so its old contents are replaced by SET rather than the
      // file being deleted. Each file has its own try block, so a failure on this one still lets
      // the second one be overwritten.
      fos = openFileOutput(SingMeFile.SING_ME_SOMETHING.getFileName(), Context.MODE_PRIVATE);
      fos.write(SET.getBytes());
      fos.flush();
      fos.close();        
    } catch (FileNotFoundException fnfe) {
      Log.e(TAG, "cyberel FileNotFoundException = " + fnfe.getMessage(), fnfe);
    } catch (IOException ioe) {
      Log.e(TAG, "cyberel IOException = " + ioe.getMessage(), ioe);
    }
    
    // Overwrite Private File
    try {
      fos = openFileOutput(SingMeFile.SING_ME_TOKEN.getFileName(), Context.MODE_PRIVATE);
      fos.write(SET.getBytes());
      fos.flush();
      fos.close();
    } catch (FileNotFoundException fnfe) {
      Log.e(TAG, "singmetoken FileNotFoundException = " + fnfe.getMessage(), fnfe);
    } catch (IOException ioe) {
      Log.e(TAG, "singmetoken IOException = " + ioe.getMessage(), ioe);
    }
  }

  /**
   * Keeping the task in a field lets cancelAsyncTasks and the dialog cancel listener reach it. The
   * outcome is handled in SMSHttpCall.onPostExecute, not by this return value.
   */
  protected boolean changePassword () {
    mSMSHttpCall = new SMSHttpCall();
    mSMSHttpCall.execute((String)null);
    return true;
  }

  /**
   * Checks run in a fixed order and only the first failure is reported, with one dialog per press.
   * Whitespace-only input passes the empty checks, and the equality checks compare untrimmed text.
   */
  protected boolean isChangedPasswordValid() {
    boolean isValid = false;
    Animation shake = AnimationUtils.loadAnimation(SmsAccount.this, R.anim.shake);
  
    if (TextUtils.isEmpty(mUserName.getText())) {
    	mUserName.startAnimation(shake);
    	// throw message
    	AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, USER_NAME_REQUIRED);
    	alertDialog.show();
    } else if (TextUtils.isEmpty(mCurrentPassword.getText())) {
    	mCurrentPassword.startAnimation(shake);
    	// throw message
    	AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, CURRENT_PASSWORD_REQUIRED);
    	alertDialog.show();
    } else if (TextUtils.isEmpty(mNewPassword.getText())) {
    	mNewPassword.startAnimation(shake);
    	// throw message
    	AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, NEW_PASSWORD_REQUIRED);
    	alertDialog.show();
    } else if (TextUtils.isEmpty(mNewConfirmPassword.getText())) {
    	mNewConfirmPassword.startAnimation(shake);
    	// throw message
    	AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, CONFIRM_PASSWORD_REQUIRED);
    	alertDialog.show();
    } else if (!mNewConfirmPassword.getText().toString().equals(mNewPassword.getText().toString())) {
    	mNewPassword.startAnimation(shake);
    	mNewConfirmPassword.startAnimation(shake);
    	// throw message
    	AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, MISMATCH_PASSWORD_REQUIRED);
    	alertDialog.show();
    } else if (mCurrentPassword.getText().toString().equals(mNewPassword.getText().toString())) {
    	mCurrentPassword.startAnimation(shake);
    	mNewPassword.startAnimation(shake);
    	// throw message
    	AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, DIFFERENT_NEW_PASSWORD_REQUIRED);
    	alertDialog.show();
    } else { 
    	isValid = true;
    }
    return isValid;
  }
  
  private AlertDialog buildAlertDialog (String alertTitle, String alertMessage) {
    // construct the alert dialog
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle(alertTitle);
    alertDialog.setMessage(alertMessage);
    alertDialog.setButton(
      "OK",
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // do nothing - just close the dialog
          return;
        }
      }
    );

    return alertDialog;
  }

  private AlertDialog buildAlertDialogSaveAndClose (String alertTitle, String alertMessage) {
    // construct the alert dialog
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle(alertTitle);
    alertDialog.setMessage(alertMessage);
    alertDialog.setButton(
      "OK", 
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // record the save and close event
          FlurryAgent.logEvent("save and close button in Account activity");
          overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
          return;
        }
      }
    );

    return alertDialog;
  }

  /**
   * Builds a listener that cancels the given task when its progress dialog is cancelled. The task
   * must already exist when this is called.
   */
  public DialogInterface.OnCancelListener buildOnCancelListener (final AsyncTask asyncTask) {
    return new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialogInterface) {
        asyncTask.cancel(true);
      }
    };
  }

  /**
   * Logs in again with the new password after a successful change. On success it stores the login
   * result and returns to CreateGame.
   */
  private class UserLogin extends AsyncTask<String, Void, LoginJson> {
    private final ProgressDialog dialog = new ProgressDialog(SmsAccount.this);

    protected void onPreExecute() {
      super.onPreExecute();
      
      // verify connection to Internet because if no connection then no point in trying to login
      if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
        // doInBackground is still scheduled after this cancel, which is why it checks isCancelled
        // first. onPostExecute is then skipped, so no dialog is left showing.
        cancel(true);
      } else {
        dialog.setMessage(getResources().getString(R.string.progress_login));
        dialog.setCancelable(true);
        // The back key dismisses the dialog and cancels the task through the listener, but a touch
        // outside the dialog does not.
        dialog.setCanceledOnTouchOutside(false);
        // The caller assigns mUserLogin before calling execute, so the field already refers to
        // this task here.
        dialog.setOnCancelListener(buildOnCancelListener(mUserLogin));
        dialog.show();
      }
    }

    protected void onProgressUpdate(Void... values) {
      super.onProgressUpdate(values);
    }

    @Override
    protected LoginJson doInBackground(String... params) {
      LoginJson loginJson = null;
      if (isCancelled()) {
        return null;
      } else {
    	  // login with the new password
    	  String loginJSON =  SING_ME_WEB_SERVICES.LOGIN_KEY.processEnum(mUserName.getText().toString().trim(), mNewConfirmPassword.getText().toString().trim());
    	  loginJson = SING_ME_WEB_SERVICES.LOGIN_KEY.parseJSONString(loginJSON, LoginJson.class);
        
          // abort process if web service call was cancelled
          if (isCancelled()) {
            return null;
          }
      }
      
      return loginJson;
    }
    
    @Override
    protected void onCancelled() {
      SingMeApplication.dismissCancelledDialog(dialog);
    }

    @Override
    protected void onPostExecute(LoginJson loginJson) {
      // clear the progress dialog
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      
      // if the web service does not respond, then let the user know
      // Note: this is dependent on the method defined for each enum request in SING_ME_WEB_SERVICES 
      if (loginJson == null) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
      } else {
        // if there was an error during the login process, then 
        // go to the username-password activity
        if (loginJson.getError() != null) {
          Intent intent = new Intent(SmsAccount.this, UsernamePassword.class);
          startActivity(intent);
          overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        } else {
          // store the login result
          SingMeApplication.setmLoginJson(loginJson);

          // return to the create game screen
          Intent intent = new Intent(SmsAccount.this, CreateGame.class);
          startActivity(intent);
          overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
      }
    }
  }
  
  /**
   * Sends the change-password request and, if the reply carries a log, chains a UserLogin with the
   * new password.
   */
  private class SMSHttpCall extends AsyncTask<String, Void, ChangedPasswordJson> {
    private final ProgressDialog dialog = new ProgressDialog(SmsAccount.this);
    
    protected void onPreExecute() {
      super.onPreExecute();
      
      // verify connection to Internet because if no connection then no point in trying to change the password
      if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
        cancel(true);
      } else {
        dialog.setMessage(getResources().getString(R.string.progress_changing_your_password));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The caller assigns mSMSHttpCall before calling execute, so the field already refers to
        // this task here.
        dialog.setOnCancelListener(buildOnCancelListener(mSMSHttpCall));
        dialog.show();
      }
    }
    
    protected void onProgressUpdate(Void... values) {
      super.onProgressUpdate(values);
    }
    
    @Override
    protected ChangedPasswordJson doInBackground(String... params) {
      ChangedPasswordJson changedUserPasswordJson = null;
      if (isCancelled()) {
        return null;
      } else {
    	  // request the password change
    	  String changedPasswordJSON =  SING_ME_WEB_SERVICES.CHANGE_PASSWORD.processEnum(mUserName.getText().toString().trim(), mCurrentPassword.getText().toString().trim(), mNewConfirmPassword.getText().toString().trim(), mNewConfirmPassword.getText().toString().trim());
    	  changedUserPasswordJson = SING_ME_WEB_SERVICES.CHANGE_PASSWORD.parseJSONString(changedPasswordJSON, ChangedPasswordJson.class);
        
          // abort process if web service call was cancelled
          if (isCancelled()) {
            return null;
          }
      }
      
      return changedUserPasswordJson;
    }
    
    @Override
    protected void onCancelled() {
      SingMeApplication.dismissCancelledDialog(dialog);
    }

    @Override
    protected void onPostExecute(ChangedPasswordJson result) {
      // clear the progress dialog
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      
      // Note: this is dependent on the method defined for each enum request in SING_ME_WEB_SERVICES 
      if (result != null) {
        // save the results for access after Async call returns
    	mChangedPassword = result;
        
        // verify password changed
        if (mChangedPassword.getLog() != null) {
          SingMeApplication.setUsername(mUserName.getText().toString().trim());
          // Validation has already required this field to equal the new password field
          // (compared before trimming), so the confirm field supplies the new password.
          SingMeApplication.setUserPassword(mNewConfirmPassword.getText().toString().trim());
          // login in with user name and changed password	
          // if success, then return to create game
          mUserLogin = new UserLogin();
          // A non-null log in the reply counts as a successful change. The login that follows is
          // chained here, so it starts only after the change request has completed.
          mUserLogin.execute(mUserName.getText().toString().trim(), mNewConfirmPassword.getText().toString().trim());
        } else {
      	  // show the error returned by the web service
      	  AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, mChangedPassword.getError().trim());
          alertDialog.show();
        }
      } else {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
      }
    }
  }
}
