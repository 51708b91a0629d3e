package org.cyberel.sing;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyberel.sing.adapters.GameWindowAdapter;
import org.cyberel.sing.json.CreateGameJson;
import org.cyberel.sing.json.SongJson;
import org.cyberel.sing.value.objects.SongVO;

public class GameWindow extends BaseActivity {

	private static final String TAG = "SING_ME_SOMETHING";
	private static final String NEWLINE = System.getProperty("line.separator");
	private static final String STATUS = "Status : ";
	private static final String TYPE_FACE = "fonts/LuckiestGuy.ttf";
	private static final String HTTP = "http://";
	/**
	 * Lower bound in pixels that calculateImageScale keeps each dimension at or above while
	 * halving.
	 */
	private static final int REQUIRED_SIZE = 70;

	private RelativeLayout mRelativeLayout;
	private SoundManager mSoundManager;
	private SingMeApplication mSingMeApplication;
	private CreateGameJson mCreateGameJson;
	private ConnectivityManager mConnectivityManager;
	private DownloadOpponentImage mDownloadOpponentImage;
	private ListView mListView;
	private GameWindowAdapter mAdapter;
	private Typeface mFace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSingMeApplication = (SingMeApplication) getApplication();
		mSoundManager = mSingMeApplication.getSoundManager();

		mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// onCreate dereferences this object with no null check, so a game must already be stored
		// before the activity starts.
		mCreateGameJson = SingMeApplication.getCreateGame();

		mFace = Typeface.createFromAsset(getAssets(), TYPE_FACE);

		setContentView(R.layout.game_window);

		mRelativeLayout = (RelativeLayout) findViewById(R.id.game_window_layout);

		mListView = (ListView) findViewById(R.id.game_window_list);

		// fill in opponent details on view and populate opponent image

		TextView opponentName = (TextView) findViewById(R.id.opponent_name);
		opponentName.setTypeface(mFace);
		opponentName.setText(mCreateGameJson.getUser_name());

		TextView opponentStatus = (TextView) findViewById(R.id.opponent_status);
		opponentStatus.setTypeface(mFace);
		opponentStatus.setText(STATUS + mCreateGameJson.getStatus());

		final String imageUrl = mCreateGameJson.getOpponent_image();

		mAdapter = (GameWindowAdapter) buildGameWindowListAdapter(mSoundManager, GameWindow.this, R.layout.game_window_list, mCreateGameJson.getAll());
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(buildOnItemClickListener());

		if (imageUrl.startsWith(HTTP)) {
			mDownloadOpponentImage = new DownloadOpponentImage();
			mDownloadOpponentImage.execute(new String[] { imageUrl.trim() });
		}

		mSingMeApplication.finishParentActivity(this);

	}

	/**
	 * Turns each SongJson value into a SongVO (id, name, artist, coins), ignoring the map keys;
	 * list order follows the map's iteration order. The adapter is built from this activity and
	 * R.id.game_window_list rather than from the gameWindow and gameWindowList parameters.
	 */
	private ListAdapter buildGameWindowListAdapter(SoundManager soundManager, GameWindow gameWindow, int gameWindowList, Map<String, SongJson> songsJson) {
		List<SongVO> songs = new ArrayList<SongVO>();

		for (Map.Entry<String, SongJson> pair : songsJson.entrySet()) {
			SongJson songJson = pair.getValue();
			songs.add(new SongVO(songJson.getId(), songJson.getName(), songJson.getArtist(), songJson.getCoins()));
		}

		return new GameWindowAdapter(soundManager, this, R.id.game_window_list, songs);
	}

	/*
	 * item click listener
	 */
	private AdapterView.OnItemClickListener buildOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The click sound plays only when the sound setting equals 1.
				if (SingMeApplication.getSound() == 1) {
					mSoundManager.playSound(1);
				}

				FlurryAgent.logEvent("gamewindow activity listitem clicked");
				// The tapped SongVO is stored before Record starts.
				SingMeApplication.setSong(mAdapter.getItem(position));

				Intent intent = new Intent(GameWindow.this, Record.class);
				startActivity(intent);

				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
			}
		};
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
		// clean up
		mRelativeLayout.setBackgroundDrawable(null);
		cancelAsyncTasks();
	}

	@Override
	// hard key handling
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens CreateGame with the reverse slide animation and finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(this, CreateGame.class);
			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();

		}

		// Back is handled here; other keys go to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void cancelAsyncTasks() {
		if (mDownloadOpponentImage != null) {
			mDownloadOpponentImage.cancel(true);
		}
	}

	public DialogInterface.OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) {
		return new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				asyncTask.cancel(true);
			}
		};
	}

	private class DownloadOpponentImage extends AsyncTask<String, Void, Bitmap> {

		private final ProgressDialog dialog = new ProgressDialog(GameWindow.this);

		@Override
		protected void onPreExecute() {

			if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
				cancel(true);
			} else {
				dialog.setMessage(getResources().getString(R.string.progress_loading));
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(buildOnCancelListener(mDownloadOpponentImage));
				dialog.show();
			}
		}

		@Override
		protected Bitmap doInBackground(String... Url) {
			// A task cancelled in onPreExecute for lack of a connection still reaches here and
			// returns without touching the network.
			if (isCancelled()) {
				return null;
			}

			return downloadImages(Url[0]);
		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (bmp == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
			} else {
				ImageView opponenetImage = (ImageView) findViewById(R.id.opponent_image);
				opponenetImage.setImageBitmap(bmp);
			}
		}

		/**
		 * Works in two passes. The first decode sets inJustDecodeBounds, so only outWidth and
		 * outHeight are filled. The URL is then opened again and decoded with the computed
		 * inSampleSize. A malformed URL or I/O error is logged and yields null, which
		 * onPostExecute reports with a toast.
		 */
		private Bitmap downloadImages(String imageURL) {
			Bitmap opponentImage = null;
			BitmapFactory.Options opponentOptions = new BitmapFactory.Options();
			BitmapFactory.Options imageOptions = new BitmapFactory.Options();
			opponentOptions.inJustDecodeBounds = true;

			try {
				InputStream in = (InputStream) new URL(imageURL).getContent();
				BitmapFactory.decodeStream(in, null, opponentOptions);
				in.close();
				int scale = calculateImageScale(opponentOptions);

				imageOptions.inSampleSize = scale;
				in = (InputStream) new URL(imageURL).getContent();
				opponentImage = BitmapFactory.decodeStream(in, null, imageOptions);
				in.close();

			} catch (MalformedURLException e) {
				Log.e(TAG, "MalformedURLException download image " + e.getMessage(), e);
			} catch (IOException e) {
				Log.e(TAG, "IOException download image " + e.getMessage(), e);
			}

			return opponentImage;
		}

		/**
		 * Counts how many times both sides can be halved while each half stays at least
		 * REQUIRED_SIZE, and returns one more than that count. Example 400x300: 200x150 (scale 2),
		 * 100x75 (scale 3), then 50 < 70 stops, giving 3. A side under 140, or an unknown size of
		 * -1, returns 1.
		 */
		private int calculateImageScale(BitmapFactory.Options options) {
			int width_tmp = options.outWidth, height_tmp = options.outHeight;
			int scale = 1;

			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale++;
			}
			return scale;
		}
	}

}
