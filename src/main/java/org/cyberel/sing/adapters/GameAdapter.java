/*
 * Binds a list of games to rows showing the opponent's picture and name, a turn label and delete,
 * nudge and play buttons, and starts the background web calls those buttons need. Each tap finds
 * its game through the list view, then opens the delete dialog activity, sends a nudge limited by
 * a private file, or creates or downloads the game and switches to GameWindow or Guess. Each web
 * call runs in an AsyncTask that shows a cancellable progress dialog, and cancelling the dialog
 * cancels the task. The latest task of each kind is kept in a field so cancelAllAsyncTasks can
 * stop it, and the game picked for play is held in mGameVO until its task finishes.
 */
package org.cyberel.sing.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.cyberel.sing.BaseOnClickListener;
import org.cyberel.sing.CreateGame;
import org.cyberel.sing.DeleteGameDialog;
import org.cyberel.sing.GameWindow;
import org.cyberel.sing.Guess;
import org.cyberel.sing.R;
import org.cyberel.sing.SingMeApplication;
import org.cyberel.sing.SoundManager;
import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.enums.SingMeFile;
import org.cyberel.sing.json.CreateGameJson;
import org.cyberel.sing.json.CurrentGameJson;
import org.cyberel.sing.json.DeleteGameJson;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.value.objects.GameVO;

public class GameAdapter extends ArrayAdapter<GameVO> {

	/**
	 * Used both to split the turn label over two lines and to end each line of the nudge file,
	 * which readLine in canNudge splits again.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");
	private static final String TAG = "SING_ME_SOMETHING";
	private static final String TYPE_FACE = "fonts/LuckiestGuy.ttf";

	private static final String ZERO = "0";
	private static final String ONE = "1";

	/**
	 * A double, so elapsed nanoseconds divided by it give fractional seconds to compare with
	 * THIRTY_MINUTES, which is in seconds.
	 */
	private static final double BILLION = 1000000000;
	private static final String HASH = "#";
	private static final long THIRTY_MINUTES = 1800l;

	private final SoundManager mSoundManager;
	private final Context mContext;
	private final int mViewResourceId;

	private final List<GameVO> gameList;
	private final ListView mListView;

	/**
	 * Each task field holds only the most recent instance of its kind; a new tap replaces it, so
	 * cancelAllAsyncTasks reaches only that latest one.
	 */
	private CreateUserGame mCreateUserGame;
	private CurrentUserGame mCurrentUserGame;
	private DeleteGame mDeleteGame;

	/**
	 * Set in playerTakesTurn and read again in CreateUserGame.onPostExecute, so a second tap
	 * before the first task ends changes which game is stored.
	 */
	private GameVO mGameVO;
	private final SingMeApplication mSingMeApplication;

	/**
	 * Rebuilt from the nudge file on every canNudge call; the TreeMap writes the lines back in
	 * game-id order.
	 */
	private final Map<String, Long> nudgeTimes = new TreeMap<String, Long>();

	private NudgeOpponent mNudgeOpponent;
	private Typeface mTypeFace;

	public GameAdapter(final SoundManager soundManager, final Context context,
			final int textViewResourceId, final List<GameVO> games,
			final ListView listView) {
		super(context, textViewResourceId, games);

		mSoundManager = soundManager;
		mContext = context;
		mViewResourceId = textViewResourceId;

		gameList = games;
		mListView = listView;

		mSingMeApplication = (SingMeApplication) mContext
				.getApplicationContext();

		// Loaded once per adapter and applied to every opponent name in getView.
		mTypeFace = Typeface.createFromAsset(context.getAssets(), TYPE_FACE);

	}

	@Override
	public int getCount() {
		// Reads the list passed to the constructor, so edits to that list appear after
		// notifyDataSetChanged.
		return gameList.size();
	}

	@Override
	public GameVO getItem(final int position) {
		return gameList.get(position);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		final GameVO gameVO = gameList.get(position);
		View gameView;
		GameViewHolder gameViewHolder;

		// A recycled row already carries its GameViewHolder as its tag, so inflating and the
		// findViewById lookups happen only for new rows.
		if (convertView == null) {

			final LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gameView = inflater.inflate(R.layout.create_game_list, parent, false);

			gameViewHolder = new GameViewHolder();

			gameViewHolder.deleteButton = (Button) gameView
					.findViewById(R.id.delete_button);
			gameViewHolder.nudgeButton = (Button) gameView
					.findViewById(R.id.nudge_button);
			gameViewHolder.opponentImage = (ImageView) gameView
					.findViewById(R.id.opponent_image);
			gameViewHolder.opponentName = (TextView) gameView
					.findViewById(R.id.opponent_name);
			gameViewHolder.playButton = (Button) gameView
					.findViewById(R.id.play_button);
			gameViewHolder.position = position;
			gameViewHolder.turnButton = (Button) gameView
					.findViewById(R.id.game_turn_button);

			gameView.setTag(gameViewHolder);

		} else {
			// view already defined, retrieve view holder
			gameView = convertView;
			gameViewHolder = (GameViewHolder) gameView.getTag();
		}

		// With a null game the row is returned unchanged, so a recycled view keeps the previous
		// game's content.
		if (gameVO != null) {

			// Listeners are rebuilt on every bind and hold no position; each click looks up its
			// row through mListView, so recycled rows act on the game they show at that moment.
			gameViewHolder.deleteButton.setOnClickListener(buildDeleteOnClickListener());
			gameViewHolder.nudgeButton.setOnClickListener(buildNudgeOnClickListener());
			gameViewHolder.opponentImage.setImageBitmap(gameVO
					.getOpponentImage());
			gameViewHolder.opponentName.setText(gameVO.getOpponentName());
			gameViewHolder.opponentName.setTypeface(mTypeFace);
			gameViewHolder.playButton.setOnClickListener(buildPlayOnClickListener());
			gameViewHolder.position = position;
			gameViewHolder.turnButton.setOnClickListener(buildTurnOnClickListener());
			gameViewHolder.turnButton.setText(mContext.getResources()
					.getString(R.string.button_turn)
					+ NEWLINE
					+ gameVO.getUserTurn());
			// A user status of "1" shows Play and hides Nudge; any other value shows Nudge
			// instead, which matches the check in playerTakesTurn.
			if (gameVO.getUserStatus().equals(ONE)) {
				gameViewHolder.nudgeButton.setVisibility(View.GONE);
				gameViewHolder.playButton.setVisibility(View.VISIBLE);

			} else {
				gameViewHolder.nudgeButton.setVisibility(View.VISIBLE);
				gameViewHolder.playButton.setVisibility(View.GONE);
			}

		}
		return gameView;
	}

	private View.OnClickListener buildPlayOnClickListener() {
		return new BaseOnClickListener(mSoundManager) {
			@Override
			public void onClick(final View view) {
				super.onClick(view);
				playerTakesTurn(view);
				
			}
		};
	}

	/**
	 * Shared by the play and turn buttons: it stores the tapped game on the application, then a
	 * game status of "1" downloads the running game and "0" creates it; any other status, or a
	 * user status other than "1", does nothing.
	 */
	protected void playerTakesTurn(final View view) {
	
		final int itemPosition = mListView.getPositionForView(view);
		mGameVO = gameList.get(itemPosition);

		final LoginJson loginJson = SingMeApplication.getmLoginJson();

		if (mGameVO.getUserStatus().equals(ONE)) {

			// set game data for an item
			mSingMeApplication.setGameVO(mGameVO);

			// game already running: download its current state
			if (mGameVO.getGameStatus().equals(ONE)) {
				// The field is set before execute because onPreExecute passes this field to the
				// cancel listener, so the dialog cancels this same instance.
				mCurrentUserGame = new CurrentUserGame();
				mCurrentUserGame.execute(mGameVO.getGameId(),
						loginJson.getAccess_token());
			}
			// game not started yet: create it through a web call
			if (mGameVO.getGameStatus().equals(ZERO)) {
				mCreateUserGame = new CreateUserGame();
				mCreateUserGame.execute(mGameVO.getGameId(),
						loginJson.getAccess_token());
			}

		}
	}

	private View.OnClickListener buildDeleteOnClickListener() {
		return new BaseOnClickListener(mSoundManager) {
			@Override
			public void onClick(final View view) {
				super.onClick(view);
				final int itemPosition = mListView.getPositionForView(view);
				// Stored on the application so the DeleteGameDialog activity started below can
				// read which game to delete.
				final GameVO gameVO = gameList.get(itemPosition);
				mSingMeApplication.setGameVO(gameVO);
				// The returned value is discarded.
				SingMeApplication.getmLoginJson();
				final Intent intent = new Intent(mContext, DeleteGameDialog.class);
				((Activity) mContext).startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		};
	}

	private View.OnClickListener buildNudgeOnClickListener() {
		return new BaseOnClickListener(mSoundManager) {
			@Override
			public void onClick(final View view) {
				super.onClick(view);

				final int itemPosition = mListView.getPositionForView(view);

				// get game data for an item
				final GameVO gameVO = gameList.get(itemPosition);
				// canNudge both decides and records: when it returns true the current time has
				// already been saved for this game.
				final boolean canNudge = canNudge(gameVO.getGameId());
				if (canNudge) {
					final LoginJson loginJson = SingMeApplication
							.getmLoginJson();
					mNudgeOpponent = new NudgeOpponent();
					mNudgeOpponent.execute(gameVO.getGameId(),
							loginJson.getAccess_token());
				} else {
					// Shown when the game was nudged less than thirty minutes ago.
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.toast_already_nudge),
							Toast.LENGTH_LONG).show();
				}
			}

		};
	}

	// Nudge times are kept per game as "gameId#time" lines (wall-clock time in nanoseconds,
	// which a reboot does not reset) in a private
	// file; a game can be nudged again once thirty minutes have passed.
	protected boolean canNudge(final String gameId) {
		// Example cases: a missing or empty file leaves the map empty and allows the nudge; a game
		// not in the file is added with the current time and allowed; a listed game is allowed
		// only after the interval has passed.
		boolean canNudge = false;
		BufferedReader br = null;

		nudgeTimes.clear();
		try {
			final FileInputStream fIn = mContext
					.openFileInput(SingMeFile.SING_ME_NUDGE_TIME.getFileName());
			final InputStreamReader inputStreamReader = new InputStreamReader(
					fIn);

			br = new BufferedReader(inputStreamReader);
			String nudgeTime;
			String[] nudge;
			while ((nudgeTime = br.readLine()) != null) {
				nudge = nudgeTime.split(HASH);
				// Each line splits on "#" into game id and time; reading stops at the first
				// value that is not a long, keeping the entries read so far.
				nudgeTimes.put(nudge[0], Long.parseLong(nudge[1]));

			}
		} catch (final FileNotFoundException e) {
			Log.i(TAG, SingMeFile.SING_ME_NUDGE_TIME.getFileName()
					+ " File Not Found");
		} catch (final NumberFormatException e) {
			Log.i(TAG, SingMeFile.SING_ME_NUDGE_TIME.getFileName()
					+ " time LONG value corrupt");
		} catch (final IOException e) {
			Log.i(TAG, SingMeFile.SING_ME_NUDGE_TIME.getFileName()
					+ " file reading error");
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (final IOException e) {
				Log.i(TAG, SingMeFile.SING_ME_NUDGE_TIME.getFileName()
						+ " file closing error");
			}
		}

		// The file is deleted after reading so both recordNudgeTime and the private-mode rewrite
		// below start from an empty file.
		mContext.deleteFile(SingMeFile.SING_ME_NUDGE_TIME.getFileName());

		if (nudgeTimes.isEmpty()) {
			recordNudgeTime(gameId);
			canNudge = true;
		} else {
			if (!nudgeTimes.containsKey(gameId)) {
				// The new entry's elapsed time in the loop below is about zero, so its line is
				// written unchanged while canNudge stays true.
				nudgeTimes.put(gameId, TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis()));
				canNudge = true;
			}
			try {
				final FileOutputStream fos = mContext.openFileOutput(
						SingMeFile.SING_ME_NUDGE_TIME.getFileName(),
						Context.MODE_PRIVATE);
				String line = null;

				for (final Map.Entry<String, Long> nudgeEntry : nudgeTimes
						.entrySet()) {

					line = nudgeEntry.getKey() + HASH + nudgeEntry.getValue()
							+ NEWLINE;
					if (nudgeEntry.getKey().equals(gameId)) {
						// Elapsed nanoseconds become seconds through BILLION: 1,900,000,000,000 ns
						// / 1e9 = 1900 s, over 1800, so the nudge is allowed and this game's line
						// is rewritten with the current time; 600 s keeps the line and refuses the
						// nudge.
						final long timeSinceNudged = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis())
								- nudgeEntry.getValue();
						if (timeSinceNudged / BILLION > THIRTY_MINUTES) {
							canNudge = true;
							fos.write((gameId + HASH + TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis())
									+ NEWLINE).getBytes());
						} else {
							fos.write(line.getBytes());
							fos.flush();
						}
					} else {
						fos.write(line.getBytes());
						fos.flush();
					}

				}
				fos.close();
			} catch (final Exception e) {
				Log.i(TAG, SingMeFile.SING_ME_NUDGE_TIME.getFileName()
						+ " file writing error");
			}
		}
		return canNudge;
	}

	/**
	 * Appends to the nudge file; canNudge calls it only after deleting that file, so it starts a
	 * fresh file.
	 */
	private void recordNudgeTime(final String gameId) {

		try {
			final FileOutputStream fos = mContext.openFileOutput(
					SingMeFile.SING_ME_NUDGE_TIME.getFileName(),
					Context.MODE_APPEND);
			// Writes one "gameId#time" line, and runs only right after the file was deleted,
			// so it is the only line.
			final String line = gameId.trim() + HASH + TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis())
					+ NEWLINE;
			fos.write(line.getBytes());
			fos.flush();
			fos.close();

		} catch (final Exception e) {
			Log.i(TAG, SingMeFile.SING_ME_NUDGE_TIME.getFileName()
					+ " file appending error");
		}

	}

	private View.OnClickListener buildTurnOnClickListener() {
		return new BaseOnClickListener(mSoundManager) {
			@Override
			public void onClick(final View view) {
				super.onClick(view);
				playerTakesTurn(view);
			}
		};
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * cancel(true) may interrupt the worker thread; afterwards AsyncTask calls onCancelled instead
	 * of onPostExecute.
	 */
	public DialogInterface.OnCancelListener buildOnCancelListener(
			final AsyncTask asyncTask) {

		return new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(final DialogInterface dialogInterface) {
				asyncTask.cancel(true);
			}
		};
	}

	/**
	 * Null checks skip task kinds not started yet; cancelling a task that has already finished has
	 * no effect.
	 */
	public void cancelAllAsyncTasks() {

		if (mDeleteGame != null) {
			mDeleteGame.cancel(true);
		}

		if (mNudgeOpponent != null) {
			mNudgeOpponent.cancel(true);
		}

		if (mCreateUserGame != null) {
			mCreateUserGame.cancel(true);
		}

		if (mCurrentUserGame != null) {
			mCurrentUserGame.cancel(true);
		}

	}

	/**
	 * Caches one row's child views so rebinding avoids repeated findViewById calls; position is
	 * kept up to date on each bind.
	 */
	public static class GameViewHolder {
		Button deleteButton;
		Button nudgeButton;
		ImageView opponentImage;
		TextView opponentName;
		Button playButton;
		int position;
		Button turnButton;
	}

	/**
	 * Takes the game id and access token as parameters, sends them through a web service call and
	 * parses the reply into a CreateGameJson.
	 */
	private class CreateUserGame extends
			AsyncTask<String, Void, CreateGameJson> {

		/**
		 * Created together with the task on the UI thread, because a ProgressDialog needs an
		 * activity context.
		 */
		private final ProgressDialog dialog = new ProgressDialog(mContext);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.setMessage(mContext.getResources().getString(
					R.string.progress_creating_game));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);

			dialog.setOnCancelListener(buildOnCancelListener(mCreateUserGame));
			dialog.show();

		}

		@Override
		protected CreateGameJson doInBackground(final String... params) {
			CreateGameJson result;
			// isCancelled is checked both before and after the blocking request, so cancelling
			// during the request gives a null result.
			if (isCancelled()) {
				result = null;
			} else {
				final String createGameJSON = SING_ME_WEB_SERVICES.CURRENT_GAME
						.processEnum(params);
				result = SING_ME_WEB_SERVICES.CURRENT_GAME
						.parseJSONString(createGameJSON, CreateGameJson.class);
				if (isCancelled()) {
					result = null;
				}
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(final CreateGameJson createGame) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// A null result shows a not-responding toast; a nouser or already message is shown as
			// the server's own text; only a reply with neither opens GameWindow.
			if (createGame == null) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.toast_sms_not_responding),
						Toast.LENGTH_LONG).show();
			} else if (createGame.getNouser() != null) {
				Toast.makeText(mContext, createGame.getNouser(),
						Toast.LENGTH_LONG).show();
			} else if (createGame.getAlready() != null) {
				Toast.makeText(mContext, createGame.getAlready(),
						Toast.LENGTH_LONG).show();
			} else {

				// store the created game globally
				SingMeApplication.setCreateGame(createGame);
				mSingMeApplication.setGameVO(mGameVO);
				final Intent intent = new Intent(mContext, GameWindow.class);
				((Activity) mContext).startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				// The parent activity is finished after the new one starts, so back navigation
				// skips the game list.
				mSingMeApplication.finishParentActivity();

			}
		}

	}

	/**
	 * Downloads a running game's state, stores it on the application and opens Guess; it follows
	 * the same dialog and cancel pattern as CreateUserGame.
	 */
	private class CurrentUserGame extends
			AsyncTask<String, Void, CurrentGameJson> {

		private final ProgressDialog dialog = new ProgressDialog(mContext);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(mContext.getResources().getString(
					R.string.progress_downloading_game));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(buildOnCancelListener(mCurrentUserGame));
			dialog.show();
		}

		@Override
		protected CurrentGameJson doInBackground(final String... params) {
			CurrentGameJson result;
			if (isCancelled()) {
				result = null;
			} else {
				Log.v(TAG, "params START");
				// The last parameter, the access token, stays out of the log.
				for (int param = 0; param < params.length - 1; param++) {
					Log.v(TAG, "params = " + params[param]);
				}
				Log.v(TAG, "params FINISH");

				final String currentGameJSON = SING_ME_WEB_SERVICES.CURRENT_GAME_V4
						.processEnum(params);
				result = SING_ME_WEB_SERVICES.CURRENT_GAME_V4
						.parseJSONString(currentGameJSON,
								CurrentGameJson.class);
				if (isCancelled()) {
					result = null;
				}
				return result;
			}

			// Reached only when the task was cancelled before it started; the other path returns
			// from inside the else.
			return null;

		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(final CurrentGameJson currentGame) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (currentGame == null) {
				Toast.makeText(mContext,
						mContext.getString(R.string.toast_sms_not_responding),
						Toast.LENGTH_LONG).show();
			} else if (currentGame.getNouser() != null) {
				Toast.makeText(mContext, currentGame.getNouser(),
						Toast.LENGTH_LONG).show();
			} else if (currentGame.getAlready() != null) {
				Toast.makeText(mContext, currentGame.getAlready(),
						Toast.LENGTH_LONG).show();
			} else {

				// Stored statically so the Guess activity can read the downloaded state.
				SingMeApplication.setCurrentGame(currentGame);

				final Intent intent = new Intent(mContext, Guess.class);
				((Activity) mContext).startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				mSingMeApplication.finishParentActivity();

			}
		}

	}

	/**
	 * Sends the delete request and then returns to CreateGame on any non-null reply; the reply's
	 * error is only logged, and only when its log is null.
	 */
	private class DeleteGame extends
			AsyncTask<String, Void, DeleteGameJson> {

		private final ProgressDialog dialog = new ProgressDialog(mContext);

		@Override
		protected void onPreExecute() {

			dialog.setMessage(mContext.getResources().getString(
					R.string.progress_deleting_game));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(buildOnCancelListener(mDeleteGame));
			dialog.show();
		}

		@Override
		protected DeleteGameJson doInBackground(final String... params) {

			DeleteGameJson result;
			if (isCancelled()) {
				result = null;
			} else {
				final String deleteGameJSON = SING_ME_WEB_SERVICES.DELETE_GAME
						.processEnum(params);
				result = SING_ME_WEB_SERVICES.DELETE_GAME
						.parseJSONString(deleteGameJSON, DeleteGameJson.class);
				if (isCancelled()) {
					result = null;
				}
			}

			return result;

		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(final DeleteGameJson deleteGameJSON) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (deleteGameJSON == null) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.toast_sms_not_responding),
						Toast.LENGTH_LONG).show();

			} else {

				if (deleteGameJSON.getLog() == null) {
					if (deleteGameJSON.getError() != null) {
						Log.e(TAG,
								"Delete Game " + deleteGameJSON.getError());
					}
				}
				final Intent intent = new Intent(mContext, CreateGame.class);
				((Activity) mContext).startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				mSingMeApplication.finishParentActivity();

			}
		}
	}

	/**
	 * Fires the nudge request and ignores its reply; onPostExecute only closes the dialog, so the
	 * user sees no success or failure message.
	 */
	private class NudgeOpponent extends
			AsyncTask<String, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(mContext);

		@Override
		protected void onPreExecute() {

			dialog.setMessage(mContext.getResources().getString(
					R.string.progress_nudging_opponent));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(buildOnCancelListener(mNudgeOpponent));
			dialog.show();
		}

		@Override
		protected Void doInBackground(final String... params) {
			if (isCancelled()) {
				return null;
			}
			SING_ME_WEB_SERVICES.NUDGE.processEnum(params);
			if (isCancelled()) {
				return null;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(final Void nudge) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

}
