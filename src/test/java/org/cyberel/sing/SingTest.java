package org.cyberel.sing;

import static org.cyberel.sing.Screens.network;
import static org.cyberel.sing.Screens.next;
import static org.cyberel.sing.Screens.pick;
import static org.cyberel.sing.Screens.nextIntent;
import static org.cyberel.sing.Screens.row;
import static org.cyberel.sing.Screens.rowCount;
import static org.cyberel.sing.Screens.tap;
import static org.cyberel.sing.Screens.text;
import static org.cyberel.sing.Screens.waitFor;
import static org.cyberel.sing.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SingTest extends AppTest {

    @ClassRule
    public static final GameServerRule SERVER = new GameServerRule();

    /** The player takes the turn to sing against the opponent and picks the song. */
    static Record pickSong(String player, String opponent, String title, String lyrics) {
        CreateGame menu = MainMenuTest.menu(player);
        row(menu, R.id.game_list, R.id.opponent_name, opponent).findViewById(R.id.game_turn_button).performClick();
        GameWindow songs = next(menu, GameWindow.class);
        pick(songs, R.id.game_window_list, R.id.song_title, title);
        Record record = next(songs, Record.class);
        waitFor("the lyrics", () -> text(record, R.id.song_lyrics).startsWith(lyrics));
        return record;
    }

    static void sing(Record record, long millis) {
        tap(record, R.id.record_button);
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(record, R.id.record_button);
    }

    private static ShadowMediaPlayer.State player(Object activity) {
        MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
        return shadowOf(player).getState();
    }

    @Test
    public void singRecordSendAndShare() throws Exception {
        Record record = pickSong("ann", "cat", "Paper Lanterns", "We hung paper lanterns");

        tap(record, R.id.play_track_button);
        waitFor("the sample track", () -> ReflectionHelpers.getField(record, "mMediaPlayer") != null
                && player(record) == ShadowMediaPlayer.State.STARTED);
        assertTrue(new File(record.getCacheDir(), "mediafile").length() > 44);
        tap(record, R.id.play_track_button);

        sing(record, 2500);
        File wav = new File((String) ReflectionHelpers.getField(record, "mFileName"));
        byte[] recorded = Files.readAllBytes(wav.toPath());
        assertTrue(recorded.length > 30000);
        assertEquals("RIFF", new String(recorded, 0, 4, StandardCharsets.US_ASCII));

        tap(record, R.id.play_recording_button);
        assertEquals(ShadowMediaPlayer.State.STARTED, player(record));
        tap(record, R.id.play_recording_button);

        IntentFilter browsing = new IntentFilter(Intent.ACTION_VIEW);
        browsing.addCategory(Intent.CATEGORY_DEFAULT);
        browsing.addDataScheme("http");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        shadowOf(record.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(record.getPackageManager()).addIntentFilterForActivity(browser, browsing);
        tap(record, R.id.buy_track_button);
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(shop.getDataString(), shop.getDataString().startsWith("http://www.amazon.com/gp/product/B000000001/"));

        tap(record, R.id.send_recording_button);
        SendSuccess sent = next(record, SendSuccess.class);
        String link = SingMeApplication.getSaveRecord().getFileUrl();
        try (InputStream stored = new URL(link).openStream()) {
            assertTrue(Arrays.equals(recorded, stored.readAllBytes()));
        }
        tap(sent, R.id.send_successful_ok_button);
        PlayRecord playRecord = next(sent, PlayRecord.class);

        tap(playRecord, R.id.play_recording_button);
        assertEquals(ShadowMediaPlayer.State.STARTED, player(playRecord));
        assertFalse(playRecord.findViewById(R.id.shop_button).isClickable());
        tap(playRecord, R.id.play_recording_button);

        tap(playRecord, R.id.save_recording_button);
        Intent email = nextIntent(playRecord);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Your recorded song is here: " + link, email.getStringExtra(Intent.EXTRA_TEXT));

        tap(playRecord, R.id.post_to_facebook_button);
        waitForToast("Posted to Facebook");

        tap(playRecord, R.id.shop_button);
        next(playRecord, Shop.class);
        tap(playRecord, R.id.main_menu_button);
        next(playRecord, CreateGame.class);
    }

    @Test
    public void withTheLyricsCancelledRecordingStillEndsAndBuyAndSendSaySo() {
        CreateGame menu = MainMenuTest.menu("ivy");
        row(menu, R.id.game_list, R.id.opponent_name, "gus").findViewById(R.id.game_turn_button).performClick();
        GameWindow songs = next(menu, GameWindow.class);
        rowCount(songs, R.id.game_window_list);
        ListView list = songs.findViewById(R.id.game_window_list);
        pick(songs, R.id.game_window_list, R.id.song_title, ((TextView) list.getChildAt(0).findViewById(R.id.song_title)).getText().toString());
        // no network while the screen opens, so the lyrics download is cancelled
        network(songs, NetworkInfo.State.DISCONNECTED);
        Record record = next(songs, Record.class);
        waitForToast("No internet access");
        network(songs, NetworkInfo.State.CONNECTED);

        sing(record, 2500);
        tap(record, R.id.buy_track_button);
        waitForToast("The server is not responding");
        ShadowToast.reset();

        tap(record, R.id.send_recording_button);
        Dialog upload = ShadowDialog.getLatestDialog();
        shadowOf(upload).getOnCancelListener().onCancel(upload);
        waitFor("the buttons", () -> record.findViewById(R.id.send_recording_button).isClickable());
        tap(record, R.id.send_recording_button);
        waitForToast("The server is not responding");
        assertTrue(record.findViewById(R.id.record_button).isClickable());
    }

    @Test
    public void playingBeforeRecordingAndSendingAShortRecordingAreRefused() {
        Record record = pickSong("hal", "gus", "Echo Valley", "Call my name in echo valley");
        tap(record, R.id.play_recording_button);
        waitForToast("Cannot find your recording");
        // the play toggle's off path, with no player made yet
        record.pauseRecordPerformance(record.findViewById(R.id.play_recording_button));

        String requests = SERVER.requests();
        sing(record, 0);
        tap(record, R.id.send_recording_button);
        waitForToast("Please record a longer performance");
        assertEquals(requests, SERVER.requests());
    }
}
