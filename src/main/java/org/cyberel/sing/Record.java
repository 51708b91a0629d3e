/*
 * Runs the sing-along screen, which records the user's microphone to a WAV file, plays it back and
 * uploads it for the current game. onCreate reads the shared login, game and song state from the
 * application, wires the buttons, starts the lyrics download and picks the recording path.
 * Pressing record tries sample rates until a recorder initialises. With a wired headset it first
 * downloads and plays the sample track, and DownloadTrack then starts the recorder and the
 * 20-second countdown; without one it records at once. Each action disables the buttons and
 * setAllButtonsClickable restores them. The lyrics result feeds purchasing, track download and
 * upload, and the pause, stop and destroy callbacks cancel tasks and release the wake lock and
 * recorder.
 */
package org.cyberel.sing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cyberel.sing.audio.SmsAudioRecorder;
import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.CreateGameJson;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.json.LyricsJson;
import org.cyberel.sing.json.SaveRecordJson;
import org.cyberel.sing.value.objects.GameVO;
import org.cyberel.sing.value.objects.SongVO;

public class Record extends BaseActivity {

	private static final String SONG_PARAM = "song";
	private static final String SONG = "/song";
	private static final String GAME = "game";
	private static final String USERFILE = "userfile";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String ANDROID_INTENT_ACTION_VIEW = "android.intent.action.VIEW";

	private static final String LYRICS_TYPE_FACE = "fonts/kartikab.ttf";
	private static final String TYPE_FACE = "fonts/LuckiestGuy.ttf";

	/**
	 * Passed as the single Void argument to execute for the tasks that take no input.
	 */
	private static final Void voidParam = null;
	/**
	 * Endpoint that UploadRecording posts the multipart form to.
	 */
	private static final String WWW_CYBEREL_COM = "https://www.karaoke-host.example/SMS/save_record.php";

	/**
	 * Together with the two constants below, these are joined around the ASIN by buildUriString.
	 */
	private static final String WWW_AMAZON_COM_PREFIX = "http://www.amazon.com/gp/product/";
	private static final String WWW_AMAZON_COM_INFIX = "/ref=as_li_qf_sp_asin_tl?ie=UTF8&camp=1789&creative=9325&creativeASIN=";
	private static final String WWW_AMAZON_COM_POSTFIX = "&linkCode=as2&tag=YOUR_ASSOCIATE_TAG";

	private static final String WAV = ".WAV";
	private static final String MIME_TYPE_AUDIO_WAV = "audio/wav";

	/**
	 * Mono 16-bit PCM from the microphone; the sample rate is picked from SAMPLE_RATES at record
	 * time.
	 */
	private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	private static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_IN_MONO;
	private static final int CHANNEL_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * The countdown length in milliseconds, which caps a recording at 20 seconds; ONE_THOUSAND is
	 * the tick interval and ONE_HUNDRED scales elapsed time to a percentage.
	 */
	private static final double TWENTY_THOUSAND = 20000d;
	private static final double ONE_HUNDRED = 100d;
	private static final double ONE_THOUSAND = 1000d;

	private static final int ONE_HUNDRED_INT = 100;

	private static final String SECONDS_RECORDING = " seconds recording";
	private static final String ASIN = "ASIN=";

	/**
	 * Shared by track playback and own-recording playback; completion listeners and the pause
	 * methods release it.
	 */
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Path of the WAV file, set once in onCreate and shared by the recorder, playback and upload.
	 */
	private String mFileName;
	private ToggleButton mRecordButton;
	private ToggleButton mPlayButton;
	/**
	 * Whole seconds between record start and finish, also pushed to SingMeApplication.setLength.
	 */
	private int mLengthOfRecording = 0;
	private ProgressBar mProgressHorizontal;
	private ToggleButton mPlayTrackButton;
	private TextView mDurationTextLiteral;
	private CreateGameJson mCreateGameJson;
	private Button mBuyTrackButton;
	private GameVO mGameVO;
	/**
	 * Set only by a successful lyrics download, and null until then; purchase, track download and
	 * upload read it.
	 */
	private LyricsJson mLyricsJson;
	private LoginJson mLoginJson;
	private SongVO mSongVO;
	private DownloadTrack mDownloadTrack;
	private DownloadLyrics mDownloadLyrics;
	private UploadRecording mUploadRecording;
	/**
	 * Target of the touch forwarding from the send button's image and text.
	 */
	private volatile RelativeLayout mSendRecording;
	private CountDownTimer mCountDownTimer;
	/**
	 * Holds the start timestamp in milliseconds, not a duration; performOnFinishWAV subtracts it
	 * from the current time.
	 */
	private long mRecordingDuration;
	private ConnectivityManager mConnectivityManager;
	private AudioManager mAudioManager;
	private SingMeApplication mSingMeApplication;
	/**
	 * Cached sample track; once non-null, DownloadTrack skips the network and replays this file.
	 */
	private File mTrackDownloadFile;
	private SoundManager mSoundManager;
	/**
	 * Written by checkSDCardIsMounted and read by manufactureRecordingFile to decide on the
	 * cache-directory fallback.
	 */
	private volatile boolean mSDCardAvailable = false;
	private SmsAudioRecorder mSmsAudioRecorder;
	/**
	 * Tried in this order, from index 0, until the recorder initialises.
	 */
	private final static int[] SAMPLE_RATES = new int[] { 8000, 11025, 16000, 22050, 44100 };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSingMeApplication = (SingMeApplication) getApplication();
		// Held while the screen is active; onPause, onStop, onDestroy, the back key and purchasing
		// release it, and onResume takes it again.
		mSingMeApplication.acquireWakeLock((PowerManager) getSystemService(Context.POWER_SERVICE));
		mSoundManager = mSingMeApplication.getSoundManager();
		mGameVO = mSingMeApplication.getmGameVO();

		mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		setContentView(R.layout.record);
		mLoginJson = SingMeApplication.getmLoginJson();
		mCreateGameJson = SingMeApplication.getCreateGame();
		mSongVO = SingMeApplication.getSong();
		mProgressHorizontal = (ProgressBar) findViewById(R.id.recording_progess);
		// Multiplies the current progress by 100, so a bar starting at 0 stays at 0.
		mProgressHorizontal.setProgress(mProgressHorizontal.getProgress() * ONE_HUNDRED_INT);

		processButtons();

		mDownloadLyrics = new DownloadLyrics();
		// Fetches the lyrics for the chosen song's id; the result later enables purchase, track
		// download and upload.
		mDownloadLyrics.execute(new Integer[] { mSongVO.getId() });

		checkAudioSoundLevels();
		// Must run before manufactureRecordingFile, which reads mSDCardAvailable to choose between
		// external storage and the cache directory.
		checkSDCardIsMounted();
		mFileName = manufactureRecordingFile();

	}

	private void checkSDCardIsMounted() {
		// Requires writable storage, so this also runs the probe-file test in checkFsWritable.
		mSDCardAvailable = isSdPresent(true);
		if (!mSDCardAvailable) {
			FlurryAgent.logEvent("checkSDCardIsMounted :: NO SD Card");
			Toast.makeText(this, getResources().getString(R.string.toast_warning_sd_card_not_mounted),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * @param writeRequired
	 *            if true, check for writable external storage
	 * @return true if external storage is mounted, and optionally writable
	 */
	public static boolean isSdPresent(boolean writeRequired) {

		// Cases: mounted with write required gives the probe result; mounted without it gives
		// true; read-only without write required gives true; any other state gives false.
		String cardstate = Environment.getExternalStorageState();
		Log.v("SING_ME_SOMETHING", "storage state is " + cardstate);

		boolean is_writable = false;
		if (!Environment.MEDIA_MOUNTED.equals(cardstate)) {

			if (!writeRequired && Environment.MEDIA_MOUNTED_READ_ONLY.equals(cardstate)) {
				is_writable = true; // "ok"; we *can* write but we don't *have* to.
			}
		}
		else if (writeRequired) {
			is_writable = checkFsWritable();
			Log.v("SING_ME_SOMETHING", "storage writable is " + is_writable);

		}
		else {
			is_writable = true;
		}

		return is_writable;
	}

	/**
	 * Makes an SMS directory on external storage if needed, then creates and deletes a probe file;
	 * any failure, including an IOException, returns false.
	 */
	private static boolean checkFsWritable() {
		// Create a temporary file to see whether a volume is really writeable.
		String directoryName = Environment.getExternalStorageDirectory().toString() + "/SMS";
		File directory = new File(directoryName);
		if (!directory.isDirectory()) {
			// SMS directory isn't present on the SD card
			if (!directory.mkdirs()) {

				return false;
			}

		}

		File f = new File(directoryName, ".smsprobe");
		try {
			// Remove stale file if any
			if (f.exists()) {
				f.delete();
			}
			if (!f.createNewFile()) {

				return false;
			}
			f.delete();
			return true;
		}
		catch (IOException e) {

		}
		return false;
	}

	private void checkAudioSoundLevels() {

		mAudioManager = ((AudioManager) getApplication().getSystemService(AUDIO_SERVICE));
		// A muted music stream only produces a warning; recording and playback still go ahead.
		if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			Toast.makeText(this, getResources().getString(R.string.toast_warning_music_muted), Toast.LENGTH_LONG)
					.show();

		}
	}

	/**
	 * Each toggle listener disables every button and then re-enables its own, so only that toggle
	 * can be pressed to stop its action.
	 */
	private void processButtons() {

		mRecordButton = (ToggleButton) findViewById(R.id.record_button);

		mRecordButton.setOnCheckedChangeListener(buildRecordButtonOnCheckedListener());

		mPlayButton = (ToggleButton) findViewById(R.id.play_recording_button);
		mPlayButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				checkAudioSoundLevels();
				// Playback locks the other controls until completion, pause or an error calls
				// setAllButtonsClickable.
				setAllButtonsNotClickable();
				mPlayButton.setClickable(true);

				if (isChecked) {

					playPerformance();

				}
				else {
					pauseRecordPerformance(buttonView);

				}
			}

		});

		mPlayTrackButton = (ToggleButton) findViewById(R.id.play_track_button);
		mPlayTrackButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				checkAudioSoundLevels();
				setAllButtonsNotClickable();
				mPlayTrackButton.setClickable(true);

				// A sound setting of 1 enables the click effect; the same check precedes other
				// button sounds in this screen.
				if (SingMeApplication.getSound() == 1) {
					mSoundManager.playSound(1);
				}

				if (isChecked) {

					playTrack();

				}
				else {

					pauseTrack();

				}

			}

		});

		mBuyTrackButton = (Button) findViewById(R.id.buy_track_button);
		mBuyTrackButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {

			@Override
			public void onClick(View v) {
				// The base listener handles the shared click sound before the action runs.
				super.onClick(v);
				purchaseMp3();
			}
		});

		ImageView sendRecordingI = (ImageView) findViewById(R.id.send_recording_button_image);
		TextView sendRecordingT = (TextView) findViewById(R.id.send_recording_button_text);

		mSendRecording = (RelativeLayout) findViewById(R.id.send_recording_button);
		mSendRecording.setOnClickListener(new BaseOnClickListener(mSoundManager) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				// sendRecording checks that the file exists and is long enough before starting the
				// upload.
				sendRecording();
			}
		});

		/**
		 * following allows both the text and the image to change the background on the button to pressed, this achieved
		 * by using the OnTouch and performClick views
		 */
		sendRecordingT.setOnTouchListener(new OnTouchListener() {
			// Touch events on the text and image are forwarded to the send layout, so pressing
			// either one highlights it and clicks it.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwarding happens only while the layout is clickable, so the disabled state
				// during an upload also blocks the image and text.
				if (mSendRecording.isClickable()) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mSendRecording.setPressed(false);
						mSendRecording.invalidate();
						mSendRecording.performClick();
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mSendRecording.setPressed(true);
						mSendRecording.invalidate();
					}
				}

				// Returning false leaves the event unconsumed for the view's own handling.
				return false;
			}
		});

		sendRecordingI.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mSendRecording.isClickable()) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mSendRecording.setPressed(false);
						mSendRecording.invalidate();
						mSendRecording.performClick();
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mSendRecording.setPressed(true);
						mSendRecording.invalidate();
					}
				}

				return false;
			}
		});

		setAllButtonsClickable();
	}

	/**
	 * Disables every button while checking; each failure path re-enables them, and on success
	 * UploadRecording re-enables them when it ends.
	 */
	protected void sendRecording() {
		setAllButtonsNotClickable();

		File file = new File(mFileName);
		if (file.exists()) {

			// The 30000-byte floor rejects short takes; as 16-bit mono PCM that is under 2 seconds
			// at 8000 Hz (16000 bytes per second) and about a third of a second at 44100 Hz.
			if (file.length() <= 30000) { // check we have a legitimate file
				setAllButtonsClickable();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_please_record_longer), Toast.LENGTH_LONG).show();

			}
			else {
				mUploadRecording = new UploadRecording();
				mUploadRecording.execute(new Void[] { voidParam });
			}
		}
		else {
			setAllButtonsClickable();
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.toast_cannot_find_recording), Toast.LENGTH_LONG).show();
			// A missing file may mean storage was unmounted, so the check is repeated and its
			// warning shown.
			checkSDCardIsMounted();
		}

	}

	/**
	 * Built in a method because performOnFinishWAV detaches this listener and must attach a fresh
	 * one afterwards.
	 */
	private OnCheckedChangeListener buildRecordButtonOnCheckedListener() {
		return new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				checkAudioSoundLevels();
				setAllButtonsNotClickable();
				// The record toggle stays active so the user can press it again to stop.
				mRecordButton.setClickable(true);

				if (isChecked) {

					recordPerformanceWAV(buttonView);

				}
				else {

					performOnFinishWAV();

				}
			}

		};
	}

	protected void recordPerformanceWAV(CompoundButton buttonView) {
		// Start time in milliseconds, used to work out the recording length when it finishes.
		mRecordingDuration = new Date().getTime();

		if (SingMeApplication.getSound() == 1) {
			mSoundManager.playSound(1);
		}

		int i = 0;
		// Each pass releases the previous recorder and tries the next rate, stopping at the first
		// one that reaches INITIALIZING or after all five; if 8000 fails and 11025 succeeds, i
		// ends at 2.
		do {
			if (mSmsAudioRecorder != null) {
				mSmsAudioRecorder.release();

			}
			mSmsAudioRecorder = new SmsAudioRecorder(true, AUDIO_SOURCE, getSampleRate(i),
					CHANNEL_CONFIGURATION, CHANNEL_FORMAT);

			i++;
		}
		while (i < SAMPLE_RATES.length & (mSmsAudioRecorder.getState() != SmsAudioRecorder.State.INITIALIZING));

		// When no rate initialised, the activity restarts itself with a zoom transition and
		// finishes this instance.
		if (mSmsAudioRecorder.getState() != SmsAudioRecorder.State.INITIALIZING) {
			Intent intent = new Intent(this, Record.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			finish();
		}
		else {
			// The recorder writes to the path chosen in onCreate.
			mSmsAudioRecorder.setOutputFile(mFileName);
			// With a headset, recording waits for the track: DownloadTrack.onPostExecute starts
			// the recorder and countdown once playback begins and the record toggle is still
			// checked.
			if (mAudioManager.isWiredHeadsetOn()) {
				playTrack();
			}
			else {
				mSmsAudioRecorder.prepare();
				mSmsAudioRecorder.start();
				mCountDownTimer = buildCountDownTimer();
				mCountDownTimer.start();
			}

		}
	}

	/**
	 * Builds the external storage path from "/song", the game id and ".WAV", so game id 42 gives
	 * "/song42.WAV". When that file is absent and storage is unavailable, the same name is created
	 * in the cache directory instead.
	 */
	private String manufactureRecordingFile() {
		String absoluteFileString = Environment.getExternalStorageDirectory().toString() + SONG
				+ mCreateGameJson.getGame_id() + WAV;
		File file = new File(absoluteFileString);

		// For an existing file createNewFile only returns false, so the earlier recording stays in
		// place.
		if (file.exists()) {
			try {
				file.createNewFile();
			}
			catch (IOException e) {
				Log.i("SING_ME_SOMETHING", "Cannot write to SD CARD - try internal storage", e);

			}
		}
		else {
			if (!mSDCardAvailable) {
				Log.i("SING_ME_SOMETHING", "Could not find file = " + absoluteFileString);
				// put the file into the apps internal storage
				try {

					// Cache-directory fallback when external storage is not writable.
					file = new File(getCacheDir(), SONG + mCreateGameJson.getGame_id() + WAV);
					file.createNewFile();
					// Readable by all users, not only the owner.
					file.setReadable(true, false);
				}
				catch (IOException e1) {
					FlurryAgent.logEvent("Exceptional recording file");
					// If the cache file cannot be created either, the external path is still
					// returned.
					return absoluteFileString;
				}

				absoluteFileString = file.getAbsolutePath();
			}

		}
		return absoluteFileString;
	}

	protected int getSampleRate(int i) {

		// Valid indexes are 0 to 4, the length of SAMPLE_RATES.
		return SAMPLE_RATES[i];
	}

	/**
	 * Open the Amazon product page of the track in a browser
	 */
	protected void purchaseMp3() {
		// This action does not lock the screen, so the buttons are enabled straight away.
		setAllButtonsClickable();
		FlurryAgent.logEvent("buy mp3 button");

		// Requires mLyricsJson to be set and its sample ASIN string to contain "ASIN=". asinParts[1] is
		// the text after the first "ASIN=", e.g. "xASIN=AB12" gives "AB12". Without lyrics there is
		// no track to buy.
		if (mLyricsJson == null) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
			return;
		}
		String[] asinParts = mLyricsJson.getSample_asin().split(ASIN);

		// The text after "ASIN=" is placed in the product page address.
		String uriString = buildUriString(WWW_AMAZON_COM_PREFIX, WWW_AMAZON_COM_INFIX, WWW_AMAZON_COM_POSTFIX,
				asinParts[1]);

		Intent intent = new Intent(ANDROID_INTENT_ACTION_VIEW, Uri.parse(uriString));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Checks that some activity can view the address before launching, so a device without a
		// browser gets a warning instead of a crash.
		ResolveInfo resolveInfo = this.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo == null) {
			Toast.makeText(this, getResources().getString(R.string.toast_android_device_browser_missing),
					Toast.LENGTH_LONG).show();
		}
		else {
			// The wake lock is let go because the user is leaving for the browser.
			mSingMeApplication.releaseWakeLock();
			getApplicationContext().startActivity(intent); // and launch
		}
	}

	private String buildUriString(String wwwAmazonComPreFix, String wwwAmazonComInFix, String wwwAmazonComPostFix,
			String asin) {
		// The ASIN appears twice: "AB12" gives prefix + "AB12" + infix + "AB12" + postfix.
		return wwwAmazonComPreFix + asin + wwwAmazonComInFix + asin + wwwAmazonComPostFix;
	}

	protected void pauseTrack() {
		// Also ends the headset recording flow, since performOnFinishWAV calls this to stop the
		// backing track.
		setAllButtonsClickable();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
	}

	/**
	 * Unchecking a toggle with setChecked fires its OnCheckedChangeListener, so this also runs
	 * pause or stop logic for any toggle that is still on.
	 */
	private void setAllButtonsClickable() {
		mRecordButton.setClickable(true);

		if (mRecordButton.isChecked()) {
			mRecordButton.setChecked(false);
		}
		mPlayButton.setClickable(true);

		if (mPlayButton.isChecked()) {
			mPlayButton.setChecked(false);
		}
		mPlayTrackButton.setClickable(true);

		if (mPlayTrackButton.isChecked()) {
			mPlayTrackButton.setChecked(false);
		}
		mBuyTrackButton.setClickable(true);
		mSendRecording.setClickable(true);
	}

	protected void playTrack() {

		// A fresh task each time, because an AsyncTask instance can be executed only once.
		mDownloadTrack = new DownloadTrack();
		mDownloadTrack.execute(new Void[] { voidParam });

	}

	/**
	 * When the track ends, this closes the stream that fed the player's file descriptor, restores
	 * the buttons and releases the player.
	 */
	private MediaPlayer.OnCompletionListener buildOnCompletionListener(final FileInputStream fileInputStream) {
		return new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				// The stream is null when the track was played straight from its URL, and the
				// helper skips the close then.
				closeFileInputStream(fileInputStream);

				setAllButtonsClickable();
				mp.release();
			}

			private void closeFileInputStream(final FileInputStream fileInputStream) {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					}
					catch (Exception e) {
						Log.e("SING_ME_SOMETHING", "Exception closing fileInputStream on downloaded track "
								+ e.getMessage(), e);
						e.printStackTrace();
					}
				}

			}
		};
	}

	/**
	 * Plays the user's own WAV from mFileName; files at or under 30000 bytes are deleted as too
	 * short, and the user is asked to record again.
	 */
	protected void playPerformance() {

		if (SingMeApplication.getSound() == 1) {
			mSoundManager.playSound(1);
		}
		FlurryAgent.logEvent("play your own record");

		File file = new File(mFileName);
		if (file.exists()) {
			if (file.length() <= 30000) { // check we have a legitimate file
				file.delete();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_please_record_longer), Toast.LENGTH_LONG).show();
				setAllButtonsClickable();
			}

			else {
				try {
					mMediaPlayer = new MediaPlayer();

					// Completion restores the buttons and releases this player.
					OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							setAllButtonsClickable();
							mp.release();
						}
					};
					mMediaPlayer.setOnCompletionListener(onCompletionListener);
					mMediaPlayer.setDataSource(mFileName);
					// Synchronous prepare on a local file; any failure is caught below and the
					// buttons are restored.
					mMediaPlayer.prepare();
					mMediaPlayer.start();

				}
				catch (Exception e) {
					Log.e("SING_ME_SOMETHING", "Performance play back problem " + e.getMessage(), e);
					e.printStackTrace();
					setAllButtonsClickable();

				}
			}
		}
		else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.toast_cannot_find_recording), Toast.LENGTH_LONG).show();
			checkSDCardIsMounted();
			setAllButtonsClickable();
		}
	}

	/**
	 * Disables all five controls; callers re-enable the one toggle that must stay active.
	 */
	private void setAllButtonsNotClickable() {
		mRecordButton.setClickable(false);
		mPlayButton.setClickable(false);
		mPlayTrackButton.setClickable(false);
		mBuyTrackButton.setClickable(false);
		mSendRecording.setClickable(false);

	}

	protected void stopRecordingPerformance(View v) {
		mCountDownTimer.cancel();

	}

	/**
	 * Resets the bar, then counts down 20 seconds with one tick per second and calls
	 * performOnFinishWAV when time runs out.
	 */
	private CountDownTimer buildCountDownTimer() {
		mProgressHorizontal.setProgress(mProgressHorizontal.getProgress() * ONE_HUNDRED_INT);
		return new CountDownTimer((long) TWENTY_THOUSAND, (long) ONE_THOUSAND) {
			@Override
			public void onTick(long millisUntilFinished) {
				mProgressHorizontal.incrementProgressBy(1);
				// Percentage of time elapsed: with 15000 ms left, (20000 - 15000) / 20000 * 100
				// gives 25.
				double totalToAdd = TWENTY_THOUSAND - millisUntilFinished;
				double doubleTotal = (totalToAdd / TWENTY_THOUSAND) * ONE_HUNDRED;
				mProgressHorizontal.setProgress((int) doubleTotal);

				if (mDurationTextLiteral != null) {
					// Seconds elapsed using integer division: 14400 ms left gives 20 - 14, shown
					// as " 6".
					mDurationTextLiteral.setText(" " + Long.toString(20 - (millisUntilFinished / 1000L)));
				}
			}

			@Override
			public void onFinish() {
				performOnFinishWAV();
			}
		};
	}

	/**
	 * Does nothing until a countdown has been built, so stopping before the first recording
	 * started is ignored.
	 */
	protected void performOnFinishWAV() {
		if (mCountDownTimer != null) {

			if (SingMeApplication.getSound() == 1) {
				mSoundManager.playSound(1);
			}
			// Detached so that setAllButtonsClickable or pauseTrack unchecking the record toggle
			// cannot re-enter this method; the finally block reattaches it.
			mRecordButton.setOnCheckedChangeListener(null);

			mCountDownTimer.cancel();
			// Truncated to whole seconds, so 12700 ms gives 12.
			mLengthOfRecording = (int) ((new Date().getTime() - mRecordingDuration) / 1000L);
			// The lyrics download assigns the text view; a cancelled one leaves it null.
			if (mDurationTextLiteral != null) {
				mDurationTextLiteral.setText(mLengthOfRecording + SECONDS_RECORDING);
			}
			SingMeApplication.setLength(mLengthOfRecording);
			try {
				// The finally block restores the buttons and listener even if stopping the
				// recorder throws.
				mSmsAudioRecorder.stop();
			}
			finally {
				// With a headset the backing track is still playing, so pauseTrack stops it and
				// restores the buttons.
				if (mAudioManager.isWiredHeadsetOn()) {

					pauseTrack();
				}
				else {
					setAllButtonsClickable();
				}
				mRecordButton.setOnCheckedChangeListener(buildRecordButtonOnCheckedListener());
			}
		}
	}

	protected void pauseRecordPerformance(View v) {

		if (SingMeApplication.getSound() == 1) {
			mSoundManager.playSound(1);
		}
		setAllButtonsClickable();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			// Clearing the field keeps a later pause from stopping a player that was already
			// released.
			mMediaPlayer = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onPause, onStop and onDestroy all run the same cleanup: cancel tasks, release the wake
		// lock, reset the buttons and release the recorder.
		cancelAsyncTasks();
		mSingMeApplication.releaseWakeLock();
		setAllButtonsClickable();
		releaseTheBeastRecorder();
	}

	/**
	 * A null recorder means recording was never started on this screen, so there is nothing to
	 * release and only a log line is written.
	 */
	private void releaseTheBeastRecorder() {
		if (mSmsAudioRecorder == null) {
			Log.i("SING_ME_SOMETHING", "Couldnt release mSmsAudioRecorder");
		}
		else {
			mSmsAudioRecorder.release();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause released the wake lock
		mSingMeApplication.acquireWakeLock((PowerManager) getSystemService(Context.POWER_SERVICE));
		// Same scaling as onCreate, applied again after the screen returns.
		if (mProgressHorizontal != null) {

			mProgressHorizontal.setProgress(mProgressHorizontal.getProgress() * ONE_HUNDRED_INT);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelAsyncTasks();
		mSingMeApplication.releaseWakeLock();
		setAllButtonsClickable();
		releaseTheBeastRecorder();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelAsyncTasks();
		mSingMeApplication.releaseWakeLock();
		setAllButtonsClickable();
		releaseTheBeastRecorder();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys adjust the music stream with the system volume UI, so they control track
		// playback volume.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
				break;
			// Back returns to CreateGame with a slide animation and finishes this screen.
			case KeyEvent.KEYCODE_BACK:
				mSingMeApplication.releaseWakeLock();
				Intent intent = new Intent(this, CreateGame.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}

		// The handled keys report true so the system does not act on them as well.
		return true;
	}

	/**
	 * cancel(true) may interrupt a running task, and a cancelled task gets onCancelled instead of
	 * onPostExecute.
	 */
	private void cancelAsyncTasks() {
		if (mDownloadLyrics != null) {
			mDownloadLyrics.cancel(true);
		}
		if (mDownloadTrack != null) {
			mDownloadTrack.cancel(true);
		}
		if (mUploadRecording != null) {
			mUploadRecording.cancel(true);
		}
	}

	/**
	 * Fetches the song's lyrics in the background, shows them in a scrolling view and keeps the
	 * parsed result in mLyricsJson.
	 */
	private class DownloadLyrics extends AsyncTask<Integer, Void, LyricsJson> {
		private final ProgressDialog dialog = new ProgressDialog(Record.this);

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// Cancelling here still lets doInBackground run, but its isCancelled check returns
			// null at once and onCancelled handles the end.
			if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access),
						Toast.LENGTH_LONG).show();
				cancel(true);
			}
			else {
				this.dialog.setMessage(getResources().getString(R.string.progress_downloading_lyrics));
				this.dialog.setCancelable(true);
				this.dialog.setCanceledOnTouchOutside(false);
				// The field already refers to this task, because onCreate assigns it before
				// calling execute.
				this.dialog.setOnCancelListener(buildOnCancelListener(mDownloadLyrics));
				this.dialog.show();
			}
		}

		@Override
		protected LyricsJson doInBackground(Integer... params) {
			LyricsJson lyricsJson = null;
			if (!isCancelled()) {
				String responseJSON = SING_ME_WEB_SERVICES.LYRICS.processEnum(params[0].toString(),
						mLoginJson.getAccess_token());
				lyricsJson = SING_ME_WEB_SERVICES.LYRICS.parseJSONString(responseJSON, LyricsJson.class);
				// A response that arrives after cancellation is thrown away.
				if (isCancelled()) {
					lyricsJson = null;
				}
			}

			return lyricsJson;
		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(this.dialog);
		}

		@Override
		protected void onPostExecute(LyricsJson result) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			Typeface tf = Typeface.createFromAsset(getAssets(), TYPE_FACE);
			Typeface lyricsTF = Typeface.createFromAsset(getAssets(), LYRICS_TYPE_FACE);
			// Assigned whether or not the lyrics arrived; the countdown and performOnFinishWAV
			// check for null because a cancelled download never gets here.
			mDurationTextLiteral = (TextView) findViewById(R.id.twenty_second_maximum);
			mDurationTextLiteral.setTypeface(tf);
			mDurationTextLiteral.setVisibility(View.VISIBLE);

			TextView playTrackLiteral = (TextView) findViewById(R.id.play_track_literal);
			playTrackLiteral.setTypeface(tf);

			if (result == null) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
			}
			else {
				TextView songLyrics = ((TextView) findViewById(R.id.song_lyrics));

				songLyrics.setText(result.getLyrics());

				songLyrics.setTypeface(lyricsTF);
				songLyrics.setMovementMethod(new ScrollingMovementMethod());
				// Stored only on success, which is what later enables track download, purchase and
				// upload.
				mLyricsJson = result;

			}
		}
	}

	/**
	 * Downloads the sample track from the URL held in mLyricsJson into the cache directory once,
	 * then plays it; on failure it streams the URL instead.
	 */
	private class DownloadTrack extends AsyncTask<Void, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(Record.this);

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access),
						Toast.LENGTH_LONG).show();
				cancel(true);
			}
			else {
				this.dialog.setMessage(getResources().getString(R.string.progress_downloading_sample));
				this.dialog.setCancelable(true);
				this.dialog.setCanceledOnTouchOutside(false);
				this.dialog.setOnCancelListener(buildOnCancelListener(mDownloadTrack));
				this.dialog.show();
			}

		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(this.dialog);
			setAllButtonsClickable();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Skips the download when the file was already fetched on an earlier press.
			if (!isCancelled() && (mTrackDownloadFile == null)) {
				try {
					URL url = new URL(mLyricsJson.getSample_asin());
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(false);
					// Ten-second connect and read timeouts keep a stalled server from holding the
					// dialog open.
					urlConnection.setConnectTimeout(10 * 1000);
					urlConnection.setReadTimeout(10 * 1000);
					urlConnection.connect();

					mTrackDownloadFile = new File(getCacheDir(), "mediafile");
					mTrackDownloadFile.createNewFile();

					FileOutputStream fileOutput = new FileOutputStream(mTrackDownloadFile);
					InputStream inputStream = urlConnection.getInputStream();
					byte[] buffer = new byte[16384];
					int bytesRead = 0;
					// Copies in 16 KB chunks until read returns -1 at end of stream.
					while ((bytesRead = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bytesRead);
					}
					fileOutput.flush();
					fileOutput.close();
					inputStream.close();
					urlConnection.disconnect();

				}
				catch (Exception e) {
					Log.e("SING_ME_SOMETHING", "doInBackground - exception" + e.getMessage(), e);
					e.printStackTrace();
					// Clearing the file makes onPostExecute stream from the URL and makes the next
					// press try the download again.
					mTrackDownloadFile = null;
				}
				if (isCancelled()) {

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			FileInputStream fileInputStream = null;
			FlurryAgent.logEvent("play song button");
			try {
				mMediaPlayer = new MediaPlayer();
				if (mTrackDownloadFile != null) {
					fileInputStream = new FileInputStream(mTrackDownloadFile);
					// Plays from the file descriptor, using the channel size as the length.
					mMediaPlayer.setDataSource(fileInputStream.getFD(), 0, fileInputStream.getChannel().size());

				}
				else {
					mMediaPlayer.setDataSource(mLyricsJson.getSample_asin());
				}

				OnCompletionListener onCompletionListener = buildOnCompletionListener(fileInputStream);
				mMediaPlayer.setOnCompletionListener(onCompletionListener);
				mMediaPlayer.prepare();
				mMediaPlayer.start();

				// Completes the headset branch of recordPerformanceWAV: recording starts only
				// after the track begins and while the record toggle is still checked.
				if ((mAudioManager.isWiredHeadsetOn()) && mRecordButton.isChecked()) {
					mSmsAudioRecorder.prepare();
					mSmsAudioRecorder.start();
					mCountDownTimer = buildCountDownTimer();
					mCountDownTimer.start();
				}

			}
			catch (Exception e) {
				Log.e("SING_ME_SOMETHING", "Track play back problem " + e.getMessage(), e);
				e.printStackTrace();
				// On any playback error the controls are restored so the user is not locked out.
				setAllButtonsClickable();
			}
		}
	}

	/**
	 * Posts the recording as a multipart form with the access token, song id and game id, and
	 * parses the server's JSON reply.
	 */
	private class UploadRecording extends AsyncTask<Void, Void, SaveRecordJson> {

		private final ProgressDialog dialog = new ProgressDialog(Record.this);

		@Override
		protected void onPreExecute() {
			if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access),
						Toast.LENGTH_LONG).show();
				cancel(true);
			}
			else {
				// Locks the controls for the duration of the upload; onPostExecute or onCancelled
				// restores them.
				setAllButtonsNotClickable();
				this.dialog.setMessage(getResources().getString(R.string.progress_sending_challenge));
				this.dialog.setCancelable(true);
				this.dialog.setCanceledOnTouchOutside(false);
				this.dialog.setOnCancelListener(buildOnCancelListener(mUploadRecording));
				this.dialog.show();
			}
		}

		@Override
		protected SaveRecordJson doInBackground(Void... params) {
			SaveRecordJson saveRecordJson = null;
			if (!isCancelled()) {
				HttpResponse res = null;
				File file = new File(mFileName);
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(WWW_CYBEREL_COM);

					// The WAV is sent under the "userfile" part with an audio/wav MIME type.
					FileBody fileBody = new FileBody(file, MIME_TYPE_AUDIO_WAV);
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart(USERFILE, fileBody);
					entity.addPart(ACCESS_TOKEN,
							new StringBody(mLoginJson.getAccess_token()));
					entity.addPart(SONG_PARAM, new StringBody(String.valueOf(mLyricsJson.getSong_id())));
					entity.addPart(GAME, new StringBody(mCreateGameJson.getGame_id()));

					httppost.setEntity(entity);
					res = httpclient.execute(httppost);
					HttpEntity resEntity = res.getEntity();
					String response_str = EntityUtils.toString(resEntity);
					saveRecordJson = SING_ME_WEB_SERVICES.SAVE_RECORD.parseJSONString(response_str,
							SaveRecordJson.class);
				}
				catch (Exception e) {
					// views change on the main thread only
					runOnUiThread(new Runnable() {
						public void run() {
							setAllButtonsClickable();
						}
					});
					Log.e("SING_ME_SOMETHING", "Save Record exception = " + e.getMessage(), e);
					e.printStackTrace();
					// A null result makes onPostExecute show the not-responding message.
					saveRecordJson = null;
				}
			}
			return saveRecordJson;
		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(this.dialog);
			setAllButtonsClickable();
		}

		@Override
		protected void onPostExecute(SaveRecordJson result) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			setAllButtonsClickable();

			// A null result means no parsable response; a result without a file URL means the
			// server refused the upload; otherwise the result is stored and SendSuccess is opened.
			if (result == null) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
			}
			else if (result.getFileUrl() == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_failed_upload),
						Toast.LENGTH_LONG).show();
			}
			else {
				SingMeApplication.setSaveRecord(result);
				Intent intent = new Intent(Record.this, SendSuccess.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				// Shows the server's log text after the transition starts; this activity is not
				// finished.
				Toast.makeText(getApplicationContext(), result.getLog(), Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Cancelling a progress dialog cancels its task, which then ends in onCancelled.
	 */
	public OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) {
		return new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				asyncTask.cancel(true);
			}
		};
	}

}
