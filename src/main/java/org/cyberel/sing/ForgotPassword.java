/*
 * Lets a user ask the web service for a password reminder email. onCreate fills an autocomplete
 * field with device account names that look like email addresses and wires the send and cancel
 * buttons. Send checks the typed text against a regex, then runs SMSHttpCall. That task checks
 * connectivity, shows a cancellable progress dialog, calls the FORGOT_PASSWORD service off the UI
 * thread and parses the reply into ForgotPasswordJson. A reply carrying a log message gets a
 * dialog that closes the screen and opens Sing_meActivity; otherwise the error text is shown. The
 * request is cancelled on pause, stop and destroy.
 */
package org.cyberel.sing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.ForgotPasswordJson;

public class ForgotPassword extends BaseActivity {

	private static final String TAG = "SING_ME_SOMETHING";
	private static final String EMAIL_REQUIRED = "Please enter your email address.";
	private static final String VALID_EMAIL_REQUIRED = "Please enter a valid email address.";
	private static final String EMAIL_GENERATED_OK = "Sing Me Something Account";
	private static final String VALIDATION_ERROR = "Sing Me Something Account Validation Error";
	private static final String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

	private SoundManager mSoundManager;
	private SingMeApplication mSingMeApplication;

	private RelativeLayout mRelativeLayout;
	private AutoCompleteTextView mUserEmailAutoComplete;
	private SMSHttpCall mSMSHttpCall;
	private ConnectivityManager mConnectivityManager;
	/**
	 * Holds the last parsed reply; only onPostExecute assigns it.
	 */
	private ForgotPasswordJson mForgotPasswordJson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSingMeApplication = (SingMeApplication) getApplication();
		mSoundManager = mSingMeApplication.getSoundManager();
		mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		setContentView(R.layout.forgot_email);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.forgot_email_layout);
		// This call also assigns mUserEmailAutoComplete, which isEmailValid and the background
		// task read later.
		populateEmailAutoComplete();
		processButtons();
	}

	private void processButtons() {
		Button sendEmailOKButton = (Button) findViewById(R.id.send_email_with_password);
		sendEmailOKButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				// An invalid entry already showed its dialog inside isEmailValid, so nothing else
				// happens here.
				if (isEmailValid()) {
					sendReminderEmail();
				}
			}
		});

		Button cancelEmailOKButton = (Button) findViewById(R.id.cancel_email_with_password);
		cancelEmailOKButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				Intent intent = new Intent(ForgotPassword.this, Sing_meActivity.class);
				startActivity(intent);

				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	/**
	 * Returns true only when the field is non-empty and matches expression; otherwise it shows one
	 * alert and returns false. The emptiness check comes first, so a blank field gets the
	 * "required" message rather than the "valid" one.
	 */
	protected boolean isEmailValid() {

		boolean isValid = false;

		if (TextUtils.isEmpty(mUserEmailAutoComplete.getText())) {

			AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, EMAIL_REQUIRED);
			alertDialog.show();

		} else {

			CharSequence inputStr = mUserEmailAutoComplete.getText();
			Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			if (!matcher.matches()) {
				AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, VALID_EMAIL_REQUIRED);
				alertDialog.show();
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * An AsyncTask instance can run only once, so each send builds a new one and keeps it in the
	 * field that cancelAsyncTasks cancels. The single null argument is ignored; doInBackground
	 * reads the address from the field.
	 */
	protected void sendReminderEmail() {
		mSMSHttpCall = new SMSHttpCall();
		mSMSHttpCall.execute(new String[] { null });
	}

	private void populateEmailAutoComplete() {
		final Set<String> emailAddresses = new TreeSet<String>();
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		final AccountManager accountManager = AccountManager.get(this);
		final Account[] accounts = accountManager.getAccounts();
		for (final Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				final String possibleEmail = account.name;
				emailAddresses.add(possibleEmail.trim());

			}
		}

		mUserEmailAutoComplete = (AutoCompleteTextView) findViewById(R.id.user_email_auto_complete);
		String[] emailArray = emailAddresses.toArray(new String[emailAddresses.size()]);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_dropdown, emailArray);
		mUserEmailAutoComplete.setAdapter(adapter);
	}

	/**
	 * The empty listener still closes the dialog, because an AlertDialog button click dismisses
	 * it.
	 */
	private AlertDialog buildAlertDialog(String alertTitle, String alertMessage) {
		AlertDialog alertDialog = new AlertDialog.Builder(ForgotPassword.this).create();
		alertDialog.setTitle(alertTitle);
		alertDialog.setMessage(alertMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ok button clicked
			}
		});
		return alertDialog;
	}

	/**
	 * Used for a successful reply: OK finishes this activity and moves to Sing_meActivity.
	 */
	private AlertDialog buildAlertDialogSaveAndClose(String alertTitle, String alertMessage) {
		AlertDialog alertDialog = new AlertDialog.Builder(ForgotPassword.this).create();
		alertDialog.setTitle(alertTitle);
		alertDialog.setMessage(alertMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				FlurryAgent.logEvent("save and close button in Account activity");
				finish();
				Intent intent = new Intent(ForgotPassword.this, Sing_meActivity.class);
				startActivity(intent);

				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		return alertDialog;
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
		cancelAsyncTasks();
	}

	@Override
	// hard key handling
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the cancel button, and returning true consumes the key, so the default
		// back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back button pressed - like cancel button

			Intent intent = new Intent(this, Sing_meActivity.class);
			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		}

		// Back is handled here; other keys reach the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Null until the first send; cancelling an already finished task has no effect.
	 */
	private void cancelAsyncTasks() {
		if (mSMSHttpCall != null) {
			mSMSHttpCall.cancel(true);
		}
	}

	/**
	 * Returns a listener that cancels the given task when its progress dialog is cancelled, for
	 * example with the back key while it shows.
	 */
	public DialogInterface.OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) {
		return new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				asyncTask.cancel(true);
			}
		};
	}

	private class SMSHttpCall extends AsyncTask<String, Void, ForgotPasswordJson> {

		private final ProgressDialog dialog = new ProgressDialog(ForgotPassword.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling here does not skip doInBackground, which is why that method tests
			// isCancelled before any network work.
			if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
				cancel(true);
			} else {
				dialog.setMessage(getResources().getString(R.string.progress_request_reminder_email));
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				// mSMSHttpCall already refers to this task, because sendReminderEmail assigns it
				// before execute.
				dialog.setOnCancelListener(buildOnCancelListener(mSMSHttpCall));
				dialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected ForgotPasswordJson doInBackground(String... params) {
			ForgotPasswordJson forgotPasswordJson = null;
			if (!isCancelled()) {
				String response = SING_ME_WEB_SERVICES.FORGOT_PASSWORD.processEnum(mUserEmailAutoComplete.getText().toString().trim());
				forgotPasswordJson = SING_ME_WEB_SERVICES.FORGOT_PASSWORD.parseJSONString(response, ForgotPasswordJson.class);

				// A cancel that arrives during the network call throws the parsed result away.
				if (isCancelled()) {
					forgotPasswordJson = null;
				}
			}
			return forgotPasswordJson;
		}

		@Override
		protected void onCancelled() {
			// After a cancel, onCancelled runs instead of onPostExecute, so the progress dialog is
			// closed from here.
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(ForgotPasswordJson forgotPasswordJson) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Any null result shows the not-responding toast.
			if (forgotPasswordJson == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
			} else {
				mForgotPasswordJson = forgotPasswordJson;
				// A non-null log selects the success path; otherwise the reply's error text is
				// shown under the validation title.
				if (mForgotPasswordJson.getLog() != null) {

					AlertDialog alertDialog = buildAlertDialogSaveAndClose(EMAIL_GENERATED_OK, mForgotPasswordJson.getLog().trim());
					alertDialog.show();

				} else {

					AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, mForgotPasswordJson.getError().trim());
					alertDialog.show();
				}
			}
		}
	}

}
