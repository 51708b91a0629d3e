/*
 * Asks the player to confirm deleting the current game. Yes reads the game from SingMeApplication
 * and runs DeleteGame, which shows a cancellable progress dialog, calls and parses the DELETE_GAME
 * service in the background, and opens CreateGame on any non-null reply. An error in the reply is
 * only logged. No opens CreateGame without calling the service. Neither path finishes this
 * activity, and the only code that cancels the task is the progress dialog's cancel listener.
 */
package org.cyberel.sing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.DeleteGameJson;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.value.objects.GameVO;

public class DeleteGameDialog extends BaseDialogActivity {

	private static final String TAG = "SING_ME_SOMETHING";
	private SoundManager mSoundManager;
	private LoginJson mLoginJson;
	private SingMeApplication mSingMeApplication;
	private ConnectivityManager mConnectivityManager;
	private Button mDeleteGameYesButton;
	private Button mDeleteGameNoButton;

	private static final String NEWLINE = System.getProperty("line.separator");

	private DeleteGame mDeleteGame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSingMeApplication = ((SingMeApplication) getApplication());
		mSoundManager = mSingMeApplication.getSoundManager();
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		mLoginJson = SingMeApplication.getmLoginJson();

		this.setContentView(R.layout.delete_game_dialog);

		processButtons();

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

	private void cancelAsyncTasks() {
	}

	private void processButtons() {

		mDeleteGameNoButton = (Button) this.findViewById(R.id.delete_game_no_button);
		mDeleteGameNoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The click sound plays only when the app-wide sound setting equals 1, for example
				// it stays silent when the setting is 0.
				if (SingMeApplication.getSound() == 1) {
					mSoundManager.playSound(1);
				}

				FlurryAgent.logEvent("no button in delete game");
				// Returns to CreateGame without any server call, and this dialog is not finished.
				Intent intent = new Intent(DeleteGameDialog.this, CreateGame.class);
				startActivity(intent);

				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});

		mDeleteGameYesButton = (Button) this.findViewById(R.id.delete_game_yes_button);
		mDeleteGameYesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				processDeleteGame();
			}
		});

	}

	protected void processDeleteGame() {
		if (SingMeApplication.getSound() == 1) {
			mSoundManager.playSound(1);
		}

		// getmGameVO must be non-null here, because its game id becomes the first DELETE_GAME
		// parameter and the access token the second.
		GameVO gameVO = mSingMeApplication.getmGameVO();

		mDeleteGame = new DeleteGame();
		mDeleteGame.execute(new String[] { gameVO.getGameId(), mLoginJson.getAccess_token() });

	}

	private class DeleteGame extends AsyncTask<String, Void, DeleteGameJson> {

		private final ProgressDialog dialog = new ProgressDialog(DeleteGameDialog.this);

		@Override
		protected void onPreExecute() {

			dialog.setMessage(getResources().getString(R.string.progress_deleting_game));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			// mDeleteGame is assigned before execute, so the listener cancels this very task when
			// the user backs out of the progress dialog.
			dialog.setOnCancelListener(buildOnCancelListener(mDeleteGame));
			dialog.show();
		}

		@Override
		protected DeleteGameJson doInBackground(String... params) {

			DeleteGameJson deleteGameJson = null;
			// Cancellation is checked before and after the request, so a cancel during the call
			// discards the reply and sends control to onCancelled.
			if (isCancelled()) {
				return null;
			} else {
				String deleteGameJSON = SING_ME_WEB_SERVICES.DELETE_GAME.processEnum(params);
				deleteGameJson = SING_ME_WEB_SERVICES.DELETE_GAME
						.parseJSONString(deleteGameJSON, DeleteGameJson.class);

				if (isCancelled()) {
					return null;
				} else {
					return deleteGameJson;
				}
			}
		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		protected void onPostExecute(DeleteGameJson result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// A null can only come from parseJSONString, because cancelled runs go to onCancelled,
			// and the toast reports the service as not responding.
			if (result == null) {
				Toast.makeText(DeleteGameDialog.this, getResources().getString(R.string.toast_sms_not_responding),
						Toast.LENGTH_LONG).show();
			} else {
				// An error is logged only when the reply has no log field, and navigation to
				// CreateGame happens either way; a reply with only an error field is logged and
				// then CreateGame still opens.
				if (result.getLog() == null && result.getError() != null) {

					Log.e(TAG, "Delete Game " + result.getError());
				}
				Intent intent = new Intent(DeleteGameDialog.this, CreateGame.class);
				startActivity(intent);

				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		}
	}

	/**
	 * The raw AsyncTask is cancelled with interruption allowed, and the cancelled outcome is
	 * delivered to onCancelled.
	 */
	public OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) {
		return new OnCancelListener() {

			public void onCancel(DialogInterface dialogInterface) {

				asyncTask.cancel(true);
			}
		};
	}

}
