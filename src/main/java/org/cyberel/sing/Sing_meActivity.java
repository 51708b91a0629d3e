/*
 * Runs the app's launch and sign-in screen. On creation it clears shared application fields and
 * deletes matching stray files, prunes stored nudge times, and reads small files from internal
 * storage into SingMeApplication. If an earlier successful login left its marker, it shows a
 * splash animation and logs in with the stored token. Otherwise it shows a form for username and
 * password login, registration, password recovery and Facebook login. Username, token and Facebook
 * logins all end in SMSHttpCall, which posts a WebServiceRequest in the background and, on
 * success, saves the marker and token and opens CreateGame. Pending tasks are cancelled whenever
 * the activity pauses, stops or is destroyed.
 */
package org.cyberel.sing;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.enums.SingMeFile;
import org.cyberel.sing.json.FacebookLoginJson;
import org.cyberel.sing.json.LoginJson;

public class Sing_meActivity extends BaseActivity {

	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Preference keys inside the KEY preferences file. saveCredentials writes both, and
	 * restoreCredentials reads them back with null and 0 as defaults when they are absent.
	 */
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	/**
	 * Permissions requested by the forced-dialog authorization in loginAndPostToWall.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream", "email" };

	private static final String TAG = "SING_ME_SOMETHING";
	/**
	 * Marker that processFiles writes to SING_ME_SOMETHING after a successful login. Because it
	 * contains '@', onCreate reads it back into savedLogin on the next launch and takes the splash
	 * and token-login branch.
	 */
	private static final String SET = "@@@@@";
	/**
	 * Passed as the last parameter of the FB_LOGIN and LOGIN_ACCESS_TOKEN_V3 requests. COINS_500
	 * is passed only with FB_LOGIN.
	 */
	private static final String ANDROID_1 = "1";
	private static final String COINS_500 = "500";
	/**
	 * Age limit for nudge records, in seconds. readNudgeData divides nanosecond differences by
	 * BILLION before comparing against it.
	 */
	private static final long THIRTY_MINUTES = 1800;
	private static final double BILLION = 1000000000.0;
	private static final String OK = "OK";
	/**
	 * Static, so the value set through setPayload is shared by every instance of this activity and
	 * survives an instance being recreated.
	 */
	private static String mPayload;
	/**
	 * Separates the key from the time in each nudge record line.
	 */
	private static final String HASH = "#";
	private static final String NEWLINE = System.getProperty("line.separator");

	private Facebook mFacebook = new Facebook(APP_ID);
	private FacebookDetails mFacebookDetails;
	private SMSHttpCall mSMSHttpCall;
	private EditText mUserName;
	private EditText mCurrentPassword;
	private String mMessageToPost;
	/**
	 * Set before each SMSHttpCall is executed, because that task's onPreExecute reads it for its
	 * progress dialog.
	 */
	private String mDialogMessage;
	private WebServiceRequest mWebServiceRequest;
	private String mDeviceId;
	private ConnectivityManager mConnectivityManager;
	/**
	 * Maps each nudge key to the wall-clock time, in nanoseconds, at which it was recorded. Being
	 * a TreeMap, it makes writeNudgeData emit records sorted by key.
	 */
	private final Map<String, Long> nudgeTimes = new TreeMap<String, Long>();
	private SingMeApplication mSingMeApplication;
	private SoundManager mSoundManager;
	private FacebookLoginJson mFacebookLoginJson;
	private LoginJson mLoginJson;
	/**
	 * Non-null only after performNotesAnimation has run, so it also signals that the splash layout
	 * and mFlakeView exist and may be paused.
	 */
	private RelativeLayout mContainer;
	private FlakeView mFlakeView;
	/**
	 * Holds the contents of SING_ME_SOMETHING once readAllFiles runs. The default has no '@', so a
	 * missing file sends the user to the login form.
	 */
	private String savedLogin = "guest";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the shared application state before readAllFiles refills it, so a value from an
		// earlier session survives only if its file still exists.
		SingMeApplication.resetAllFields();
		deleteFiles();
		resetNudgeTime();
		// Must be assigned before processFileAndSound, which hands the new SoundManager to this
		// application object.
		mSingMeApplication = (SingMeApplication) this.getApplication();
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mContainer = null;
		// Reads the stored files, which sets savedLogin and the token that the branch below
		// depends on.
		processFileAndSound();

		// A stored login marker means the user is signed in without typing. A null token leaves
		// the splash showing, with only a log entry.
		if (savedLogin.contains("@")) {
			setContentView(R.layout.splash);
			performNotesAnimation();
			if (SingMeApplication.getToken() == null) {
				Log.e(TAG, "Access Token is null");
			} else {
				// Without a registration id only the token is sent; otherwise
				// LOGIN_ACCESS_TOKEN_V3 also carries the registration and device ids.
				if (SingMeApplication.getRegId() == null) {
					sendPostRequestAccessTokenOnly();
				} else {
					sendPostRequest();
				}
			}
		} else {
			setContentView(R.layout.main);
			processEditText();
			// Must follow processFileAndSound, since the button listeners receive mSoundManager
			// when they are constructed.
			processButtons();
			// Writes '00000', which contains no '1', so the next readAllFiles sets the Facebook
			// login flag to 0.
			resetFacebookFile("00000");
		}

		// Runs on both branches, restoring any saved Facebook session and choosing the message to
		// post.
		processFacebookMessage();
	}

	/**
	 * Rewrites the nudge file so it keeps only records younger than thirty minutes. The map is
	 * cleared and refilled with fresh entries, then the file is deleted and written again only if
	 * anything is left, so when every record is stale the file stays absent.
	 */
	private void resetNudgeTime() {
		nudgeTimes.clear();
		readNudgeData();
		deleteFile(SingMeFile.SING_ME_NUDGE_TIME.getFileName());
		if (!nudgeTimes.isEmpty()) {
			writeNudgeData();
		}
	}

	/**
	 * Writes each map entry as a 'key#nanos' line, in key order. Any exception stops the remaining
	 * entries and is only logged, which can leave a partial file.
	 */
	private void writeNudgeData() {
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(SingMeFile.SING_ME_NUDGE_TIME.getFileName(), Context.MODE_PRIVATE);
			for (Map.Entry<String, Long> nudgeEntry : nudgeTimes.entrySet()) {
				String nudgeRecord = nudgeEntry.getKey() + HASH + nudgeEntry.getValue() + NEWLINE;
				fos.write(nudgeRecord.getBytes());
				fos.flush();
			}
			fos.close();
		} catch (Exception ioException) {
			Log.i(TAG, SingMeFile.SING_ME_NUDGE_TIME.getFileName() + " file writing error");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "nudgetime close() IOException = " + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Fills nudgeTimes from the nudge file, and a missing file leaves the map empty. A corrupt
	 * time value stops reading at that line but keeps the entries read before it.
	 */
	private void readNudgeData() {
		BufferedReader bufferedReader = null;
		try {
			final FileInputStream fileInputStream = openFileInput(SingMeFile.SING_ME_NUDGE_TIME.getFileName());
			final InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
			bufferedReader = new BufferedReader(inputStreamReader);
			String inputString;
			// Read through file.
			while ((inputString = bufferedReader.readLine()) != null) {

				// Each record is "<key>#<time>" (wall-clock nanoseconds); keep only those newer than
				// thirty minutes
				final String[] nudgeParts = inputString.split(HASH);
				final long timeDiff = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis()) - Long.parseLong(nudgeParts[1]);

				// Example: a record written 1,000 seconds ago gives a difference of 1.0e12 ns,
				// which is 1,000 seconds, so it is kept. A record 2,000 seconds old exceeds 1,800
				// and is dropped, and exactly 1,800 seconds is still kept.
				if (!((timeDiff / BILLION) > THIRTY_MINUTES)) {
					nudgeTimes.put(nudgeParts[0], Long.parseLong(nudgeParts[1]));
				}
			}
		} catch (FileNotFoundException fileNotFoundException) {
			Log.i(TAG, SingMeFile.SING_ME_NUDGE_TIME.getFileName() + " File Not Found");
		} catch (NumberFormatException numberFormatException) {
			Log.i(TAG, SingMeFile.SING_ME_NUDGE_TIME.getFileName() + " time LONG value corrupt");
		} catch (IOException ioException) {
			Log.i(TAG, SingMeFile.SING_ME_NUDGE_TIME.getFileName() + " file reading error");
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Log.i(TAG, SingMeFile.SING_ME_NUDGE_TIME.getFileName() + " file closing error");
				}
			}
		}

	}

	/**
	 * Overwrites the SING_ME_FB file with payload. readAllFiles later treats any '1' in it as
	 * Facebook login on, so '11111' yields 1 and '00000' yields 0. Failures are only logged.
	 */
	private void resetFacebookFile(String payload) {
		// create a file on the internal storage
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(SingMeFile.SING_ME_FB.getFileName(), Context.MODE_PRIVATE);
			fos.write(payload.getBytes());
			fos.flush();
		} catch (FileNotFoundException fileNotFoundException) {
			Log.e(TAG, "Reset SINGMEFB fileNotFoundException = " + fileNotFoundException.getMessage());
		} catch (IOException ioException) {
			Log.e(TAG, "Reset SINGMEFB ioException = " + ioException.getMessage(), ioException);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "Reset SINGMEFB close() ioException = " + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Deletes the files accepted by FileNameFilter, first from the external storage root and then
	 * from the cache directory. listFiles returns null when a directory cannot be listed, which
	 * the null checks turn into a no-op, and the results of individual deletes are ignored.
	 */
	private void deleteFiles() {
		// Get the base directory of the SD card
		File dir = new File(Environment.getExternalStorageDirectory().toString());

		// Get the list of the files contained in the directory you've
		// provided
		File[] files = dir.listFiles(new FileNameFilter());

		// Delete all matching files
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}

		// Get the base directory of Cache
		dir = new File(getCacheDir().getAbsolutePath());

		// Get the list of the files contained in the directory you've
		// provided
		files = dir.listFiles(new FileNameFilter());

		Log.v(TAG, "Deleting Cache file = " + dir.getAbsolutePath());

		// Delete all matching files
		if (files != null) {
			for (File file : files) {
				Log.v(TAG, "Deleting Cache file " + file.getAbsolutePath());
				Log.v(TAG, "                    " + file.getName());
				file.delete();
			}
		}

	}

	/**
	 * Loads the saved token and expiry into mFacebook and publishes that instance to
	 * SingMeApplication; whether the session is valid is not used here. The intent extra
	 * 'facebookMessage', when present, replaces the default message.
	 */
	private void processFacebookMessage() {
		restoreCredentials(mFacebook);
		SingMeApplication.setFacebook(mFacebook);
		String message = getIntent().getStringExtra("facebookMessage");
		if (message == null) {
			message = "hey guys i thought you would love this app ";
		}
		mMessageToPost = message;
	}

	/**
	 * Stores the token and its expiry in the KEY preferences and returns whether the commit
	 * succeeded.
	 */
	public boolean saveCredentials(Facebook facebook) {
		Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	/**
	 * Counterpart of saveCredentials. Absent values become a null token and an expiry of 0, and
	 * the return value reports whether the Facebook object then considers its session valid.
	 */
	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	private void processEditText() {
		mUserName = (EditText) findViewById(R.id.username_account);
		mCurrentPassword = (EditText) findViewById(R.id.password_account);
	}

	/**
	 * Wires up the login form. Each BaseOnClickListener calls super.onClick before running its own
	 * action.
	 */
	private void processButtons() {
		Button forgotPasswordButton = (Button) findViewById(R.id.forgot_password);
		forgotPasswordButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
			public void onClick(View v) {
				super.onClick(v);
				processForgotPassword();
			}
		});

		Button loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
			public void onClick(View v) {
				super.onClick(v);
				FlurryAgent.logEvent("username and password login in app button ");
				// The login request is sent only when both fields are non-empty. Otherwise the
				// validator has already opened the hint screen.
				if (isUserNameAndPasswordValid()) {
					logInUser();
				}
			}
		});

		Button registerButton = (Button) findViewById(R.id.register_button);
		registerButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
			public void onClick(View v) {
				super.onClick(v);
				processUserRegistration();
			}
		});

		final RelativeLayout loginFacebookButton = (RelativeLayout) findViewById(R.id.login_facebook_button);
		final TextView loginFacebookButtonT = (TextView) findViewById(R.id.login_facebook_button_text);
		final ImageView loginFacebookButtonI = (ImageView) findViewById(R.id.login_facebook_button_image);
		loginFacebookButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
			public void onClick(View v) {
				super.onClick(v);
				processLoginFacebook();
			}
		});

		// The text and image lie over the Facebook button and would take its touches. They
		// therefore copy the pressed state onto the parent and fire its click on release.
		// Returning false leaves the event unconsumed.
		loginFacebookButtonT.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					loginFacebookButton.setPressed(false);
					loginFacebookButton.invalidate();
					loginFacebookButton.performClick();
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					loginFacebookButton.setPressed(true);
					loginFacebookButton.invalidate();
				}
				return false;
			}
		});

		loginFacebookButtonI.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					loginFacebookButton.setPressed(false);
					loginFacebookButton.invalidate();
					loginFacebookButton.performClick();
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					loginFacebookButton.setPressed(true);
					loginFacebookButton.invalidate();
				}
				return false;
			}
		});

	}

	/**
	 * Replaces mFacebook with a fresh instance and marks the Facebook file with '11111'. With no
	 * stored login marker, or no valid session, it runs the authorization dialog. Otherwise it
	 * requests the 'me' profile directly, stores the id and name (the name also as username) and
	 * starts the server login.
	 */
	protected void processLoginFacebook() {
		mFacebook = new Facebook(APP_ID);
		FlurryAgent.logEvent("login through facebook button");
		resetFacebookFile("11111");

		if (!savedLogin.contains("@")) {
			loginAndPostToWall();
		} else if (!mFacebook.isSessionValid()) {
			loginAndPostToWall();
		} else {
			try {
				SingMeApplication.setFacebook(mFacebook);
				// Both request and parseJson can throw. Any failure is logged, and no login is
				// started.
				String json = mFacebook.request("me");
				JSONObject obj = Util.parseJson(json);
				SingMeApplication.setFbid(obj.getString("id"));
				SingMeApplication.setFbname(obj.getString("name"));
				SingMeApplication.setUsername(SingMeApplication.getFbname());
				executeFacebookLogin();
			} catch (Exception exception) {
				Log.e(TAG, "processLoginFacebook = " + exception.getMessage(), exception);
			}
		}
	}

	/**
	 * Sends FB_LOGIN with the Facebook id and name, the registration id, the device's ANDROID_ID,
	 * COINS_500 and ANDROID_1. The dialog message is set first because SMSHttpCall's onPreExecute
	 * reads it during execute.
	 */
	private void executeFacebookLogin() {
		mDeviceId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		final String registrationIdString = SingMeApplication.getRegId();
		mDialogMessage = getResources().getString(R.string.progress_signing_into_sing_me_something);
		mWebServiceRequest = new WebServiceRequest(SING_ME_WEB_SERVICES.FB_LOGIN, SingMeApplication.getFbid(), SingMeApplication.getFbname(),
				registrationIdString, mDeviceId, COINS_500, ANDROID_1);
		// Creates a new task each time, since an AsyncTask instance can run only once. The field
		// is assigned before execute so that the cancel listener built in onPreExecute refers to
		// this task.
		mSMSHttpCall = new SMSHttpCall();
		mSMSHttpCall.execute(mWebServiceRequest);
	}

	/**
	 * Starts Facebook authorization with a forced dialog. On completion the credentials are saved
	 * so processFacebookMessage can restore them on a later launch, and FacebookDetails fetches
	 * the profile. Errors and cancellation only show a toast.
	 */
	private void loginAndPostToWall() {
		mFacebook = new Facebook(APP_ID);

		mFacebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new DialogListener() {

			@Override
			public void onComplete(Bundle values) {
				saveCredentials(mFacebook);
				mFacebookDetails = new FacebookDetails();
				mFacebookDetails.execute("");
			}

			@Override
			public void onFacebookError(FacebookError error) {
				Log.e(TAG, "Facebook onFacebookError() " + error.getErrorCode());
				Log.e(TAG, "Facebook onFacebookError() " + error.getErrorType());
				Log.e(TAG, "Facebook onFacebookError() " + error.getMessage());
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_authentication_fb_failed), Toast.LENGTH_LONG);
				toast.show();
			}

			@Override
			public void onError(DialogError e) {
				Log.e(TAG, "Facebook onError() " + e.getMessage());
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_authentication_fb_failed), Toast.LENGTH_LONG);
				toast.show();

			}

			@Override
			public void onCancel() {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_authentication_fb_cancelled), Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	protected void processForgotPassword() {
		FlurryAgent.logEvent("forgot button");
		Intent intent = new Intent(Sing_meActivity.this, ForgotPassword.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	/**
	 * With a connection, it asks C2DM to register this app, where the PendingIntent identifies the
	 * app and the 'sender' extra names the sender, and then opens the Register screen. Without
	 * one, it shows a no-internet toast.
	 */
	protected void processUserRegistration() {
		FlurryAgent.logEvent("register button in login");
		// check if there is Internet connection
		if (mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
			// intent to register with C2DM
			Intent serviceintent = new Intent("com.google.android.c2dm.intent.REGISTER");
			serviceintent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
			serviceintent.putExtra("sender", "c2dm.sender@example.com");
			startService(serviceintent);

			Intent intent = new Intent(Sing_meActivity.this, Register.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Checks the username first, so when both fields are empty only the username field shakes.
	 * Either empty field also opens the UsernamePassword screen and gives false.
	 */
	protected boolean isUserNameAndPasswordValid() {
		final Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		boolean result = true;
		if (TextUtils.isEmpty(mUserName.getText())) {
			mUserName.startAnimation(shake);
			Intent intent = new Intent(Sing_meActivity.this, UsernamePassword.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			result = false;
		} else if (TextUtils.isEmpty(mCurrentPassword.getText())) {
			mCurrentPassword.startAnimation(shake);
			Intent intent = new Intent(Sing_meActivity.this, UsernamePassword.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			result = false;
		}
		return result;
	}

	/**
	 * Stores the trimmed credentials in SingMeApplication and builds the LOGIN_KEY request from
	 * those stored values. It always returns true; the outcome arrives later in
	 * SMSHttpCall.onPostExecute.
	 */
	protected boolean logInUser() {
		mDialogMessage = getResources().getString(R.string.progress_signing_into_sing_me_something);
		SingMeApplication.setUsername(mUserName.getText().toString().trim());
		SingMeApplication.setUserPassword(mCurrentPassword.getText().toString().trim());
		mWebServiceRequest = new WebServiceRequest(SING_ME_WEB_SERVICES.LOGIN_KEY, SingMeApplication.getUsername(), SingMeApplication.getUserPassword());
		mSMSHttpCall = new SMSHttpCall();
		mSMSHttpCall.execute(mWebServiceRequest);
		return true;
	}

	/**
	 * Runs one login web-service call. onPreExecute checks connectivity and shows a cancelable
	 * dialog, doInBackground calls the service and parses the reply, and onPostExecute routes to
	 * the error screen or to CreateGame. A cancelled task ends in onCancelled, which only
	 * dismisses the dialog.
	 */
	private class SMSHttpCall extends AsyncTask<WebServiceRequest, Void, LoginJson> {
		private final ProgressDialog dialog = new ProgressDialog(Sing_meActivity.this);

		@Override
		protected void onPreExecute() {
			// NOTE: You can call UI Element here.
			super.onPreExecute();
			// Cancelling here still lets doInBackground start, but its first isCancelled check
			// makes it return null at once. onCancelled then runs instead of onPostExecute.
			if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG);
				toast.show();
				cancel(true);
			} else {
				dialog.setMessage(mDialogMessage);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				// Cancelling the dialog with the back key cancels this task through mSMSHttpCall,
				// which the caller assigned before execute.
				dialog.setOnCancelListener(buildOnCancelListener(mSMSHttpCall));
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
			}
		}

		@Override
		protected LoginJson doInBackground(WebServiceRequest... args) {
			LoginJson result = null;
			// The do/while(false) block lets each break skip the rest. Cancellation is checked
			// before the call and again after it, so a reply that arrives after the user cancelled
			// is discarded.
			do {
				if (isCancelled()) {
					break;
				}
				final SING_ME_WEB_SERVICES singMeWebServices = args[0].getSingMeWebServices();
				final String[] parameters = args[0].getParameters();
				if (isCancelled()) {
					break;
				}
				final String loginJSON = singMeWebServices.processEnum(parameters);
				result = singMeWebServices.parseJSONString(loginJSON, LoginJson.class);
				if (isCancelled()) {
					result = null;
				}
			} while (false);
			return result;
		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(LoginJson result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null result means the call or the parse produced nothing.
			if (result == null) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG);
				toast.show();
			} else {
				mLoginJson = result;
				// An error reported by the server sends the user to the UsernamePassword screen,
				// and nothing is stored.
				if (mLoginJson.getError() != null) {
					Log.e(TAG, "Login error = " + mLoginJson.getError());
					final Intent intent = new Intent(Sing_meActivity.this, UsernamePassword.class);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				} else {
					// On the splash screen, the falling animation is stopped before leaving.
					if (mContainer != null) {
						mFlakeView.pause();
					}
					SingMeApplication.setmLoginJson(mLoginJson);
					SingMeApplication.setUsername(mLoginJson.getUser_name());
					// processFiles reads mLoginJson, assigned above, to save the marker and the
					// access token for the next launch's token login.
					processFiles();
					SingMeApplication.setToken(mLoginJson.getAccess_token());
					final Intent intent = new Intent(Sing_meActivity.this, CreateGame.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		}
	}

	/**
	 * Token login used at launch when a registration id exists. It sends the token, registration
	 * id, stored device id and ANDROID_1.
	 */
	private void sendPostRequest() {
		mDialogMessage = getResources().getString(R.string.progress_signing_into_sing_me_something);
		mWebServiceRequest = new WebServiceRequest(SING_ME_WEB_SERVICES.LOGIN_ACCESS_TOKEN_V3, SingMeApplication.getToken(), SingMeApplication.getRegId(),
				SingMeApplication.getStoredDeviceId(), ANDROID_1);
		mSMSHttpCall = new SMSHttpCall();
		mSMSHttpCall.execute(mWebServiceRequest);

	}

	/**
	 * Token login with the token alone, used at launch when no registration id is known.
	 */
	private void sendPostRequestAccessTokenOnly() {
		mDialogMessage = getResources().getString(R.string.progress_signing_into_sing_me_something);
		mWebServiceRequest = new WebServiceRequest(SING_ME_WEB_SERVICES.LOGIN_ACCESS_TOKEN_ONLY, SingMeApplication.getToken());
		mSMSHttpCall = new SMSHttpCall();
		mSMSHttpCall.execute(mWebServiceRequest);
	}

	@SuppressLint("NewApi")
	private void performNotesAnimation() {
		mContainer = (RelativeLayout) findViewById(R.id.container);
		mFlakeView = new FlakeView(this);
		// setLayerType exists only from API 11 (Honeycomb), hence this runtime check and the
		// NewApi suppression. Build.VERSION.SDK is the API level as a string.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
			mFlakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		}
		mContainer.addView(mFlakeView);
	}

	/**
	 * Registers R.raw.blue as sound id 1, then reads the stored files. The sound flag is checked
	 * only after readAllFiles has set it, so the launch sound plays only when the sound file
	 * contains '1'.
	 */
	private void processFileAndSound() {
		mSoundManager = new SoundManager();
		mSingMeApplication.setSoundManager(mSoundManager);
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(1, R.raw.blue);
		readAllFiles(SingMeFile.values());
		if (SingMeApplication.getSound() == 1) {
			mSoundManager.playSound(1);
		}

	}

	/**
	 * Reads each listed file whole, appending NEWLINE after each line because readLine drops line
	 * terminators, then maps the text onto application state. A missing file is only logged and
	 * leaves its field at the value resetAllFields gave it.
	 */
	private void readAllFiles(SingMeFile[] singMeFiles) {
		// Read the file
		BufferedReader bufferedReader = null;
		for (SingMeFile singMeFile : singMeFiles) {

			try {
				final FileInputStream fileInputStream = openFileInput(singMeFile.getFileName());
				final InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
				bufferedReader = new BufferedReader(inputStreamReader);
				final StringBuffer stringBuffer = new StringBuffer();
				String inputString;
				// Read through file.
				while ((inputString = bufferedReader.readLine()) != null) {
					// Assign the contents of the file to the given string
					stringBuffer.append(inputString + NEWLINE);
				}
				final String outputString = stringBuffer.toString();

				switch (singMeFile) {

				// Each of the three flag files counts as on if a '1' appears anywhere in it. For
				// example, '1' gives 1, while '0' or an empty file gives 0.
				case APP_RATE_FILE:
					if (outputString.contains("1")) {
						SingMeApplication.setApprate(1);
					} else {
						SingMeApplication.setApprate(0);
					}
					break;

				case SING_ME_SOUND:
					if (outputString.contains("1")) {
						SingMeApplication.setSound(1);
					} else {
						SingMeApplication.setSound(0);
					}
					break;

				case SING_ME_TOKEN:
					// Removing NEWLINE joins a multi-line file into one string. A single-line
					// token comes back exactly as processFiles wrote it.
					SingMeApplication.setToken(outputString.replace(NEWLINE, ""));
					break;

				case SING_ME_FB:
					if (outputString.contains("1")) {
						SingMeApplication.setFblogin(1);
					} else {
						SingMeApplication.setFblogin(0);
					}
					break;

				case SING_ME_SOMETHING:
					// After a successful login this is '@@@@@', which steers onCreate to the
					// splash branch.
					savedLogin = outputString.replace(NEWLINE, "");
					break;
				}

			} catch (FileNotFoundException fileNotFoundException) {
				Log.e(TAG, singMeFile.getFileName() + " :: fileNotFoundException = " + fileNotFoundException.getMessage());
			} catch (IOException ioException) {
				Log.e(TAG, singMeFile.getFileName() + " :: ioException = " + ioException.getMessage(), ioException);
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException ioException) {
						Log.e(TAG, singMeFile.getFileName() + " :: ioException (2) = " + ioException.getMessage(), ioException);
					}
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelAsyncTasks();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelAsyncTasks();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mFacebook != null) {
			mFacebook.extendAccessTokenIfNeeded(this, null);
		}

	}

	/**
	 * Cancelling a task that has already finished has no effect, so several lifecycle methods can
	 * call this in turn. Once a running task is cancelled, its result goes to onCancelled instead
	 * of onPostExecute.
	 */
	private void cancelAsyncTasks() {
		if (mSMSHttpCall != null) {
			mSMSHttpCall.cancel(true);
		}
		if (mFacebookDetails != null) {
			mFacebookDetails.cancel(true);
		}
		if (mContainer != null) {
			mFlakeView.pause();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelAsyncTasks();
	}

	/**
	 * Saves the successful login: first the '@@@@@' marker into SING_ME_SOMETHING, then the
	 * trimmed access token into SING_ME_TOKEN, both of which readAllFiles reads back on the next
	 * launch. Each write fails on its own and is only logged.
	 */
	private void processFiles() {
		// create a file on the internal storage
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(SingMeFile.SING_ME_SOMETHING.getFileName(), Context.MODE_PRIVATE);
			fos.write(SET.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException fileNotFoundException) {
			Log.e(TAG, "cyberel FileNotFoundException = " + fileNotFoundException.getMessage());
		} catch (IOException ioException) {
			Log.e(TAG, "cyberel IOException = " + ioException.getMessage(), ioException);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "cyberel close() IOException = " + e.getMessage(), e);
				}
			}
		}
		try {
			fos = openFileOutput(SingMeFile.SING_ME_TOKEN.getFileName(), Context.MODE_PRIVATE);
			fos.write(mLoginJson.getAccess_token().trim().getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException fileNotFoundException) {
			Log.e(TAG, "singmetoken FileNotFoundException = " + fileNotFoundException.getMessage());
		} catch (IOException ioException) {
			Log.e(TAG, "singmetoken IOException = " + ioException.getMessage(), ioException);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "singmetoken close() IOException = " + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Forwards activity results so that a Facebook authorization finished in another activity
	 * reaches the DialogListener set up in loginAndPostToWall.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Returns a listener that cancels the given task, with interruption, when its progress dialog
	 * is cancelled.
	 */
	public OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) {
		return new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				asyncTask.cancel(true);
			}
		};
	}

	/**
	 * Fetches the signed-in Facebook profile in the background, then starts the FB_LOGIN server
	 * call from onPostExecute on the main thread.
	 */
	private class FacebookDetails extends AsyncTask<String, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(Sing_meActivity.this);

		@Override
		protected void onPreExecute() {
			// NOTE: You can call UI Element here.
			if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG);
				toast.show();
				cancel(true);
			} else {
				dialog.setMessage(getResources().getString(R.string.progress_contacting_facebook));
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				// mFacebookDetails is assigned before execute in loginAndPostToWall, so this
				// listener cancels this very task.
				dialog.setOnCancelListener(buildOnCancelListener(mFacebookDetails));
				dialog.show();
			}

		}

		@Override
		protected Void doInBackground(String... args) {
			do {
				if (isCancelled()) {
					break;
				}
				try {
					SingMeApplication.setFacebook(mFacebook);
					String json = mFacebook.request("me");
					final ObjectMapper mapper = new ObjectMapper();
					try {
						// Parse failures are logged and leave mFacebookLoginJson unchanged. The
						// null check in onPostExecute then handles that case.
						mFacebookLoginJson = mapper.readValue(json.trim(), FacebookLoginJson.class);
					} catch (JsonParseException e) {
						Log.e(TAG, "FacebookDetails parseJSONString() JsonParseException = " + e.getMessage(), e);
						e.printStackTrace();
					} catch (JsonMappingException e) {
						Log.e(TAG, "FacebookDetails parseJSONString() JsonMappingException = " + e.getMessage(), e);
						e.printStackTrace();
					} catch (IOException e) {
						Log.e(TAG, "FacebookDetails parseJSONString() IOException = " + e.getMessage(), e);
					}
				} catch (Exception e) {
					Log.e(TAG, "Facebook LoginDialogListener = " + e.getMessage(), e);
					e.printStackTrace();
					final String message = e.getMessage();
					// a toast needs the main thread
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Sing_meActivity.this, message, Toast.LENGTH_LONG).show();
						}
					});
				}
				if (isCancelled()) {
					break;
				}
			} while (false);
			return null;
		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A failed or unreadable profile request leaves no profile to log in with.
			if (mFacebookLoginJson == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_fb_not_responding), Toast.LENGTH_LONG).show();
				return;
			}
			SingMeApplication.setFbid(mFacebookLoginJson.getId());
			SingMeApplication.setFbname(mFacebookLoginJson.getName());
			SingMeApplication.setUsername(SingMeApplication.getFbname());
			// Connectivity is checked again because executeFacebookLogin starts a new network
			// task.
			if (mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
				executeFacebookLogin();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG);
				toast.show();
			}

		}
	}

	public static String getPayload() {
		return mPayload;
	}

	/**
	 * Writes the static payload that getPayload returns to any instance of this activity.
	 */
	public static void setPayload(String payload) {
		mPayload = payload;
	}

}
