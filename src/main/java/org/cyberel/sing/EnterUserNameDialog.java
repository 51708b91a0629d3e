/*
 * Lets the player name an opponent and creates a game against that user. OK first checks the name
 * on the device: it must not be empty and must not match the player's own name, ignoring case. If
 * both checks pass, OK runs CreateUserGame with "0", the entered name and the access token.
 * CreateUserGame follows the same path as the random-game task: a connectivity check and
 * cancellable progress dialog, a background CREATE_GAME call and parse, then either an alert for
 * the first error field set or storing the result and opening GameWindow. Cancel and Back both
 * open CreateGame without finishing this activity, and pause, stop and destroy cancel the running
 * task.
 */
package org.cyberel.sing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.CreateGameJson;
import org.cyberel.sing.json.LoginJson;

public class EnterUserNameDialog extends BaseDialogActivity {

	private static final String USER_NAME_YOU = "You cannot play yourself.";
	private static final String USER_NAME_REQUIRED = "Please enter User Name.";
	private static final String OK = "OK";
	/**
	 * First CREATE_GAME parameter for a game against a named user, where the random path sends
	 * "1".
	 */
	private static final String ZERO = "0";
	private static final String TAG = "SING_ME_SOMETHING";
	private static final String VALIDATION_ERROR = "Create Game Error";
	private ConnectivityManager mConnectivityManager;
	private SingMeApplication mSingMeApplication;
	private SoundManager mSoundManager;
	private LoginJson mLoginJson;

	private TextView mUserName;
	private Button mOkButton;
	private Button mCancelButton;
	private CreateUserGame mCreateUserGame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSingMeApplication = ((SingMeApplication) getApplication());
		mSingMeApplication.finishParentActivity();
		mSoundManager = mSingMeApplication.getSoundManager();
		mLoginJson = SingMeApplication.getmLoginJson();
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		this.setContentView(R.layout.enter_user_name_dialog);

		mUserName = (TextView) this.findViewById(R.id.create_user_name_game);

		mOkButton = (Button) this.findViewById(R.id.create_user_name_game_ok);
		mOkButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				// A name that fails validation has already shown its alert inside isUserNameValid,
				// so no task is created.
				if (isUserNameValid(mUserName)) {
					mCreateUserGame = new CreateUserGame();
					// The order here is the order processEnum receives: flag, opponent name,
					// access token.
					mCreateUserGame.execute(new String[] { ZERO, mUserName.getText().toString(),
							mLoginJson.getAccess_token() });
				}
			}
		});

		mCancelButton = (Button) this.findViewById(R.id.cancel_user_name_game);
		mCancelButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Opens CreateGame without finishing this dialog, so this dialog stays on the back
				// stack beneath it.
				Intent intent = new Intent(EnterUserNameDialog.this, CreateGame.class);
				startActivity(intent);

				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
	}

	/**
	 * The checks read the field mUserName, not the parameter; the only caller passes mUserName, so
	 * both refer to the same view. For example, an empty field shows USER_NAME_REQUIRED and
	 * returns false.
	 */
	protected boolean isUserNameValid(TextView userName) {

		boolean result = false;

		if (TextUtils.isEmpty(mUserName.getText())) {

			AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, USER_NAME_REQUIRED);
			alertDialog.show();
		} else if (mUserName.getText().toString().equalsIgnoreCase(SingMeApplication.getUsername())) {

			// equalsIgnoreCase makes "Bob" match a stored "bob", and it returns false for a null
			// argument, so a missing stored username lets any non-empty name pass.
			AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, USER_NAME_YOU);
			alertDialog.show();
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * The OK listener is empty, so the alert just closes when OK is tapped.
	 */
	protected AlertDialog buildAlertDialog(String alertTitle, String alertMessage) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(alertTitle);
		alertDialog.setMessage(alertMessage);
		alertDialog.setButton(OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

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

	/**
	 * Returning true for back marks it as handled, so the default Back handling never runs. Back
	 * instead opens CreateGame without finishing this activity. Other keys go to the system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(EnterUserNameDialog.this, CreateGame.class);
			startActivity(intent);

			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private class CreateUserGame extends AsyncTask<String, Void, CreateGameJson> {

		private final ProgressDialog dialog = new ProgressDialog(EnterUserNameDialog.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A cancel here sends the outcome to onCancelled, so the player sees only the toast
			// and no server call is made.
			if (mSingMeApplication.checkInternetConnection(mConnectivityManager) == false) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access),
						Toast.LENGTH_LONG).show();
				cancel(true);
			} else {
				dialog.setMessage(getResources().getString(R.string.progress_creating_game));
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				// mCreateUserGame is assigned before execute, so the listener cancels this task.
				dialog.setOnCancelListener(buildOnCancelListener(mCreateUserGame));
				dialog.show();
			}
		}

		@Override
		protected CreateGameJson doInBackground(String... params) {

			CreateGameJson createGameJson = null;
			// Cancellation is checked on both sides of the request, so a cancel during the call
			// discards the reply.
			if (isCancelled()) {
				return null;
			} else {
				String createGameJSON = SING_ME_WEB_SERVICES.CREATE_GAME.processEnum(params);
				createGameJson = SING_ME_WEB_SERVICES.CREATE_GAME.parseJSONString(createGameJSON,
						CreateGameJson.class);

				if (isCancelled()) {
					return null;
				} else {
					return createGameJson;
				}
			}
		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		protected void onPostExecute(CreateGameJson result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// A null can only come from parseJSONString, because cancelled runs go to onCancelled
			// instead of here.
			if (result == null) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
			} else if (result.getError() != null) {

				// Only the first set field among error, nouser and already is shown; for example,
				// a reply with nouser and already shows the nouser text.
				AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, result.getError());
				alertDialog.show();

			} else if (result.getNouser() != null) {

				AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, result.getNouser());
				alertDialog.show();

			} else if (result.getAlready() != null) {

				AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR, result.getAlready());
				alertDialog.show();

			} else {

				// Unlike the random path, this activity is not finished after GameWindow opens, so
				// it stays beneath the game on the back stack.
				SingMeApplication.setCreateGame(result);

				Intent intent = new Intent(EnterUserNameDialog.this, GameWindow.class);
				startActivity(intent);

				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		}
	}

	private void cancelAsyncTasks() {

		// Only the latest task is referenced, because each OK tap that passes validation replaces
		// mCreateUserGame.
		if (mCreateUserGame != null) {
			mCreateUserGame.cancel(true);
		}
	}

	public OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) {
		return new OnCancelListener() {

			public void onCancel(DialogInterface dialogInterface) {
				asyncTask.cancel(true);
			}
		};
	}
}
