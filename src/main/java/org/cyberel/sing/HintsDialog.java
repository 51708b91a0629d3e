/*
 * Shows the hints for the current song in a dialog-style activity. onCreate sets up the font and
 * text view, then starts a background task. If the connection check passes, that task shows a
 * cancellable progress dialog, calls the HINTS web service with the song id and access token, and
 * parses the reply. On success the result is stored in mHintsJson, the hint at hintsIndex
 * (starting at 0) is shown, the buttons are wired, and their visibility is set. The "one more"
 * button then steps hintsIndex forward, and processTextView and controlButtonAndBackground both
 * rely on mHintsJson being set first.
 */
package org.cyberel.sing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.HintsJson;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.json.SongJson;

public class HintsDialog extends BaseDialogActivity {

    private final static String TAG = "SING_ME_SOMETHING";
    private final static String TYPE_FACE = "fonts/LuckiestGuy.ttf";
    private final static String NEWLINE = System.getProperty("line.separator");

    private SoundManager mSoundManager;
    private SingMeApplication mSingMeApplication;
    private ConnectivityManager mConnectivityManager;
    private SongJson mSongJson;
    private LoginJson mLoginJson;
    private HintsJson mHintsJson;
    private Typeface mTypeface;
    private TextView mSongHint;
    /**
     * Position of the hint on screen. Only the one-more button increments it, and that button is
     * hidden on the last hint.
     */
    private int hintsIndex;
    private Button mHintOk;
    private Button mHintOkOnly;
    private Button mHintOneMore;
    private RelativeLayout mRelativeLayout;

    /**
     * Kept in a field so the progress dialog's cancel listener can cancel this same task.
     */
    private Hints mHints;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mSingMeApplication = (SingMeApplication) getApplication();
        mSoundManager = mSingMeApplication.getSoundManager();
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        mLoginJson = SingMeApplication.getmLoginJson();
        mSongJson = SingMeApplication.getmSongJson();

        setContentView(R.layout.hints_dialog);

        mRelativeLayout = (RelativeLayout) findViewById(R.id.hints_dialog_layout);

        mTypeface = Typeface.createFromAsset(getAssets(), TYPE_FACE);

        mSongHint = (TextView) findViewById(R.id.song_hint);
        mSongHint.setTypeface(mTypeface);

        // The fetch is asynchronous, so mHintsJson stays null and the buttons stay unwired until
        // onPostExecute gets a non-null result.
        mHints = new Hints();
        mHints.execute();
    }

    /**
     * Runs once, after hints load. Both OK buttons only close the activity, and each listener
     * calls super first, with the sound manager it was given.
     */
    private void processButton() {

        mHintOk = (Button) findViewById(R.id.hint_ok_button);
        mHintOk.setOnClickListener(new BaseOnClickListener(mSoundManager) {

            @Override
            public void onClick(View v) {

                super.onClick(v);

                HintsDialog.this.finish();
            }
        });

        mHintOkOnly = (Button) findViewById(R.id.hint_ok_only_button);
        mHintOkOnly.setOnClickListener(new BaseOnClickListener(mSoundManager) {

            @Override
            public void onClick(View v) {

                super.onClick(v);

                HintsDialog.this.finish();
            }

        });

        mHintOneMore = (Button) findViewById(R.id.hint_one_more_button);
        mHintOneMore.setOnClickListener(new BaseOnClickListener(mSoundManager) {

            @Override
            public void onClick(View v) {

                super.onClick(v);

                // Advance first, then redraw the text and the buttons. With 3 hints, pressing at
                // index 1 moves to 2, and (2+1)<3 fails, so only the OK-only button remains.
                hintsIndex++;

                processTextView();

                controlButtonAndBackground();
            }

        });
    }

    /**
     * Hides all three buttons first, then shows one layout. With 3 hints at index 0, 1<3 gives the
     * hint background with OK and one-more. With a null array or a single hint, only OK-only is
     * shown.
     */
    private void controlButtonAndBackground() {

        mHintOk.setVisibility(View.GONE);
        mHintOkOnly.setVisibility(View.GONE);
        mHintOneMore.setVisibility(View.GONE);

        if (mHintsJson.getHints() != null && mHintsJson.getHints().length > 1) {

            if ((hintsIndex + 1) < mHintsJson.getHints().length) {

                mRelativeLayout.setBackgroundResource(R.drawable.hint);

                mHintOk.setVisibility(View.VISIBLE);
                mHintOneMore.setVisibility(View.VISIBLE);

            } else {

                mRelativeLayout.setBackgroundResource(R.drawable.hint_ok);
                mHintOkOnly.setVisibility(View.VISIBLE);

            }
        } else {

            mRelativeLayout.setBackgroundResource(R.drawable.hint_ok);
            mHintOkOnly.setVisibility(View.VISIBLE);
        }
    }

    private void processTextView() {

        // A null or empty array gets a fixed message instead of indexing into it.
        if (mHintsJson.getHints() == null || mHintsJson.getHints().length == 0) {

            mSongHint.setText("No hints exist for this song.");

        } else {

            mSongHint.setText(mHintsJson.getHint(hintsIndex));
        }
    }

    public void settings(View v) {

        // The click sound plays only when the sound setting equals 1. Settings opens either way.
        if (SingMeApplication.getSound() == 1) {

            mSoundManager.playSound(1);
        }

        Intent intent = new Intent(HintsDialog.this, Settings.class);
        startActivity(intent);

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    /**
     * The returned listener cancels the given task with interruption when the dialog is cancelled.
     * The back key can do this because the dialog is cancelable.
     */
    public DialogInterface.OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) {

        return new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                asyncTask.cancel(true);
            }
        };
    }

    private class Hints extends AsyncTask<Void, Void, HintsJson> {

        private final ProgressDialog dialog = new ProgressDialog(HintsDialog.this);

        @Override
        protected void onPreExecute() {

            // Without a connection the task cancels itself and no progress dialog is shown.
            if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {

                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG);
                toast.show();

                cancel(true);

            } else {

                dialog.setMessage(getResources().getString(R.string.progress_complete));
                dialog.setCancelable(true);
                // Touches outside the dialog do not dismiss it, so only an explicit cancel stops
                // the fetch.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(buildOnCancelListener(mHints));
                dialog.show();
            }
        }

        @Override
        protected HintsJson doInBackground(Void... params) {

            // Skips the web request if the task was already cancelled.
            if (isCancelled()) {

                return null;
            }

            String reponse = SING_ME_WEB_SERVICES.HINTS.processEnum(String.valueOf(mSongJson.getId()), mLoginJson.getAccess_token());

            HintsJson hintsJson = SING_ME_WEB_SERVICES.HINTS.parseJSONString(reponse, HintsJson.class);

            // A cancel that arrives during the request discards the parsed result.
            if (isCancelled()) {

                hintsJson = null;
            }

            return hintsJson;
        }

        @Override
        protected void onPostExecute(HintsJson result) {

            // The dialog is showing only if the connection check passed.
            if (dialog.isShowing()) {

                dialog.dismiss();
            }

            // A null result leaves mHintsJson unset and the buttons unwired, so only the toast
            // appears.
            if (result == null) {

                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG);
                toast.show();

            } else {

                mHintsJson = result;

                processTextView();

                // The buttons must be found before controlButtonAndBackground changes their
                // visibility.
                processButton();

                controlButtonAndBackground();
            }
        }
    }
}
