/*
 * Runs one guessing round on Android: the player hears an opponent's recording and must pick the
 * right artist image on one pager page and the right song title on the other. Creation starts a
 * chain of background tasks: the recording is downloaded to the cache, then dynamic game data is
 * fetched, after which the pass, hint and bomb buttons are wired, the song's coins are split
 * between the two guesses and, on Honeycomb or later, playback starts. Wrong picks lower that
 * page's reward, and once both guesses are right, or a pass succeeds, a completion task reports
 * the coins earned and opens the next screen. Passes, hints and bombs each send the user's new
 * item count to a web service through their own task. Every task shows a cancellable progress
 * dialog and is cancelled when the activity pauses, stops or is destroyed.
 */
package org.cyberel.sing;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.toolbox.NetworkImageView;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.CompletedGameJson;
import org.cyberel.sing.json.CurrentGameJson;
import org.cyberel.sing.json.DynamicDataJson;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.json.ShopUpdateJson;
import org.cyberel.sing.json.SongJson;
import org.cyberel.sing.value.objects.ArtistGuessVO;
import org.cyberel.sing.value.objects.GameVO;
import org.cyberel.sing.value.objects.SongGuessVO;

public class Guess extends BaseFragmentActivity {

  private static final String TAG = "SING_ME_SOMETHING";
  private static final String X = "x ";
  private static final String SONG = "song";
  private static final String NEWLINE = System.getProperty("line.separator");
  /**
   * Used as the zero offset for the player's file data source and for each buffer write.
   */
  private static final int ZERO = 0;
  /**
   * Divisors for the reward split once dynamic data loads: TWO halves the song's coins between the
   * artist and title guesses, and TEN makes each wrong pick cost a tenth of the whole.
   */
  private static final int TEN = 10;
  private static final int TWO = 2;
  /**
   * Most bombs each page can use in a round; bombExplosion tests it with a post-increment and
   * updateBombsCount clamps to it.
   */
  private static final int BOMB_TOTAL = 3;
  private static final int TWENTY_EIGHT = 28;
  private static final int TWENTY_ONE = 21;
  /**
   * Turns the golden pass deduction into a fraction, as useGoldenPass treats it as a percentage of
   * the song's coins.
   */
  private static final int ONE_HUNDRED = 100;
  /**
   * These page indexes must match the fragment order built in getFragments: artist images first,
   * song titles second.
   */
  private static final int ARTIST_PAGE = 0;
  private static final int SONG_TITLE_PAGE = 1;
  private static final String TYPE_FACE = "fonts/LuckiestGuy.ttf";
  /**
   * A null Void handed to execute for the tasks that take no input.
   */
  private static final Void params = null;

  private Button mNormalPassButton;
  private Button mHintsButton;
  private Button mBombsButton;
  private Typeface mTypeface;
  private ToggleButton mPlayOpponentRecordingButton;
  private ConnectivityManager mConnectivityManager;
  private SingMeApplication mSingMeApplication;
  private SoundManager mSoundManager;
  private ViewPager mViewPager;
  private GuessAdapter mPageAdapter;
  private GameVO mGameVO;
  private LoginJson mLoginJson;
  /**
   * Each turns true on the first correct pick for its page; the round is reported as complete when
   * both are true.
   */
  private boolean mArtistGuessed;
  private boolean mSongGuessed;
  private CurrentGameJson mCurrentGameJson;
  private DownloadPerformance mDownloadPerformance;
  private File mTrackDownloadFile;
  private LoadDynamicData mLoadDynamicData;
  private SellAndComplete mSellAndComplete;
  private Complete mComplete;
  private Hints mHints;
  private Bombs mBombs;
  private SongJson mSongJson;
  /**
   * New item counts sent to the server; each is the absolute remaining count, not a difference.
   */
  private int mNormalPassUpdate;
  private int mGoldenPassUpdate;
  private int mHintsUpdate;
  private int mBombsUpdate;
  /**
   * Local copies of the user's item counts, first taken from the login data; the hint and bomb
   * counts are lowered here as those items are used, so the next press sees the new value.
   */
  private int mGoldenPassCurrent;
  private int mNormalPassCurrent;
  private int mHintsCurrent;
  private int mBombsCurrent;
  private AudioManager mAudioManager;
  private final List<Toast> visibleToast = new ArrayList<Toast>();
  /**
   * Replaced by a new player on every play; set back to null when a start fails.
   */
  private MediaPlayer mMediaPlayer = null;
  /**
   * Remaining coin reward for each page. The starting values hold only until dynamic data loads
   * and sets both to half the song's coins.
   */
  private int mBandTotalCoins = 0;
  /**
   * Reward locked in when this page's correct pick is made, copied from the remaining reward at
   * that moment.
   */
  private int mBandTotalCoinsEarnt = 0;
  private int mSongTotalCoins = 100;
  private int mSongTotalCoinsEarnt = 0;
  /**
   * Full coin value of the song, used as the base of the golden pass payout.
   */
  private int mTotalCoins = 0;
  /**
   * Coins taken from a page's remaining reward for each wrong pick; zero until dynamic data loads,
   * so wrong picks before then cost nothing.
   */
  private int mCoinsDecrement = 0;
  /**
   * Bombs used on each page this round; the counts also rise on presses past the limit, which
   * updateBombsCount clamps.
   */
  private int mBandBombCount = 0;
  private int mSongBombCount = 0;
  /**
   * Coin total the Complete task reports to the server and then stores as coins earned.
   */
  private int mTotalCoinsUpdate;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.v(TAG, "onCreate()");
    // Both guesses start unmade, since the round is judged only by these two flags.
    mArtistGuessed = false;
    mSongGuessed = false;
    visibleToast.clear();

    mSingMeApplication = (SingMeApplication) getApplication();
    // Marks that an opponent's round is being played; the back key and a completed round clear it.
    mSingMeApplication.setToPlayOpponent(true);
    // The device is kept awake for the round; onPause, onStop, onDestroy, the back key and a
    // completed round each release the lock.
    mSingMeApplication.acquireWakeLock((PowerManager) getSystemService(POWER_SERVICE));
    mTypeface = Typeface.createFromAsset(getAssets(), TYPE_FACE);
    mSoundManager = mSingMeApplication.getSoundManager();
    mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    mGameVO = mSingMeApplication.getmGameVO();
    // User and round data come from static application state that earlier screens must have set;
    // the login data supplies the token and item counts used by every shop request.
    mLoginJson = SingMeApplication.getmLoginJson();
    mCurrentGameJson = SingMeApplication.getCurrentGame();
    setCurrentTotals(mLoginJson);
    // Starts the task chain: the download's post-execute or cancel step starts LoadDynamicData,
    // and only its success attaches the pass, hint and bomb listeners and sets the coin split.
    mDownloadPerformance = new DownloadPerformance();
    mDownloadPerformance.execute(params);
    setContentView(R.layout.guess_main);

    // Two fragments back the pager, and their order fixes ARTIST_PAGE and SONG_TITLE_PAGE.
    final List<Fragment> fragments = getFragments();
    mPageAdapter = new GuessAdapter(getSupportFragmentManager(), fragments);
    mViewPager = (ViewPager) findViewById(R.id.guess_view_pager);
    mViewPager.setAdapter(mPageAdapter);

    final TextView title = (TextView) findViewById(R.id.play_opponent_title);
    title.setTypeface(mTypeface);
    // Must run during creation, as onKeyDown uses the AudioManager this call stores.
    checkAudioSoundLevels();
  }

  /**
   * Copies the user's pass, golden pass, hint and bomb counts from the login data into the local
   * counters; later uses lower the hint and bomb counters, while the login data keeps its values.
   */
  private void setCurrentTotals(final LoginJson loginJson) {
    mNormalPassCurrent = loginJson.getPasses();
    mGoldenPassCurrent = loginJson.getGoldenpasses();
    mHintsCurrent = loginJson.getHints();
    mBombsCurrent = loginJson.getBombs();
  }

  /** Called when the user selects an artist. */
  public void selectArtist(final View view) {
    // Nothing is judged while the sound manager is null, so the tap then has no effect at all.
    if (mSoundManager != null) {
      // A sound setting of 1 plays the tap sound.
      if (SingMeApplication.getSound() == 1) {
        mSoundManager.playSound(1);
      }
      final NetworkImageView networkImageView = (NetworkImageView) view;
      // The image's tag carries the ArtistGuessVO that says whether this choice is right.
      final ArtistGuessVO artistGuessVO = (ArtistGuessVO) networkImageView.getTag();

      if (artistGuessVO.isCorrect()) {// brilliant!
        mArtistGuessed = true;
        // Locks in what is left of the artist reward. Example: with 100 song coins the artist
        // reward starts at 50, and two wrong picks at 10 each leave 30 to earn.
        mBandTotalCoinsEarnt = mBandTotalCoins;
        // With the title already guessed, both halves are summed and the round is reported at
        // once; otherwise the artist image is marked correct and the pager moves to the title
        // page.
        if (mSongGuessed) {
          mTotalCoinsUpdate = mBandTotalCoinsEarnt + mSongTotalCoinsEarnt;
          mComplete = new Complete();
          mComplete.execute();
        } else {
          networkImageView.setImageResource(R.drawable.correct);
          scrollToPage(mViewPager, SONG_TITLE_PAGE);
        }
      } else {
        // very sorry
        networkImageView.setImageResource(R.drawable.wrong);
        // Each wrong pick lowers the reward still to be earned on this page.
        mBandTotalCoins -= mCoinsDecrement;
      }
      // Every tapped choice, right or wrong, is disabled so it cannot be judged twice.
      view.setClickable(false);
      view.setFocusable(false);
    }
  }

  /** Called when the user selects a song title. */
  public void selectSongTitle(final View view) {
    if (mSoundManager != null) {
      if (SingMeApplication.getSound() == 1) {
        mSoundManager.playSound(1);
      }
      final TextView textView = (TextView) view;
      // The tag holds the SongGuessVO for this title.
      final SongGuessVO songGuessVO = (SongGuessVO) textView.getTag();

      if (songGuessVO.isCorrect()) {// brilliant!
        // Right titles turn green; wrong ones turn red and are struck through.
        textView.setTextColor(Color.parseColor("#61B13D"));
        mSongGuessed = true;
        // Locks in the remaining title reward; the round completes only if the artist is already
        // guessed, otherwise the pager returns to the artist page.
        mSongTotalCoinsEarnt = mSongTotalCoins;
        if (mArtistGuessed) {
          mTotalCoinsUpdate = mBandTotalCoinsEarnt + mSongTotalCoinsEarnt;
          mComplete = new Complete();
          mComplete.execute();
        } else {
          scrollToPage(mViewPager, ARTIST_PAGE);
        }
      } else {
        textView.setTextColor(Color.parseColor("#D5492A"));
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Same penalty as a wrong artist pick, taken from the title's reward.
        mSongTotalCoins -= mCoinsDecrement;
      }
      view.setClickable(false);
      view.setFocusable(false);
    }
  }

  // set speed on ViewPager
  private void scrollToPage(final ViewPager viewPager, final int viewPagerPage) {
    // set a faster scroll on swipe from one viewPagerPage to another
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Runs only on Honeycomb or later; on older versions the pager stays on its current page.
      try {
        final Interpolator sInterpolator = new DecelerateInterpolator();
        final Field mScroller;
        // Swaps ViewPager's private scroller for a FixedSpeedScroller through reflection, so the
        // page change below animates at that scroller's speed; the swap stays in place for later
        // scrolls as well.
        mScroller = ViewPager.class.getDeclaredField("mScroller");
        mScroller.setAccessible(true);
        final FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(),
            sInterpolator);
        mScroller.set(viewPager, scroller);
        // This sits inside the try, so if the reflection fails the page does not change either.
        viewPager.setCurrentItem(viewPagerPage);
      } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        // Ignore
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.v(TAG, " onStop()");
    // Repeats the onPause clean-up, as onStop follows onPause.
    cancelAsyncTasks();
    mSingMeApplication.releaseWakeLock();
    resetToggleButtons();
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.v(TAG, " onPause()");
    // Cancels every task started so far, releases the wake lock and unchecks the play toggle,
    // whose listener stops playback.
    cancelAsyncTasks();
    mSingMeApplication.releaseWakeLock();
    resetToggleButtons();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A round whose loading a pause cancelled loads again.
    if (mLoadDynamicData != null && mLoadDynamicData.isCancelled()) {
      mLoadDynamicData = new LoadDynamicData();
      mLoadDynamicData.execute(params);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.v(TAG, " onDestroy()");
    cancelAsyncTasks();
    mSingMeApplication.releaseWakeLock();
    resetToggleButtons();
  }

  /**
   * The toggle is null until processButtons runs after dynamic data loads. Unchecking it fires its
   * listener, which calls pauseTrack.
   */
  private void resetToggleButtons() {
    if (mPlayOpponentRecordingButton != null && mPlayOpponentRecordingButton.isChecked()) {
      mPlayOpponentRecordingButton.setChecked(false);
    }
  }

  /**
   * Called only once dynamic data has loaded, so these buttons have no listeners before then.
   */
  private void processButtons() {
    mPlayOpponentRecordingButton = (ToggleButton) findViewById(R.id.play_opponent_recording_button);
    mPlayOpponentRecordingButton
        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Checked plays the opponent's recording; unchecked stops it.
            if (isChecked) {
              playOpponentsPerformance();
            } else {
              pauseTrack();
            }
          }
        });
    mNormalPassButton = (Button) findViewById(R.id.user_pass);
    mHintsButton = (Button) findViewById(R.id.user_hint);
    mBombsButton = (Button) findViewById(R.id.user_bomb);

    // For each button the parent listener's onClick runs first, then the item action.
    mNormalPassButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
      @Override
      public void onClick(final View v) {
        super.onClick(v);
        useNormalPass(v);
      }
    });
    // The hint and bomb buttons are looked up again here; the lookup returns the same views as
    // before.
    mHintsButton = (Button) findViewById(R.id.user_hint);
    mHintsButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
      @Override
      public void onClick(final View v) {
        super.onClick(v);
        displaySongHints();
      }
    });
    mBombsButton = (Button) findViewById(R.id.user_bomb);
    mBombsButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
      @Override
      public void onClick(final View v) {
        super.onClick(v);
        bombExplosion(v);
      }
    });
  }

  /** Called when the user selects next normal pass. */
  public void useNormalPass(final View view) {
    // True only when the user has neither kind of pass; the buy screen then opens instead of a
    // request.
    final boolean doNotHaveNormalOrGoldenPasses = mLoginJson.getGoldenpasses() == 0
        & mLoginJson.getPasses() == 0;

    if (doNotHaveNormalOrGoldenPasses) {
      cancelVisibleToast();
      // The shortage message is handed to the application before BuyDialog starts.
      SingMeApplication.setText(getResources().getString(R.string.do_not_have_any_passes));
      final Intent intent = new Intent(this, BuyDialog.class);
      startActivity(intent);
      overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    } else if (mLoginJson.getGoldenpasses() > 0) {
      // use a golden pass instead
      useGoldenPass(view);
    } else if (mLoginJson.getPasses() > 0) {
      // use only if user does not have a golden pass
      mNormalPassUpdate = mLoginJson.getPasses() - 1;
      // A normal pass completes the round with only the coins already earned. Example: artist
      // guessed for 40 and title not guessed gives 40 + 0 = 40, and a user with 3 passes sends 2
      // as the new count.
      mTotalCoinsUpdate = mBandTotalCoinsEarnt + mSongTotalCoinsEarnt;
      final WebServiceRequest webServiceRequestShopping = new WebServiceRequest(
          SING_ME_WEB_SERVICES.PASS_UPDATE, String.valueOf(mNormalPassUpdate),
          mLoginJson.getAccess_token());
      // The field is set before execute so the progress dialog's cancel listener, built in
      // onPreExecute, cancels this very task.
      mSellAndComplete = new SellAndComplete();
      mSellAndComplete.execute(webServiceRequestShopping);
    }
  }

  /** Called when the user selects next golden pass. */
  public void useGoldenPass(final View view) {
    // Sends the golden pass count less one; the login data itself is left unchanged here.
    mGoldenPassUpdate = mLoginJson.getGoldenpasses() - 1;
    // A golden pass pays a percentage of the song's full value whatever has been guessed.
    // Multiplying before dividing keeps integer precision: 100 coins at 50 gives 100 * 50 / 100 =
    // 50, and 7 coins at 50 gives 350 / 100 = 3.
    mTotalCoinsUpdate = mTotalCoins * SingMeApplication.getDynamicData().getGolden_pass_deduction()
        / ONE_HUNDRED;
    final WebServiceRequest webServiceRequestShopping = new WebServiceRequest(
        SING_ME_WEB_SERVICES.GOLDEN_PASS_UPDATE, String.valueOf(mGoldenPassUpdate),
        mLoginJson.getAccess_token());
    mSellAndComplete = new SellAndComplete();
    mSellAndComplete.execute(webServiceRequestShopping);
  }

  /** Called when the user selects next next hint. */
  protected void displaySongHints() {
    // The local count drops before the server answers, so it is already lower while the request
    // runs. Example: 2 hints become 1, and the request sends 1.
    if (mHintsCurrent > 0) {
      mHintsUpdate = mHintsCurrent - 1;
      mHintsCurrent = mHintsUpdate;
      final WebServiceRequest webServiceRequestShopping = new WebServiceRequest(
          SING_ME_WEB_SERVICES.HINTS_UPDATE, String.valueOf(mHintsUpdate),
          mLoginJson.getAccess_token());
      // Hints opens HintsDialog only after the server's reply confirms the update.
      mHints = new Hints();
      mHints.execute(webServiceRequestShopping);
    } else {
      // go buy some!
      cancelVisibleToast();
      SingMeApplication.setText(getResources().getString(R.string.do_not_have_any_hints));
      final Intent intent = new Intent(this, BuyDialog.class);
      startActivity(intent);
      overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }
  }

  /** Called when the user selects next next bomb. */
  protected void bombExplosion(final View v) {
    // Only the page on screen is bombed, and only while its answer is not yet found.
    if (mBombsCurrent > 0) {
      if (mViewPager.getCurrentItem() == ARTIST_PAGE) {
        if (!mArtistGuessed) {
          // Post-increment: presses at counts 0, 1 and 2 fire a bomb and leave the count at 1, 2
          // and 3; a fourth press raises it to 4 without a bomb, and updateBombsCount clamps that
          // to 3 when the other page next uses a bomb.
          if (mBandBombCount++ < BOMB_TOTAL) {
            bombNextImage(v);
          }
        }
      } else if (mViewPager.getCurrentItem() == SONG_TITLE_PAGE) {
        if (!mSongGuessed) {
          if (mSongBombCount++ < BOMB_TOTAL) {
            bombNextSongTitle(v);
          }
        }
      }
    } else {
      // go buy some!
      cancelVisibleToast();
      SingMeApplication.setText(getResources().getString(R.string.do_not_have_any_bombs));
      final Intent intent = new Intent(this, BuyDialog.class);
      startActivity(intent);
      overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }
  }

  /**
   * Removes the first still-clickable wrong artist in list order, one per bomb; correct and
   * disabled images are skipped, and if none qualify nothing changes and no request is sent.
   */
  private void bombNextImage(final View v) {
    final View viewPagersArtistPage = getViewPagerPage(v, ARTIST_PAGE);

    final List<NetworkImageView> networkImageViewList = getNetworkImageView(viewPagersArtistPage);
    for (final NetworkImageView networkImageView : networkImageViewList) {
      if (networkImageView.isClickable()) {
        final ArtistGuessVO artistGuessVO = (ArtistGuessVO) networkImageView.getTag();
        if (artistGuessVO.isCorrect() == false) {
          networkImageView.setImageResource(R.drawable.wrong);
          networkImageView.setClickable(false);
          networkImageView.setFocusable(false);
          // Sends the running totals of both pages so the server gets the full count used this
          // round.
          updateBombsCount(mBandBombCount, mSongBombCount);
          break;
        }
      }
    }
  }

  /**
   * Climbs two parents from the pressed button to find the pager, then returns its child at the
   * given index as that page.
   */
  private View getViewPagerPage(final View v, final int requiredPagerPage) {
    final ViewPager guessViewPager = (ViewPager) ((View) v.getParent().getParent())
        .findViewById(R.id.guess_view_pager);
    return guessViewPager.getChildAt(requiredPagerPage);
  }

  /**
   * Collects the four artist image views of a page in a fixed order, which sets the order in which
   * bombs remove them.
   */
  private List<NetworkImageView> getNetworkImageView(final View viewPagersArtistPage) {
    final List<NetworkImageView> networkImageViews = new ArrayList<NetworkImageView>(4);
    networkImageViews.clear();

    final NetworkImageView networkImageView1 = (NetworkImageView) viewPagersArtistPage
        .findViewById(R.id.imageView1);
    final NetworkImageView networkImageView2 = (NetworkImageView) viewPagersArtistPage
        .findViewById(R.id.imageView2);
    final NetworkImageView networkImageView3 = (NetworkImageView) viewPagersArtistPage
        .findViewById(R.id.imageView3);
    final NetworkImageView networkImageView4 = (NetworkImageView) viewPagersArtistPage
        .findViewById(R.id.imageView4);

    networkImageViews.add(networkImageView1);
    networkImageViews.add(networkImageView2);
    networkImageViews.add(networkImageView3);
    networkImageViews.add(networkImageView4);

    return networkImageViews;
  }

  /**
   * Applies the bomb rules of bombNextImage to titles: the first clickable wrong title is struck
   * through in red and disabled.
   */
  private void bombNextSongTitle(final View v) {

    final View viewPagersSongTitlePage = getViewPagerPage(v, SONG_TITLE_PAGE);

    final List<TextView> songTitleList = getSongTitleView(viewPagersSongTitlePage);
    for (final TextView songTitle : songTitleList) {
      if (songTitle.isClickable()) {
        final SongGuessVO songGuessVO = (SongGuessVO) songTitle.getTag();
        if (songGuessVO.isCorrect() == false) {
          songTitle.setTextColor(Color.parseColor("#D5492A"));
          songTitle.setPaintFlags(songTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
          songTitle.setClickable(false);
          songTitle.setFocusable(false);
          updateBombsCount(mBandBombCount, mSongBombCount);
          break;
        }
      }
    }
  }

  /**
   * Same four-slot lookup for song titles; bombs strike them in this order.
   */
  private List<TextView> getSongTitleView(final View viewPagersSongTitlePage) {
    final List<TextView> songTitles = new ArrayList<TextView>(4);
    songTitles.clear();

    final TextView songTitle1 = (TextView) viewPagersSongTitlePage.findViewById(R.id.song_title_1);
    final TextView songTitle2 = (TextView) viewPagersSongTitlePage.findViewById(R.id.song_title_2);
    final TextView songTitle3 = (TextView) viewPagersSongTitlePage.findViewById(R.id.song_title_3);
    final TextView songTitle4 = (TextView) viewPagersSongTitlePage.findViewById(R.id.song_title_4);

    songTitles.add(songTitle1);
    songTitles.add(songTitle2);
    songTitles.add(songTitle3);
    songTitles.add(songTitle4);

    return songTitles;
  }

  /**
   * The parameters shadow the count fields, so clamping changes only the local copies and the
   * fields keep their raw values.
   */
  private void updateBombsCount(int mBandBombCount, int mSongBombCount) {
    if (mBandBombCount > BOMB_TOTAL) {
      mBandBombCount = BOMB_TOTAL;
    }
    if (mSongBombCount > BOMB_TOTAL) {
      mSongBombCount = BOMB_TOTAL;
    }
    // Remaining bombs are the login count less all bombs used this round, sent as an absolute
    // count. Example: 5 at login, 2 used on artists and 1 on titles gives 5 - 3 = 2, which also
    // becomes the local count.
    mBombsUpdate = mLoginJson.getBombs() - (mBandBombCount + mSongBombCount);
    mBombsCurrent = mBombsUpdate;
    final WebServiceRequest webServiceRequestShopping = new WebServiceRequest(
        SING_ME_WEB_SERVICES.BOMBS_UPDATE, String.valueOf(mBombsUpdate),
        mLoginJson.getAccess_token());
    mBombs = new Bombs();
    mBombs.execute(webServiceRequestShopping);
  }

  /**
   * Makes a new player on every play.
   */
  protected void playOpponentsPerformance() {
    FileInputStream fileInputStream = null;
    FlurryAgent.logEvent("play performance button");
    try {
      mMediaPlayer = new MediaPlayer();
      // Plays the cached download when there is one, otherwise streams straight from the recording
      // link.
      if (mTrackDownloadFile != null) {
        fileInputStream = new FileInputStream(mTrackDownloadFile);
        // Hands the whole file to the player by descriptor, from offset zero to the channel size.
        mMediaPlayer.setDataSource(fileInputStream.getFD(), ZERO, fileInputStream.getChannel()
            .size());
      } else {
        mMediaPlayer.setDataSource(mCurrentGameJson.getRecord().getLink().trim());
      }
      // The stream stays open during playback and is closed by the completion listener.
      final MediaPlayer.OnCompletionListener listener = buildOnCompletionListener(fileInputStream);
      mMediaPlayer.setOnCompletionListener(listener);
      // prepare is synchronous, so start runs only once the source is ready.
      mMediaPlayer.prepare();
      mMediaPlayer.start();
    } catch (final Exception e) {
      Log.e(TAG, "Performance play back problem " + e.getMessage(), e);
      // a player that did not start is not stopped later, and its stream is done with
      mMediaPlayer.release();
      mMediaPlayer = null;
      if (fileInputStream != null) {
        try {
          fileInputStream.close();
        } catch (final IOException exception) {
          Log.e(TAG, "Exception closing fileInputStream on downloaded Performance "
              + exception.getMessage(), exception);
        }
      }
    }
  }

  protected void pauseTrack() {
    // Null before the first play and after a failed start.
    if (mMediaPlayer != null) {
      mMediaPlayer.stop();
      mMediaPlayer.release();
    }
  }

  /**
   * On completion the listener closes the file stream, unchecks the play toggle and releases the
   * finished player.
   */
  private MediaPlayer.OnCompletionListener buildOnCompletionListener(
      final FileInputStream fileInputStream) {
    return new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(final MediaPlayer mp) {
        closeFileInputStream(fileInputStream);
        if (mPlayOpponentRecordingButton.isChecked()) {
          mPlayOpponentRecordingButton.setChecked(false);
        }
        mp.release();
      }

      private void closeFileInputStream(final FileInputStream fileInputStream) {
        if (fileInputStream != null) {
          try {
            fileInputStream.close();
          } catch (final Exception exception) {
            Log.e(TAG,
                "Exception closing fileInputStream on downloaded Performance "
                    + exception.getMessage(), exception);
          }
        }
      }
    };
  }

  /**
   * Artist fragment first, then song title, matching ARTIST_PAGE and SONG_TITLE_PAGE.
   */
  private List<Fragment> getFragments() {
    final List<Fragment> fList = new ArrayList<Fragment>();

    fList.add(new ArtistImageFragment());
    fList.add(new SongTitleFragment());
    Log.v(TAG, "getFragments() ArtistImageFragment " + fList.get(0));
    Log.v(TAG, "getFragments() SongTitleFragment " + fList.get(1));
    return fList;
  }

  /**
   * Stores the AudioManager for onKeyDown and shows a long warning toast when the music stream
   * volume is zero.
   */
  private void checkAudioSoundLevels() {
    mAudioManager = (AudioManager) getApplication().getSystemService(AUDIO_SERVICE);
    if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
      Toast.makeText(this, getResources().getString(R.string.toast_warning_music_muted),
          Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean passOnToSuperClass = true;
    switch (keyCode) {
    // Volume keys adjust the music stream with the system volume UI shown and return true, so the
    // event ends here.
    case KeyEvent.KEYCODE_VOLUME_UP:
      mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
          AudioManager.FLAG_SHOW_UI);
      passOnToSuperClass = true;
      break;

    case KeyEvent.KEYCODE_VOLUME_DOWN:
      mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
          AudioManager.FLAG_SHOW_UI);
      passOnToSuperClass = true;
      break;

    // Back leaves the round for CreateGame with a slide animation, finishes this activity and
    // clears the play-opponent flag; returning true skips the default back handling.
    case KeyEvent.KEYCODE_BACK:
      cancelVisibleToast();
      mSingMeApplication.releaseWakeLock();

      final Intent intent = new Intent(this, CreateGame.class);
      startActivity(intent);

      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

      finish();
      mSingMeApplication.setToPlayOpponent(false);
      passOnToSuperClass = true;
      break;

    // Any other key gets the parent's handling and its result.
    default:
      passOnToSuperClass = super.onKeyDown(keyCode, event);
    }

    return passOnToSuperClass;
  }

  /**
   * Serves a fixed fragment list to the pager; each page position indexes straight into the list.
   */
  private static class GuessAdapter extends FragmentPagerAdapter {

    private static final String TAG = "SING_ME_SOMETHING";
    private final List<Fragment> fragments;

    public GuessAdapter(final FragmentManager fragmentManager, final List<Fragment> fragments) {
      super(fragmentManager);
      this.fragments = fragments;
    }

    @Override
    public Fragment getItem(final int position) {
      return this.fragments.get(position);
    }

    @Override
    public int getCount() {
      return this.fragments.size();
    }
  }

  /**
   * Fetches dynamic game data; on success it stores the data, wires the buttons, splits the song's
   * coins and, on Honeycomb or later, starts playback.
   */
  private class LoadDynamicData extends AsyncTask<Void, Void, DynamicDataJson> {

    /**
     * Each task instance creates its own dialog with the activity as context.
     */
    private final ProgressDialog dialog = new ProgressDialog(Guess.this);

    @Override
    protected void onPreExecute() {
      // With no connection the task shows a toast and cancels itself, so onCancelled runs rather
      // than onPostExecute.
      if (mSingMeApplication.checkInternetConnection(mConnectivityManager) == false) {
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
        cancel(true);
      } else {
        this.dialog.setMessage(getResources().getString(R.string.progress_loading_dynamic_data));
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        // mLoadDynamicData already holds this task, as each caller assigns the field before
        // execute, so cancelling the dialog cancels this task.
        this.dialog.setOnCancelListener(buildOnCancelListener(mLoadDynamicData));
        this.dialog.show();
      }
    }

    @Override
    protected DynamicDataJson doInBackground(final Void... tuples) {
      DynamicDataJson dynamicDataJson = null;

      // The check before the request skips it for a task already cancelled; the check after drops
      // a result that arrived after a cancel.
      if (isCancelled() == false) {
        final String json = SING_ME_WEB_SERVICES.DYNAMIC_DATA.processEnum();

        dynamicDataJson = SING_ME_WEB_SERVICES.DYNAMIC_DATA.parseJSONString(json,
            DynamicDataJson.class);

        if (isCancelled()) {
          dynamicDataJson = null;
        }
      }
      return dynamicDataJson;
    }

    @Override
    protected void onCancelled() {
      // Closes the dialog through the application helper when the task is cancelled.
      SingMeApplication.dismissCancelledDialog(this.dialog);
    }

    @Override
    protected void onPostExecute(final DynamicDataJson result) {
      if (this.dialog.isShowing()) {
        this.dialog.dismiss();
      }
      if (result == null) {
        // show an error then continue
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
      } else {
        SingMeApplication.setDynamicData(result);
        // Buttons get listeners only here, so a failed load leaves them without any.
        processButtons();
        mSongJson = SingMeApplication.getmSongJson();
        // Example: a song worth 101 coins gives mTotalCoins 101, 50 for each guess by integer
        // division, and a penalty of 10 per wrong pick.
        final int totalSongCoins = mSongJson.getCoins();
        mTotalCoins = totalSongCoins;
        mBandTotalCoins = totalSongCoins / TWO;
        mSongTotalCoins = mBandTotalCoins;
        mCoinsDecrement = totalSongCoins / TEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          // Clicking the toggle checks it, and its listener then starts the opponent's recording.
          mPlayOpponentRecordingButton.performClick();
        }
      }
    }
  }

  /**
   * Sends the new pass or golden pass count; a reply with a log message starts Complete, while a
   * reply with only an error leaves the round open.
   */
  private class SellAndComplete extends AsyncTask<WebServiceRequest, Void, ShopUpdateJson> {

    private final ProgressDialog dialog = new ProgressDialog(Guess.this);

    @Override
    protected void onPreExecute() {
      if (mSingMeApplication.checkInternetConnection(mConnectivityManager) == false) {
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
        cancel(true);
      } else {
        this.dialog.setMessage(getResources().getString(R.string.progress_completing_game));
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnCancelListener(buildOnCancelListener(mSellAndComplete));
        this.dialog.show();
      }
    }

    @Override
    protected ShopUpdateJson doInBackground(final WebServiceRequest... tuples) {
      ShopUpdateJson shopUpdateJson = null;

      if (isCancelled() == false) {
        // Only the first request is used: its enum picks the service and its parameters fill the
        // call.
        final SING_ME_WEB_SERVICES singMeWebServices = tuples[0].getSingMeWebServices();

        final String json = singMeWebServices.processEnum(tuples[0].getParameters());

        shopUpdateJson = singMeWebServices.parseJSONString(json, ShopUpdateJson.class);

        if (isCancelled()) {
          shopUpdateJson = null;
        }
      }
      return shopUpdateJson;
    }

    @Override
    protected void onCancelled() {
      SingMeApplication.dismissCancelledDialog(this.dialog);
    }

    @Override
    protected void onPostExecute(final ShopUpdateJson result) {
      if (this.dialog.isShowing()) {
        this.dialog.dismiss();
      }
      if (result == null) {
        // show an error then continue
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
      } else {
        // A non-null log marks success; otherwise the reply's error text is shown.
        if (result.getLog() != null) {
          Toast.makeText(getApplicationContext(), result.getLog(), Toast.LENGTH_LONG).show();

          // all passes updated correctly then continue below
          mComplete = new Complete();
          // Complete reports mTotalCoinsUpdate, which the pass method set before this task
          // started.
          mComplete.execute();
        } else {
          Toast.makeText(getApplicationContext(), result.getError(), Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Sends the lowered hint count; on success it opens HintsDialog, and on an error reply it only
   * shows the error.
   */
  private class Hints extends AsyncTask<WebServiceRequest, Void, ShopUpdateJson> {

    private final ProgressDialog dialog = new ProgressDialog(Guess.this);

    @Override
    protected void onPreExecute() {
      if (mSingMeApplication.checkInternetConnection(mConnectivityManager) == false) {
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
        cancel(true);
      } else {
        this.dialog.setMessage(getResources().getString(R.string.progress_updating_hints));
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnCancelListener(buildOnCancelListener(mHints));
        this.dialog.show();
      }
    }

    @Override
    protected ShopUpdateJson doInBackground(final WebServiceRequest... tuples) {
      ShopUpdateJson shopUpdateJson = null;

      if (isCancelled() == false) {
        final SING_ME_WEB_SERVICES singMeWebServices = tuples[0].getSingMeWebServices();

        final String json = singMeWebServices.processEnum(tuples[0].getParameters());

        shopUpdateJson = singMeWebServices.parseJSONString(json, ShopUpdateJson.class);

        if (isCancelled()) {
          shopUpdateJson = null;
        }
      }
      return shopUpdateJson;
    }

    @Override
    protected void onCancelled() {
      SingMeApplication.dismissCancelledDialog(this.dialog);
    }

    @Override
    protected void onPostExecute(final ShopUpdateJson result) {
      if (this.dialog.isShowing()) {
        this.dialog.dismiss();
      }
      if (result == null) {
        // show an error then continue
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
      } else {
        if (result.getLog() != null) {
          // Earlier toasts are cancelled before the hints screen opens.
          cancelVisibleToast();
          Toast.makeText(getApplicationContext(), result.getLog(), Toast.LENGTH_LONG).show();
          final Intent intent = new Intent(Guess.this, HintsDialog.class);

          startActivity(intent);
          overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

        } else {
          Toast.makeText(getApplicationContext(), result.getError(), Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Sends the lowered bomb count and only reports the reply as a toast; the choice already removed
   * on screen stays removed either way.
   */
  private class Bombs extends AsyncTask<WebServiceRequest, Void, ShopUpdateJson> {

    private final ProgressDialog dialog = new ProgressDialog(Guess.this);

    @Override
    protected void onPreExecute() {
      if (mSingMeApplication.checkInternetConnection(mConnectivityManager) == false) {
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
        cancel(true);
      } else {
        this.dialog.setMessage(getResources().getString(R.string.progress_updating_bombs));
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnCancelListener(buildOnCancelListener(mBombs));
        this.dialog.show();
      }
    }

    @Override
    protected ShopUpdateJson doInBackground(final WebServiceRequest... tuples) {
      ShopUpdateJson shopUpdateJson = null;

      if (isCancelled() == false) {
        final SING_ME_WEB_SERVICES singMeWebServices = tuples[0].getSingMeWebServices();

        final String json = singMeWebServices.processEnum(tuples[0].getParameters());

        shopUpdateJson = singMeWebServices.parseJSONString(json, ShopUpdateJson.class);

        if (isCancelled()) {
          shopUpdateJson = null;
        }
      }
      return shopUpdateJson;
    }

    @Override
    protected void onCancelled() {
      SingMeApplication.dismissCancelledDialog(this.dialog);
    }

    @Override
    protected void onPostExecute(final ShopUpdateJson result) {
      if (this.dialog.isShowing()) {
        this.dialog.dismiss();
      }
      if (result == null) {
        // show an error then continue
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
      } else {
        if (result.getLog() != null) {
          Toast.makeText(getApplicationContext(), result.getLog(), Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(getApplicationContext(), result.getError(), Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Caches the opponent's recording as a file and then, whether or not that worked, starts
   * LoadDynamicData.
   */
  private class DownloadPerformance extends AsyncTask<Void, Void, Void> {

    private final ProgressDialog dialog = new ProgressDialog(Guess.this);

    @Override
    protected void onPreExecute() {
      if (mSingMeApplication.checkInternetConnection(mConnectivityManager) == false) {
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG)
            .show();
        cancel(true);
      } else {
        this.dialog.setMessage(getResources().getString(
            R.string.progress_downloading_opponent_recording));
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnCancelListener(buildOnCancelListener(mDownloadPerformance));
        this.dialog.show();
      }
    }

    @Override
    protected Void doInBackground(final Void... params) {
      if (isCancelled() == false) {
        InputStream inputStream = null;
        final String recordingLink = mCurrentGameJson.getRecord().getLink().trim();
        // Skipped when a file is already cached, so a second run downloads nothing.
        if (mTrackDownloadFile == null) {
          try {
            final URL downloadFileUrl = new URL(recordingLink);
            final URLConnection urlConnection = downloadFileUrl.openConnection();
            // Always the same cache file name, so each download overwrites the previous one.
            mTrackDownloadFile = new File(getCacheDir(), "mediafile");
            mTrackDownloadFile.createNewFile();
            final FileOutputStream fileOutputStream = new FileOutputStream(mTrackDownloadFile);
            // Copies in 16 KB chunks until read returns no more bytes.
            final byte[] buffer = new byte[16384];
            inputStream = urlConnection.getInputStream();
            int bytesRead = 0;

            while ((bytesRead = inputStream.read(buffer)) > 0) {
              fileOutputStream.write(buffer, ZERO, bytesRead);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
          } catch (final Exception exception) {
            Log.e(TAG, "doInBackground - exception" + exception.getMessage(), exception);
            // On any failure the file reference is dropped, so playback streams from the link
            // instead.
            mTrackDownloadFile = null;
          }
          if (isCancelled()) {
            // Jobs done.
          }
        }
      }
      return null;
    }

    // Without the download the round still loads; the recording then plays from its link.
    @Override
    protected void onCancelled() {
      SingMeApplication.dismissCancelledDialog(this.dialog);
      // A finishing activity does not start the next load.
      if (!isFinishing()) {
        mLoadDynamicData = new LoadDynamicData();
        mLoadDynamicData.execute(params);
      }
    }

    @Override
    protected void onPostExecute(final Void arg) {
      if (this.dialog.isShowing()) {
        this.dialog.dismiss();
      }
      // The data load always follows the download, so playback, which it starts, finds the cached
      // file when the download succeeded.
      mLoadDynamicData = new LoadDynamicData();
      mLoadDynamicData.execute(params);
    }
  }

  /**
   * Reports the finished round with the game id, the token and mTotalCoinsUpdate; on any reply,
   * even an error, it stores the coins earned, releases the wake lock, opens Go and finishes the
   * parent activity.
   */
  private class Complete extends AsyncTask<Void, Void, CompletedGameJson> {

    private final ProgressDialog dialog = new ProgressDialog(Guess.this);

    @Override
    protected void onPreExecute() {
      if (mSingMeApplication.checkInternetConnection(mConnectivityManager) == false) {
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
        cancel(true);
      } else {
        this.dialog.setMessage(getResources().getString(R.string.progress_complete));
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnCancelListener(buildOnCancelListener(mComplete));
        this.dialog.show();
      }
    }

    @Override
    protected CompletedGameJson doInBackground(final Void... params) {
      CompletedGameJson completedGameJson = null;

      if (isCancelled() == false) {
        final String json = SING_ME_WEB_SERVICES.COMPLETE.processEnum(mGameVO.getGameId(),
            mLoginJson.getAccess_token(), String.valueOf(mTotalCoinsUpdate));

        completedGameJson = SING_ME_WEB_SERVICES.COMPLETE.parseJSONString(json,
            CompletedGameJson.class);

        if (isCancelled()) {
          completedGameJson = null;
        }
      }
      return completedGameJson;
    }

    @Override
    protected void onCancelled() {
      SingMeApplication.dismissCancelledDialog(this.dialog);
    }

    @Override
    protected void onPostExecute(final CompletedGameJson result) {
      if (this.dialog.isShowing()) {
        this.dialog.dismiss();
      }
      if (result == null) {
        // show an error then continue
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
      } else {
        if (result.getLog() != null) {
          Toast.makeText(getApplicationContext(), result.getLog(), Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(getApplicationContext(), result.getError(), Toast.LENGTH_LONG).show();
        }
        // Only a null reply keeps the user on this screen; a reply carrying an error still ends
        // the round.
        SingMeApplication.setCoinsEarnt(mTotalCoinsUpdate);
        mSingMeApplication.releaseWakeLock();
        cancelVisibleToast();

        final Intent intent = new Intent(Guess.this, Go.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        mSingMeApplication.setToPlayOpponent(false);
        mSingMeApplication.finishParentActivity();
      }
    }
  }

  /**
   * Cancels whichever tasks have been created; cancelling a task that has finished or was already
   * cancelled has no effect.
   */
  private void cancelAsyncTasks() {
    if (mLoadDynamicData != null) {
      mLoadDynamicData.cancel(true);
    }
    if (mDownloadPerformance != null) {
      mDownloadPerformance.cancel(true);
    }
    if (mSellAndComplete != null) {
      mSellAndComplete.cancel(true);
    }
    if (mComplete != null) {
      mComplete.cancel(true);
    }
    if (mHints != null) {
      mHints.cancel(true);
    }
    if (mBombs != null) {
      mBombs.cancel(true);
    }
  }

  /**
   * Cancels every toast held in visibleToast, skipping null entries.
   */
  private void cancelVisibleToast() {
    if (visibleToast != null && !visibleToast.isEmpty()) {
      for (final Toast cancellableToast : visibleToast) {
        if (cancellableToast != null) {
          cancellableToast.cancel();
        }
      }
    }
  }

  /**
   * Builds the listener each progress dialog uses, so that cancelling the dialog cancels its task
   * with interruption; callers pass the field that holds the running task, which is set before
   * execute.
   */
  public DialogInterface.OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) {
    return new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(final DialogInterface dialogInterface) {
        asyncTask.cancel(true);
      }
    };
  }
}
