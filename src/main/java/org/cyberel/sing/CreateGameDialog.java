/*
 * Offers three ways out: pick an opponent by name, start a random game through a background
 * create-game request, or close. The name path opens EnterUserNameDialog and finishes this
 * activity. The random path runs CreateRandomGame, which checks connectivity and shows a
 * cancellable progress dialog, calls and parses the CREATE_GAME service off the UI thread, then
 * shows an alert for an error reply or stores the result in SingMeApplication and opens
 * GameWindow. The field mCreateRandomGame is shared by the click handler, the progress dialog's
 * cancel listener and the pause, stop and destroy callbacks, which all cancel it.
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
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.CreateGameJson;
import org.cyberel.sing.json.LoginJson;

public class CreateGameDialog extends BaseDialogActivity {

	private static final String OK = "OK";
	/**
	 * Sent as the first CREATE_GAME parameter on the random path, where EnterUserNameDialog sends
	 * "0" followed by a typed opponent name.
	 */
	private static final String ONE = "1";

	private static final String TAG = "SING_ME_SOMETHING";
	private static final String VALIDATION_ERROR = "Create Game Error";
	private ConnectivityManager mConnectivityManager;
	private SingMeApplication mSingMeApplication;
	private SoundManager mSoundManager;
	private LoginJson mLoginJson;
	private RelativeLayout mRelativeLayout;

	private static final String NEWLINE = System.getProperty("line.separator");

	private Button mUserButton;
	private Button mRandomButton;
	private Button mCloseButton;

	/**
	 * Replaced by a new task on each random tap, so the lifecycle callbacks and the cancel
	 * listener act on the task from the latest tap.
	 */
	private CreateRandomGame mCreateRandomGame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSingMeApplication = ((SingMeApplication) getApplication());
		mSoundManager = mSingMeApplication.getSoundManager();
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Read once here; createRandomGame dereferences it, so a login must be stored before the
		// random button is pressed.
		mLoginJson = SingMeApplication.getmLoginJson();

		this.setContentView(R.layout.create_game_dialog);
		mRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.create_game_dialog_layout);

		processButtons();
	}

	private void processButtons() {

		mUserButton = (Button) this
				.findViewById(R.id.create_game_username_button);
		mUserButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				createUserNameGame();
			}
		});

		mRandomButton = (Button) this
				.findViewById(R.id.create_game_random_button);
		mRandomButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				createRandomGame();
			}
		});

		mCloseButton = (Button) this.findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				finish();
			}
		});
	}

	/**
	 * Finishing right after starting the name dialog leaves only that dialog on the back stack in
	 * place of this one.
	 */
	protected void createUserNameGame() {
		Intent intent = new Intent(this, EnterUserNameDialog.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		finish();
	}

	protected void createRandomGame() {
		FlurryAgent.logEvent("random button");
		mCreateRandomGame = new CreateRandomGame();
		// processEnum receives this array as its params, so the order random flag, user name,
		// access token is the order the service call sees.
		mCreateRandomGame.execute(new String[] { ONE,
				mLoginJson.getUser_name(), mLoginJson.getAccess_token() });
	}

	/**
	 * The OK listener is empty, so tapping OK only closes the alert, which is the dialog button's
	 * default behaviour.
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

	private class CreateRandomGame extends
			AsyncTask<String, Void, CreateGameJson> {

		private final ProgressDialog dialog = new ProgressDialog(
				CreateGameDialog.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mSingMeApplication.checkInternetConnection(mConnectivityManager) == false) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.toast_no_internet_access),
						Toast.LENGTH_LONG).show();
				// Once cancelled, AsyncTask hands the outcome to onCancelled instead of
				// onPostExecute, so only the toast is shown and no alert or navigation follows.
				cancel(true);
			} else {
				dialog.setMessage(getResources().getString(
						R.string.progress_creating_random_game));
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				// The listener can use the field because createRandomGame assigns
				// mCreateRandomGame before calling execute, and execute runs onPreExecute.
				dialog.setOnCancelListener(buildOnCancelListener(mCreateRandomGame));
				dialog.show();
			}
		}

		@Override
		protected CreateGameJson doInBackground(String... params) {

			CreateGameJson createGameJson = null;
			// Checked both before and after the network call, so a cancel that arrives while the
			// request is in flight throws away the parsed reply.
			if (isCancelled()) {
				return null;
			} else {
				String createGameJSON = SING_ME_WEB_SERVICES.CREATE_GAME
						.processEnum(params);
				createGameJson = SING_ME_WEB_SERVICES.CREATE_GAME
						.parseJSONString(createGameJSON, CreateGameJson.class);

				if (isCancelled()) {
					return null;
				} else {
					return createGameJson;
				}
			}
		}

		@Override
		protected void onCancelled() {
			// This also runs in the no-internet case, where the progress dialog was never shown.
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		protected void onPostExecute(CreateGameJson result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// Cancelled runs end in onCancelled, so a null here can only come from parseJSONString
			// returning null for the reply.
			if (result == null) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.toast_sms_not_responding),
						Toast.LENGTH_LONG).show();
			} else if (result.getError() != null) {

				// Fields are tested in the order error, nouser, already, and only the first one
				// set is shown; a reply carrying both error and already shows only the error text.
				AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR,
						result.getError());
				alertDialog.show();

			} else if (result.getNouser() != null) {

				AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR,
						result.getNouser());
				alertDialog.show();

			} else if (result.getAlready() != null) {

				AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR,
						result.getAlready());
				alertDialog.show();

			} else {
				
				// The result is passed to GameWindow through SingMeApplication rather than through
				// the intent, and this activity then finishes.
				SingMeApplication.setCreateGame(result);

				Intent intent = new Intent(CreateGameDialog.this,
						GameWindow.class);
				startActivity(intent);

				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

				finish();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelAsyncTasks();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause comes before stop, so a request still running when another activity covers this
		// one is cancelled here; GameWindow opens only after onPostExecute, so that navigation is
		// not affected.
		cancelAsyncTasks();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRelativeLayout.setBackgroundDrawable(null);
		cancelAsyncTasks();
	}

	private void cancelAsyncTasks() {

		if (mCreateRandomGame != null) {
			mCreateRandomGame.cancel(true);
		}
	}

	/**
	 * The raw AsyncTask is cancelled with interruption allowed, so the thread running
	 * doInBackground may be interrupted during the request.
	 */
	public OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) {
		return new OnCancelListener() {

			public void onCancel(DialogInterface dialogInterface) {
				asyncTask.cancel(true);
			}
		};
	}
}
