/*
 * Plays the guessing round against a new game server for each test: the signed-in player opens a
 * turn from the game list, hears the recording, and then picks an artist picture and a song title.
 * The helpers walk the whole view tree, because pictures are found by content description and
 * titles by a resource-name prefix, not by fixed ids. Other tests cover hints, the bomb, both
 * kinds of pass, the buy dialog, a turn dialog without a game, and loading after the network
 * returns; server.requests() shows what each action sent.
 */
package org.cyberel.sing;

import static org.cyberel.sing.Screens.network;
import static org.cyberel.sing.Screens.next;
import static org.cyberel.sing.Screens.pauseAndResume;
import static org.cyberel.sing.Screens.row;
import static org.cyberel.sing.Screens.tap;
import static org.cyberel.sing.Screens.text;
import static org.cyberel.sing.Screens.waitFor;
import static org.cyberel.sing.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** ann guesses what bob sang: "Paper Lanterns" by The Harbour Lights, worth 200 coins. */
public class GuessTest extends AppTest {

    @Rule
    public final GameServerRule server = new GameServerRule();

    /**
     * The pass button getting a click listener is taken as the sign that the round is ready to
     * play.
     */
    static Guess openGuess(CreateGame menu) {
        row(menu, R.id.game_list, R.id.opponent_name, "bob").findViewById(R.id.play_button).performClick();
        Guess guess = next(menu, Guess.class);
        waitFor("the round to be ready", () -> guess.findViewById(R.id.user_pass).hasOnClickListeners());
        return guess;
    }

    /**
     * Depth-first walk from root, root included, that collects every view of the given type in
     * tree order; an empty list means there is none.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int child = 0; child < ((ViewGroup) root).getChildCount(); child++) {
                found.addAll(views(((ViewGroup) root).getChildAt(child), type));
            }
        }
        return found;
    }

    /**
     * Artist pictures are told apart by content description, which holds the artist's name; if
     * none matches, the test fails.
     */
    private static NetworkImageView artist(Activity guess, String name) {
        for (NetworkImageView image : views(guess.getWindow().getDecorView(), NetworkImageView.class)) {
            if (name.equals(image.getContentDescription())) {
                return image;
            }
        }
        throw new AssertionError("no picture of " + name);
    }

    private static TextView title(Activity guess, String title) {
        for (TextView view : views(guess.getWindow().getDecorView(), TextView.class)) {
            // Matching text alone could hit other labels, so the view must also have an id whose
            // resource name starts with song_title_; NO_ID is checked first because
            // getResourceEntryName would throw for a view without an id.
            if (title.equals(view.getText().toString()) && view.getId() != View.NO_ID
                    && guess.getResources().getResourceEntryName(view.getId()).startsWith("song_title_")) {
                return view;
            }
        }
        throw new AssertionError("no title " + title);
    }

    /** Waits until the four artist pictures, fetched by Volley, are shown. */
    private static void waitForPictures(Guess guess) {
        waitFor("the artist pictures", () -> {
            for (NetworkImageView picture : views(guess.getWindow().getDecorView(), NetworkImageView.class)) {
                Drawable shown = picture.getDrawable();
                // Only a bitmap 64 pixels wide counts as a loaded picture, so any placeholder or
                // other drawable keeps the wait going.
                if (!(shown instanceof BitmapDrawable) || ((BitmapDrawable) shown).getBitmap().getWidth() != 64) {
                    return false;
                }
            }
            return true;
        });
    }

    private static int shownResource(ImageView image) {
        // Robolectric records the resource a drawable was created from, which lets the test tell
        // the wrong and correct marks apart.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rightArtistAndTitleCompleteTheRoundThenGoAndTakeTheTurn() {
        Guess guess = openGuess(MainMenuTest.menu("ann"));
        // The player is private, so it is read by reflection to confirm that playback has started.
        MediaPlayer player = ReflectionHelpers.getField(guess, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The downloaded recording must be complete: 44 header bytes plus 3 seconds of 22050
        // samples a second at 2 bytes each, 132300 bytes, for 132344 in all.
        assertEquals(44 + 22050 * 2 * 3, new File(guess.getCacheDir(), "mediafile").length());
        assertEquals(4, views(guess.getWindow().getDecorView(), NetworkImageView.class).size());
        waitForPictures(guess);

        NetworkImageView wrongArtist = artist(guess, "Ada Flint");
        wrongArtist.performClick();
        assertEquals(R.drawable.wrong, shownResource(wrongArtist));
        // A wrong artist stops being clickable, so it cannot be picked a second time.
        assertFalse(wrongArtist.isClickable());
        NetworkImageView rightArtist = artist(guess, "The Harbour Lights");
        rightArtist.performClick();
        assertEquals(R.drawable.correct, shownResource(rightArtist));

        TextView wrongTitle = title(guess, "Echo Valley");
        wrongTitle.performClick();
        // A wrong title is struck through rather than removed.
        assertTrue((wrongTitle.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        title(guess, "Paper Lanterns").performClick();

        Go go = next(guess, Go.class);
        // From the song's 200 coins, the wrong artist and the wrong title leave 160, which the
        // server log and the Go screen must both show; passing the log as the message prints it if
        // the check fails.
        assertTrue(server.requests(), server.requests().contains("coins=160"));
        assertEquals("160", text(go, R.id.cloud_image));
        tap(go, R.id.go_button);
        TurnDialog turn = next(go, TurnDialog.class);
        tap(turn, R.id.turn_turn_button);
        GameWindow songs = next(turn, GameWindow.class);
        assertEquals("bob", text(songs, R.id.opponent_name));
        // Taking the turn goes back to the song list with the same opponent, now waiting for this
        // player to sing.
        assertTrue(text(songs, R.id.opponent_status).endsWith("your turn to sing"));
    }

    @Test
    public void eachHintCostsOneAndOneMoreShowsTheNext() {
        Guess guess = openGuess(MainMenuTest.menu("ann"));
        tap(guess, R.id.user_hint);
        HintsDialog hints = next(guess, HintsDialog.class);
        // The first hint shows one letter of the title, and asking for one more shows four.
        waitFor("the first hint", () -> text(hints, R.id.song_hint).equals("P"));
        tap(hints, R.id.hint_one_more_button);
        assertEquals("Pape", text(hints, R.id.song_hint));
        tap(hints, R.id.hint_ok_button);

        tap(guess, R.id.user_hint);
        next(guess, HintsDialog.class);
        String requests = server.requests();
        // The hints left are sent to the server, so the log must show hints=2 and, later, hints=1.
        assertTrue(requests, requests.indexOf("hints=2") >= 0 && requests.indexOf("hints=1") > requests.indexOf("hints=2"));
    }

    @Test
    public void bombStrikesOutOneWrongArtist() {
        Guess guess = openGuess(MainMenuTest.menu("ann"));
        waitForPictures(guess);
        tap(guess, R.id.user_bomb);
        // Exactly one picture may be struck, it must not be the right artist, and the toast then
        // reports the bombs left.
        int struck = 0;
        for (NetworkImageView picture : views(guess.getWindow().getDecorView(), NetworkImageView.class)) {
            if (!picture.isClickable()) {
                assertEquals(R.drawable.wrong, shownResource(picture));
                assertFalse("The Harbour Lights".equals(picture.getContentDescription()));
                struck++;
            }
        }
        assertEquals(1, struck);
        waitForToast("Your bombs are now 1");
    }

    @Test
    public void passUsesTheGoldenPassAndCompletesTheRound() {
        Guess guess = openGuess(MainMenuTest.menu("ann"));
        // Settings is opened from the round, and the pass is then tapped on the same round.
        tap(guess, R.id.settings_button);
        next(guess, Settings.class);
        tap(guess, R.id.user_pass);
        next(guess, Go.class);
        // Using the golden pass sends its new count, 0, and completes the round through
        // complete.php.
        assertTrue(server.requests().contains("golden_pass=0"));
        assertTrue(server.requests().contains("complete.php"));
    }

    @Test
    public void withoutAGoldenPassTheNormalPassIsUsed() {
        CreateGame menu = MainMenuTest.menu("ann");
        // Sets the golden passes to zero through the app's own web service call, then refreshes
        // the menu so the app reads the new count before the round opens.
        SING_ME_WEB_SERVICES.GOLDEN_PASS_UPDATE.processEnum("0", SingMeApplication.getmLoginJson().getAccess_token());
        MainMenuTest.refresh(menu);
        Guess guess = openGuess(menu);
        tap(guess, R.id.user_pass);
        next(guess, Go.class);
        // Without a golden pass the normal pass is counted, and the round pays no coins.
        assertTrue(server.requests().contains("newpass=1"));
        assertTrue(server.requests().contains("coins=0"));
    }

    @Test
    public void withNoHintsLeftTheBuyDialogLeadsToTheShopAndBackToTheRound() {
        CreateGame menu = MainMenuTest.menu("ann");
        // Hints are set to zero the same way, so tapping hint opens the buy dialog instead of
        // showing a hint.
        SING_ME_WEB_SERVICES.HINTS_UPDATE.processEnum("0", SingMeApplication.getmLoginJson().getAccess_token());
        MainMenuTest.refresh(menu);
        Guess guess = openGuess(menu);
        tap(guess, R.id.user_hint);
        BuyDialog buy = next(guess, BuyDialog.class);
        assertEquals("You do not have any hints left. Buy some in the shop?", text(buy, R.id.buy_message));
        tap(buy, R.id.settings_button);
        next(buy, Settings.class);
        tap(buy, R.id.buy_ok_button);
        Shop shop = next(buy, Shop.class);
        // Back from the shop returns to the same round.
        shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(shop, Guess.class);
    }

    @Test
    public void withoutAGameTheTurnCannotBeTaken() {
        // Built directly, with no game chosen, the turn dialog disables its turn button.
        TurnDialog turn = Robolectric.buildActivity(TurnDialog.class).setup().get();
        assertFalse(turn.findViewById(R.id.turn_turn_button).isEnabled());
    }

    @Test
    public void withoutNetworkTheDownloadSaysSoAndTheRoundLoadsOnResume() {
        CreateGame menu = MainMenuTest.menu("ann");
        row(menu, R.id.game_list, R.id.opponent_name, "bob").findViewById(R.id.play_button).performClick();
        // The network is cut only once the tapped game has become the current game, so the game
        // list loads but the round's download fails.
        waitFor("the game", () -> SingMeApplication.getCurrentGame() != null);
        network(menu, NetworkInfo.State.DISCONNECTED);
        Guess guess = next(menu, Guess.class);
        waitForToast("No internet access");

        // The test waits until the screen has set mLoadDynamicData before reconnecting; after a
        // pause and resume the round must then load.
        waitFor("the round's load", () -> ReflectionHelpers.getField(guess, "mLoadDynamicData") != null);
        network(menu, NetworkInfo.State.CONNECTED);
        pauseAndResume(guess);
        waitFor("the round to be ready", () -> guess.findViewById(R.id.user_pass).hasOnClickListeners());
    }
}
