/*
 * Screen with two choices: go back to game creation, or take a turn in the game the application
 * holds. Taking a turn runs CurrentUserGame, which sends the game id and the login access token to
 * the CURRENT_GAME web service behind a progress dialog that can be cancelled. On a reply with no
 * server message, it stores the reply and the game in the application and opens GameWindow. The
 * game is read once in onCreate, and the turn button is disabled when it is absent. The running
 * task is kept in mCurrentUserGame so that onPause, onStop and onDestroy can cancel it.
 */
package org.cyberel.sing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.CreateGameJson;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.value.objects.GameVO;

public class TurnDialog extends BaseDialogActivity {

    private static final String TAG = "SING_ME_SOMETHING";
    private SoundManager mSoundManager;
    private SingMeApplication mSingMeApplication;
    /**
     * Read once from the application in onCreate; a null value only disables the turn button, the
     * screen still opens.
     */
    private GameVO mGameVO;
    private ConnectivityManager mConnectivityManager;
    /**
     * Task started by the latest turn click; each click replaces it, and only the task held here
     * is cancelled by the lifecycle methods.
     */
    private CurrentUserGame mCurrentUserGame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get the sound manager
        mSingMeApplication = (SingMeApplication) getApplication();
        mSoundManager = mSingMeApplication.getSoundManager();
        // connectivity manager
        mConnectivityManager =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mGameVO = mSingMeApplication.getmGameVO();
        // check that game is not null
        if (mGameVO == null) {
            Log.e(TAG, "mGameVO is NULL");
        }
        setContentView(R.layout.turn_dialog);
        processButtons();
    }

    private void processButtons() {

        final Button turnMainMenuButton = (Button) findViewById(R.id.turn_main_menu_button);
        turnMainMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (SingMeApplication.getSound() == 1) {
                    mSoundManager.playSound(1);
                }
                final Intent intent = new Intent(TurnDialog.this, CreateGame.class);

                startActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });

        final Button turnButton = (Button) findViewById(R.id.turn_turn_button);
        // without a game there is no turn to take
        turnButton.setEnabled(mGameVO != null);
        // mGameVO is used directly in this handler, which relies on the button above being
        // disabled whenever the game is null.
        turnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (SingMeApplication.getSound() == 1) {
                    mSoundManager.playSound(1);
                }
                final LoginJson loginJson = SingMeApplication.getmLoginJson();
                mCurrentUserGame = new CurrentUserGame();
                // Arguments go in the order game id, then access token, and doInBackground hands
                // them to processEnum in that order.
                mCurrentUserGame.execute(
                    mGameVO.getGameId(),
                    loginJson.getAccess_token()
                );
            }
        });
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
     * Called from onPause, onStop and onDestroy, so leaving the screen during a request cancels it
     * and the user has to tap again; cancelling an AsyncTask that has already finished or been
     * cancelled changes nothing, so the repeated calls do no harm.
     */
    private void cancelAsyncTasks() {
        if (mCurrentUserGame != null) {
            mCurrentUserGame.cancel(true);
        }
    }

    /**
     * Builds an on cancel listener that cancels the given async task.
     *
     * @param asyncTask the task to cancel
     * @return OnCancelListener
     */
    public DialogInterface.OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) {
        // Attached to the progress dialog, so cancelling the dialog, for example with the back
        // key, cancels the task and allows it to be interrupted.
        return new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                asyncTask.cancel(true);
            }
        };
    }

    /**
     * Async task to make web service call
     */
    private class CurrentUserGame extends AsyncTask<String, Void, CreateGameJson> {

        /**
         * Each task owns its own progress dialog, built with the activity as context when the task
         * object is created.
         */
        private final ProgressDialog dialog = new ProgressDialog(TurnDialog.this);

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Without a connection the task cancels itself before any dialog is shown; AsyncTask
            // still runs doInBackground, where isCancelled() is already true, and then calls
            // onCancelled instead of onPostExecute.
            if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
                Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.toast_no_internet_access),
                    Toast.LENGTH_LONG
                ).show();
                cancel(true);
            } else {

                dialog.setMessage(getResources().getString(R.string.progress_creating_game));
                // The back key can cancel the dialog but a touch outside cannot, so only a back
                // press aborts the request through the listener set below.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(buildOnCancelListener(mCurrentUserGame));
                dialog.show();
            }

        }

        @Override
        protected CreateGameJson doInBackground(final String... args) {

            CreateGameJson createGameJson = null;
            // Skips the network call entirely when onPreExecute has already cancelled the task.
            if ( !isCancelled() ) {

                final String jsonString =
                    SING_ME_WEB_SERVICES.CURRENT_GAME.processEnum(args);
                createGameJson = SING_ME_WEB_SERVICES.CURRENT_GAME.parseJSONString(
                    jsonString,
                    CreateGameJson.class);
                // Drops the parsed reply if the task was cancelled while the request was running.
                if ( isCancelled() ) {
                    createGameJson = null;
                }
            }
            return createGameJson;
        }

        @Override
        protected void onCancelled() {
            SingMeApplication.dismissCancelledDialog(dialog);
        }

        @Override
        protected void onPostExecute(final CreateGameJson result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A null result means no parsed reply. After that the nouser and already messages are
            // checked in that order, and the first one present is shown as the server sent it,
            // which keeps the user on this screen.
            if (result == null) {
                Toast.makeText(
                    TurnDialog.this,
                    getResources().getString(R.string.toast_sms_not_responding),
                    Toast.LENGTH_LONG
                ).show();
            }
            // show the server's message if there is no user
            // or the game is already in progress
            else if (result.getNouser() != null) {

                Toast.makeText(
                    TurnDialog.this,
                    result.getNouser(),
                    Toast.LENGTH_LONG
                ).show();
            }
            else if (result.getAlready() != null) {

                Toast.makeText(
                    TurnDialog.this,
                    result.getAlready(),
                    Toast.LENGTH_LONG
                ).show();
            }
            else {

                // Only a reply with neither message reaches this point; the reply and the current
                // game are both stored in the application before GameWindow starts.
                SingMeApplication.setCreateGame(result);

                // the check was successful so store the game in the application
                final SingMeApplication singMeApplication = (SingMeApplication) getApplicationContext();
                singMeApplication.setGameVO(mGameVO);

                final Intent intent = new Intent(TurnDialog.this, GameWindow.class);

                startActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        }
    }
}
