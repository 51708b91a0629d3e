/*
 * Shows the signed-in user's list of games and refreshes it from the server. onCreate binds the
 * buttons and the name and coin labels, then starts an OpponentImages task. That task logs in
 * again with the stored token, downloads each distinct opponent picture once and builds the GameVO
 * rows that a new GameAdapter shows on the UI thread. The refresh button stays hidden while a load
 * runs and comes back when the load finishes or is cancelled. Pausing, stopping or destroying the
 * screen cancels the load and the adapter's own tasks.
 */
package org.cyberel.sing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.cyberel.sing.adapters.GameAdapter;
import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.GameJson;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.value.objects.GameVO;

public class CreateGame extends BaseActivity {

	private static final String TAG = "SING_ME_SOMETHING";
	private static final String NEWLINE = System.getProperty("line.separator");
	private static final String TYPE_FACE = "fonts/LuckiestGuy.ttf";
	private static final String ANDROID_1 = "1";
	private static final String HTTP = "http://";
	/**
	 * Lower bound for calculateImageScale: halving stops before either side of the image would
	 * fall below 70 pixels.
	 */
	private static final int REQUIRED_SIZE = 70;
	private SingMeApplication mSingMeApplication;
	private ConnectivityManager mConnectivityManager;
	private AudioManager mAudioManager;
	private OpponentImages mOpponentImages;
	private Typeface mTypeFace;
	private List<GameVO> mGame;
	/**
	 * Replaced with a new list at the start of every load, so the list a shown adapter holds is
	 * not cleared under it.
	 */
	private ArrayList<GameVO> mGames = new ArrayList<GameVO>();
	/**
	 * A TreeSet, so games that share one opponent picture lead to one download.
	 */
	private final Set<String> mImageUrls = new TreeSet<String>();
	/**
	 * Maps each picture URL to its bitmap, which is null when the download failed.
	 */
	private final Map<String, Bitmap> mImageBitmapMap = new HashMap<String, Bitmap>();
	private ListView mListView;
	private GameAdapter mAdapter;
	private Button mCreateGame;
	private Button mRefreshButton;
	private volatile RelativeLayout mFindFbFriendsButton;
	private volatile RelativeLayout mShopButton;
	private TextView mUserName;
	private TextView mUserCoins;
	private LoginJson mLoginJson;
	private SoundManager mSoundManager;
	private RelativeLayout mRelativeLayout;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mSingMeApplication = (SingMeApplication)getApplication();
		// The wake lock is released before it is acquired again, and each button that leaves for
		// another screen releases it too.
		this.mSingMeApplication.finishParentActivity(this);
		this.mSingMeApplication.setToPlayOpponent(false);
		this.mSingMeApplication.releaseWakeLock();
		this.mSingMeApplication.acquireWakeLock((PowerManager)getSystemService(POWER_SERVICE));
		this.mSoundManager = this.mSingMeApplication.getSoundManager();
		this.mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		this.mLoginJson = SingMeApplication.getmLoginJson();
		setContentView(R.layout.create_game);
		// processButtons must run before the refresh button is touched below, because it is what
		// assigns mRefreshButton.
		this.processButtons();
		this.processTextViews();
		this.mListView = (ListView)findViewById(R.id.game_list);
		// Refresh stays hidden until the first load ends; onPostExecute or onCancelled shows it
		// again.
		this.mRefreshButton.setEnabled(false);
		this.mRefreshButton.setClickable(false);
		this.mRefreshButton.setVisibility(View.INVISIBLE);
		this.mOpponentImages = new OpponentImages();
		this.mOpponentImages.execute();
		this.checkAudioSoundLevels();
		this.checkSDCardIsMounted();
	}

	private void checkSDCardIsMounted() {
		if(!CreateGame.isSdPresent(true)){
			FlurryAgent.logEvent("checkSDCardIsMounted :: NO SD Card");
			Toast.makeText(this, getResources().getString(
					R.string.toast_warning_sd_card_not_mounted), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Cases: mounted with checkWriteAccess gives the result of the probe file test, and mounted
	 * without it gives true. Read-only gives false when write access is asked for and true
	 * otherwise. Any other state gives false.
	 */
	public static boolean isSdPresent(boolean checkWriteAccess){
		String state = Environment.getExternalStorageState();

		Log.v(TAG,"storage state is "+state);
		boolean bSupport = true;

		if(Environment.MEDIA_MOUNTED.equals(state)) {
			// SD card present in device
			if(checkWriteAccess){
				bSupport = checkFsWritable();
				Log.v(TAG,"storage writable is " + bSupport);
			}
		} else if (checkWriteAccess || !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// SD card missing, or only read-only while write access is required
			bSupport = false;
		}

		return bSupport;
	}

	/**
	 * Method creates the sub folder 'SMS' in root of SD and then
	 * creates the temp file in it to check whether SD card supports
	 * write operation
	 */
	private static boolean checkFsWritable() {
		// Create a temporary file to see whether a volume is really writeable. 
		String directoryName = Environment.getExternalStorageDirectory().toString() + "/SMS";
		File directory = new File(directoryName);
		// A missing SMS folder is created; if that fails the card counts as not writable.
		if(!directory.isDirectory()){
			if(!directory.mkdirs()){
				return false;
			}
		}

		// An old probe is deleted first because createNewFile returns false for an existing file;
		// after that, false means the file could not be created.
		File file = new File(directoryName, ".smsprobe"); 
		try {
			if(file.exists()){
				file.delete();
			}
			if(file.createNewFile()){
				file.delete();
			} else {
				return false;
			}
		} catch (IOException e) { 
			return false;
		} 
		return true;
	}

	private void checkAudioSoundLevels() {
		// Also stores mAudioManager, which onKeyDown needs for the volume keys.
		this.mAudioManager = (AudioManager)getApplication().getSystemService(Context.AUDIO_SERVICE);
		if(this.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
			Toast.makeText(this, getResources().getString(
					R.string.toast_warning_music_muted), Toast.LENGTH_LONG).show();
		}
	}

	private void shouldWeRateApp() {
		// Runs only when getSMS() is 1 and getApprate() is 0. With 10 games, 10 % 5 == 0 opens the
		// rate dialog and leaves SMS at 1. With 7 games, or with 0, SMS is set to 0 instead.
		if(SingMeApplication.getSMS() == 1 && SingMeApplication.getApprate() == 0){
			if(this.mLoginJson.getNo_of_games() > 0){	
				if(this.mLoginJson.getNo_of_games() % 5 == 0){
					Intent myIntent = new Intent(this, RateAppDialog.class);
					startActivity(myIntent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				} else {
					SingMeApplication.setSMS(0);
				}	
			} else {
				SingMeApplication.setSMS(0);
			}
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The create button disables itself on click; coming back from the dialog makes it usable
		// again.
		this.mCreateGame.setClickable(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onPause, onStop and onDestroy all cancel, so leaving the screen in any of these ways
		// stops the load.
		this.cancelAsyncTasks();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.cancelAsyncTasks();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.cancelAsyncTasks();
	}

	@Override
	public boolean onKeyDown(final int keycode, final KeyEvent event){
		// Volume keys move the music stream with the system volume UI; back resets the session and
		// closes the screen. True marks these keys as handled, while other keys go to the
		// superclass.
		boolean bReturn = true;
		switch(keycode) {    	
		case KeyEvent.KEYCODE_VOLUME_UP:
			this.mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			this.mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:
			resetSession();
			finish();
			break;
		default:
			bReturn = super.onKeyDown(keycode, event);
			break;
		}
		
		return bReturn;
	}

	private void cancelAsyncTasks() {
		if(this.mOpponentImages != null){
			this.mOpponentImages.cancel(true);
		}		
		// The adapter is read back from the list view, so it is null until a load has set one.
		this.mAdapter = (GameAdapter)this.mListView.getAdapter();
		if(this.mAdapter != null){
			this.mAdapter.cancelAllAsyncTasks();
		}
	}

	private void processButtons(){
		this.mCreateGame = (Button)findViewById(R.id.create_game_button);
		this.mCreateGame.setOnClickListener(new BaseOnClickListener(this.mSoundManager){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				mSingMeApplication.releaseWakeLock();
				// Blocks a second tap from opening a second dialog until onResume runs.
				mCreateGame.setClickable(false);
				Intent createGameDialog = new Intent(CreateGame.this, CreateGameDialog.class);
				startActivity(createGameDialog);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});

		this.mCreateGame.setClickable(true);

		this.mRefreshButton = (Button)findViewById(R.id.refresh_list_button);
		this.mRefreshButton.setOnClickListener(new BaseOnClickListener(this.mSoundManager){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				mRefreshButton.setEnabled(false);
				mRefreshButton.setClickable(false);
				mRefreshButton.setVisibility(View.INVISIBLE);
				// A new task is made on each refresh because an AsyncTask instance can only be
				// executed once. The cancel listener reads this field, so it must be set before
				// execute.
				mOpponentImages = new OpponentImages();
				mOpponentImages.execute();
			}
		});

		final ImageView findFbFriendsButtonI = (ImageView)findViewById(R.id.find_freinds_button_image);
		final TextView findFbFriendsButtonT = (TextView)findViewById(R.id.find_freinds_button_text);

		this.mFindFbFriendsButton = (RelativeLayout)findViewById(R.id.find_freinds_button);
		this.mFindFbFriendsButton.setOnClickListener(new BaseOnClickListener(this.mSoundManager){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				FlurryAgent.logEvent("find friends on facebook button");
				mSingMeApplication.releaseWakeLock();
				Intent facebookConnect = new Intent(CreateGame.this, FbFriends.class);
				startActivity(facebookConnect);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();	
			}
		});

		// The text and image inside the friends layout pass on their press state and, on release,
		// a click to the layout. Returning false leaves the event to the touched view as well.
		findFbFriendsButtonT.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					mFindFbFriendsButton.setPressed(false);
					mFindFbFriendsButton.invalidate();
					mFindFbFriendsButton.performClick();
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mFindFbFriendsButton.setPressed(true);
					mFindFbFriendsButton.invalidate();
				}
				return false;
			}
		});

		findFbFriendsButtonI.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					mFindFbFriendsButton.setPressed(false);
					mFindFbFriendsButton.invalidate();
					mFindFbFriendsButton.performClick();
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mFindFbFriendsButton.setPressed(true);
					mFindFbFriendsButton.invalidate();
				}
				return false;
			}
		});

		final ImageView shopButtonI = (ImageView)findViewById(R.id.shop_button_image);
		final TextView shopButtonT = (TextView)findViewById(R.id.shop_button_text);

		this.mShopButton = (RelativeLayout)findViewById(R.id.shop_button);
		this.mShopButton.setOnClickListener(new BaseOnClickListener(this.mSoundManager){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				FlurryAgent.logEvent("shop button in creategame");
				mSingMeApplication.releaseWakeLock();
				Intent shop = new Intent(CreateGame.this, Shop.class);
				startActivity(shop);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
			}
		});

		// Same forwarding as for the friends button, here for the shop layout.
		shopButtonT.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					mShopButton.setPressed(false);
					mShopButton.invalidate();
					mShopButton.performClick();
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mShopButton.setPressed(true);
					mShopButton.invalidate();
				}
				return false;
			}
		});

		shopButtonI.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					mShopButton.setPressed(false);
					mShopButton.invalidate();
					mShopButton.performClick();
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mShopButton.setPressed(true);
					mShopButton.invalidate();
				}
				return false;
			}
		});
	}

	private void processTextViews(){
		// Reads mLoginJson, so calling it again after a load shows the refreshed name and coin
		// count.
		this.mTypeFace = Typeface.createFromAsset(getAssets(), TYPE_FACE);
		this.mUserName = (TextView)findViewById(R.id.user_name);
		this.mUserName.setTypeface(this.mTypeFace);
		this.mUserName.setText(this.mLoginJson.getUser_name());

		this.mUserCoins = (TextView)findViewById(R.id.user_coins);
		this.mUserCoins.setTypeface(this.mTypeFace);
		// The leading space separates the coin number from whatever precedes it in the layout.
		this.mUserCoins.setText(" " + this.mLoginJson.getCoins());
	}

	/**
	 * Background load. onPreExecute checks the connection and shows a cancelable progress dialog,
	 * and doInBackground logs in and builds the rows. onPostExecute or onCancelled then restores
	 * the refresh button.
	 */
	private class OpponentImages extends AsyncTask<String, Void, ArrayList<GameVO>>{
		private final ProgressDialog dialog = new ProgressDialog(CreateGame.this);

		@Override
		protected void onPreExecute() {
			
			// With no connection the task cancels itself at once, so no dialog is shown and
			// onCancelled brings back refresh.
			if(!mSingMeApplication.checkInternetConnection(mConnectivityManager)){
				Toast.makeText(getApplicationContext(), getResources().getString(
						R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
				this.cancel(true);
			} else {
				this.dialog.setMessage(getResources().getString(
						R.string.progress_loading));
				this.dialog.setCancelable(true);
				this.dialog.setCanceledOnTouchOutside(false);
				// Pressing back on the dialog cancels the task held in mOpponentImages, which is
				// this task.
				this.dialog.setOnCancelListener(buildOnCancelListener(this.dialog, mOpponentImages));
				this.dialog.show();
			}			
		}

		@Override
		protected ArrayList<GameVO> doInBackground(final String... params) {

			// Returns early when the task was cancelled before the work began.
			if(this.isCancelled()){
				return null;
			}

			// These collections belong to the activity and are reused by every run, so a refresh
			// starts from empty. They are filled on the background thread; the game list is a new
			// one, because the adapter still shows the last one.
			mGames = new ArrayList<GameVO>();
			mImageUrls.clear();
			mImageBitmapMap.clear();

			// Without a registration id, only the token is sent. Otherwise the V3 login also sends
			// the registration id, the stored device id and "1".
			if(SingMeApplication.getRegId() == null){
				final String loginJSON = SING_ME_WEB_SERVICES.LOGIN_ACCESS_TOKEN_ONLY.processEnum(SingMeApplication.getToken());
				mLoginJson = SING_ME_WEB_SERVICES.LOGIN_ACCESS_TOKEN_ONLY.parseJSONString(loginJSON, LoginJson.class);
			} else {
				final String loginJSON = SING_ME_WEB_SERVICES.LOGIN_ACCESS_TOKEN_V3.processEnum(SingMeApplication.getToken(),
						SingMeApplication.getRegId(), SingMeApplication.getStoredDeviceId(), ANDROID_1);
				mLoginJson = SING_ME_WEB_SERVICES.LOGIN_ACCESS_TOKEN_V3.parseJSONString(loginJSON, LoginJson.class);
			}

			if(this.isCancelled()){
				return null;
			}

			// A failed login ends with null, which onPostExecute reports with the not-responding
			// toast.
			if(mLoginJson == null){
				return null;
			}

			// The new login and access token are stored for other screens and for the next login.
			SingMeApplication.setmLoginJson(mLoginJson);
			SingMeApplication.setToken(mLoginJson.getAccess_token());
			Map<String, GameJson> gameJsonMap = mLoginJson.getAll();
			
			Log.v(TAG, "Take Turn Guess = " + mLoginJson.getAllTakeTurnGuess().size());
			Log.v(TAG, "Take Turn Sing = " + mLoginJson.getAllTakeTurnSing().size());
			Log.v(TAG, "Nudges = " + mLoginJson.getAllNudges().size());
			
			for(final Map.Entry<String, GameJson> gameJson : gameJsonMap.entrySet()){
				String imageUrl = gameJson.getValue().getOpponent_image();
				// Only images whose URL begins with the HTTP prefix are fetched; others get a null
				// bitmap from the map lookup below.
				if(imageUrl.startsWith(HTTP)){
					mImageUrls.add(imageUrl);
				}
			}

			for(final String imageUrl : mImageUrls){

				// Cancellation is checked between downloads, so a cancelled load stops after the
				// image it is fetching.
				if(this.isCancelled()){
					return null;
				}

				// A failed download still puts an entry, with a null value.
				mImageBitmapMap.put(imageUrl, downloadImages(imageUrl));

			}

			if(this.isCancelled()){
				return null;
			}

			// One row per game, in the map's iteration order; each row looks up its picture by
			// URL.
			for(final Map.Entry<String, GameJson> gameJson : gameJsonMap.entrySet()){

				if(this.isCancelled()){
					return null;
				}

				mGames.add(new GameVO(gameJson.getValue().getGame_id(),
						gameJson.getValue().getUser_turn(),
						gameJson.getValue().getUser_status(),
						gameJson.getValue().getGame_status(),
						gameJson.getValue().getUser_turn_data(),
						gameJson.getValue().getUser_coins(),
						gameJson.getValue().getOpponent_coins(),
						gameJson.getValue().getOpponent_name(),
						gameJson.getValue().getOpponent_image(),
						mImageBitmapMap.get(gameJson.getValue().getOpponent_image())));
			}

			// The returned list is the one mGames holds now; the next run starts a new one.
			return mGames;
		}

		/**
		 * Decodes in two passes: the first only reads the size, the second decodes with the sample
		 * size worked out from it. The URL is opened twice because the first stream has been read.
		 * Errors are logged and give null.
		 */
		private Bitmap downloadImages(final String imageUrl){
			Bitmap b = null;

			final BitmapFactory.Options options_o = new BitmapFactory.Options();
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options_o.inJustDecodeBounds = true;

			try {
				InputStream in = (InputStream)new URL(imageUrl).getContent();
				BitmapFactory.decodeStream(in, null, options_o);
				in.close();

				final int scale = this.calculateImageScale(options_o);
				options.inSampleSize = scale;
				in = (InputStream)new URL(imageUrl).getContent();
				b = BitmapFactory.decodeStream(in, null, options);
				in.close();

			} catch (MalformedURLException e) {

				Log.e(TAG, "MalformedURLException download image "+e.getMessage(), e);

			} catch (IOException e) {

				Log.e(TAG, "IOException download image "+e.getMessage(), e);

			}

			return b;
		}

		/**
		 * Example with 400x300: halving gives 200x150 (scale 2), then 100x75 (scale 3). Halving
		 * again would give 50 < 70, so it returns 3. BitmapFactory rounds inSampleSize down to a
		 * power of two, so 3 decodes as 2. If the size read failed, the negative sizes stop the
		 * loop at once and the result is 1.
		 */
		private int calculateImageScale(final BitmapFactory.Options options_o) {
			int width_tmp = options_o.outWidth, height_tmp = options_o.outHeight;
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

		// A cancelled load (no connection, back on the dialog, the screen paused) skips
		// onPostExecute, so the dialog goes and refresh comes back here, for another try.
		@Override
		protected void onCancelled() {
			// Dismissal goes through the application helper, since cancellation can come from the
			// dialog itself or from the screen going away.
			SingMeApplication.dismissCancelledDialog(this.dialog);
			mRefreshButton.setEnabled(true);
			mRefreshButton.setClickable(true);
			mRefreshButton.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(final ArrayList<GameVO> result) {
			// Dismissed only when still showing, as the screen may already be leaving.
			if(this.dialog.isShowing()){
				this.dialog.dismiss();
			}

			mRefreshButton.setEnabled(true);
			mRefreshButton.setClickable(true);
			mRefreshButton.setVisibility(View.VISIBLE);

			// A null result here means login failed; cancelled runs do not reach onPostExecute.
			if(result == null){
				Toast.makeText(getApplicationContext(), getResources().getString(
						R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
			} else {
				processTextViews();
				// A new adapter is built on each successful load, from the list this run returned.
				mListView.setAdapter(new GameAdapter(mSoundManager, CreateGame.this, R.layout.create_game_list, result, mListView));
				// The rate prompt is checked only after a successful load, using the game count of
				// the new login.
				shouldWeRateApp();
			}
		}
	}

	/**
	 * Gives a cancel listener that cancels the task with interruption. The run then ends in
	 * onCancelled, which dismisses the dialog and shows refresh.
	 */
	public DialogInterface.OnCancelListener buildOnCancelListener(final ProgressDialog dialog, final AsyncTask asyncTask) {
		return new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				asyncTask.cancel(true);
			}
		};
	}
}
