/*
 * Tests the main menu (CreateGame) that logging in opens: game rows, refresh and cancelling its
 * load, the rating prompt, new games at random or by user name, turn, play, the nudge limit and
 * delete. menu logs a player in with the password name + "123" and waits for the game list.
 * refresh waits for the list's adapter to be replaced, and other test classes reuse both helpers.
 * Each test picks the player whose games on the test server give the case it needs. For example,
 * ann has two games, and gus's menu leads straight to the rating dialog.
 */
package org.cyberel.sing;

import static org.cyberel.sing.Screens.alertMessage;
import static org.cyberel.sing.Screens.next;
import static org.cyberel.sing.Screens.nextIntent;
import static org.cyberel.sing.Screens.row;
import static org.cyberel.sing.Screens.rowCount;
import static org.cyberel.sing.Screens.tap;
import static org.cyberel.sing.Screens.text;
import static org.cyberel.sing.Screens.type;
import static org.cyberel.sing.Screens.waitFor;
import static org.cyberel.sing.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.cyberel.sing.enums.SingMeFile;
import org.cyberel.sing.value.objects.GameVO;
import org.junit.ClassRule;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends AppTest {

    @ClassRule
    public static final GameServerRule SERVER = new GameServerRule();

    static CreateGame menu(String player) {
        CreateGame menu = LoginTest.logIn(player, player + "123");
        // rowCount is called only for its wait: it blocks until the list adapter is set.
        rowCount(menu, R.id.game_list);
        return menu;
    }

    /** Taps refresh and waits for the reloaded list. */
    static void refresh(CreateGame menu) {
        ListView list = menu.findViewById(R.id.game_list);
        // Keeps the current adapter object so the wait below can tell when a new one has been set.
        // If the app kept the same adapter, this would time out after 30 seconds.
        Object games = list.getAdapter();
        tap(menu, R.id.refresh_list_button);
        waitFor("the reloaded list", () -> list.getAdapter() != games);
    }

    private static int count(String text, String in) {
        // split treats text as a regular expression, and the limit of -1 keeps trailing empty
        // parts so matches at the end still count. For example, "xAyA" split on "A" gives x, y and
        // an empty part, so 3 - 1 = 2; without -1 the empty part is dropped and the count would be
        // 1.
        return in.split(text, -1).length - 1;
    }

    @Test
    public void listsTheGamesWithOpponentPictureAndTurnAndRefreshReloadsThem() {
        CreateGame menu = menu("ann");
        assertEquals(2, rowCount(menu, R.id.game_list));
        View bob = row(menu, R.id.game_list, R.id.opponent_name, "bob");
        assertEquals(View.VISIBLE, bob.findViewById(R.id.play_button).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.nudge_button).getVisibility());
        // The turn label is two lines, "Turn" and the number, joined by the platform line
        // separator.
        assertEquals("Turn" + System.getProperty("line.separator") + "1", ((TextView) bob.findViewById(R.id.game_turn_button)).getText().toString());
        // The cast and getBitmap check that the opponent's picture was loaded into the row as a
        // bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) bob.findViewById(R.id.opponent_image)).getDrawable()).getBitmap());

        int logins = count("login_v3.php", SERVER.requests());
        refresh(menu);
        // One refresh must cause exactly one more login_v3.php request.
        assertEquals(logins + 1, count("login_v3.php", SERVER.requests()));
    }

    @Test
    public void cancellingTheLoadBringsRefreshBack() {
        CreateGame menu = menu("ann");
        tap(menu, R.id.refresh_list_button);
        // The latest dialog is the loading dialog that the refresh tap opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.cancel();
        // The refresh button stays hidden while loading, and cancelling the dialog must show it
        // again.
        waitFor("refresh", () -> menu.findViewById(R.id.refresh_list_button).getVisibility() == View.VISIBLE);
        assertTrue(menu.findViewById(R.id.refresh_list_button).isEnabled());
        assertFalse(loading.isShowing());
    }

    @Test
    public void everyFifthGameAsksForARatingAndYesCreditsFiveHundredCoins() {
        // gus's menu moves on to the rating dialog by itself, so no tap is needed.
        RateAppDialog rate = next(menu("gus"), RateAppDialog.class);
        tap(rate, R.id.rate_app_yes_button);
        // gus starts with 500 coins, and rating adds 500, giving the 1000 in the toast.
        waitForToast("Your coins are now 1000");
        // After crediting, the dialog opens the store page for the app's package.
        Intent market = nextIntent(rate);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=org.cyberel.sing", market.getDataString());
    }

    @Test
    public void ratingNoReturnsToTheMenu() {
        RateAppDialog rate = next(menu("gus"), RateAppDialog.class);
        tap(rate, R.id.rate_app_no_button);
        next(rate, CreateGame.class);
    }

    @Test
    public void randomGameShowsTheOpponentAndThreeSongs() {
        CreateGame menu = menu("ann");
        tap(menu, R.id.create_game_button);
        CreateGameDialog dialog = next(menu, CreateGameDialog.class);
        tap(dialog, R.id.create_game_random_button);
        GameWindow songs = next(dialog, GameWindow.class);
        assertTrue(SERVER.requests().contains("random=1"));
        assertTrue(text(songs, R.id.opponent_name).length() > 0);
        assertEquals(3, rowCount(songs, R.id.game_window_list));
    }

    @Test
    public void gameByUserNameChecksTheNameThenShowsTheSongs() {
        CreateGame menu = menu("ann");
        tap(menu, R.id.create_game_button);
        CreateGameDialog dialog = next(menu, CreateGameDialog.class);
        tap(dialog, R.id.create_game_username_button);
        EnterUserNameDialog name = next(dialog, EnterUserNameDialog.class);
        // Each pair is the name typed and the alert it must cause: empty, the player's own name,
        // an unknown name, and an opponent already in a game with ann.
        String[][] refusals = {{"", "Please enter User Name."}, {"ann", "You cannot play yourself."},
                {"nobody", "There is no player called nobody"}, {"bob", "You already have a game with bob"}};
        for (String[] refusal : refusals) {
            // Resetting before each try makes alertMessage wait for this try's alert.
            ShadowAlertDialog.reset();
            type(name, R.id.create_user_name_game, refusal[0]);
            tap(name, R.id.create_user_name_game_ok);
            assertEquals(refusal[1], alertMessage());
        }
        type(name, R.id.create_user_name_game, "dan");
        tap(name, R.id.create_user_name_game_ok);
        GameWindow songs = next(name, GameWindow.class);
        assertEquals("dan", text(songs, R.id.opponent_name));
        assertEquals(3, rowCount(songs, R.id.game_window_list));
    }

    @Test
    public void turnOpensTheSongsToSing() {
        CreateGame menu = menu("ann");
        // Clicks the turn button inside cat's row directly; next then waits for the started
        // screen.
        row(menu, R.id.game_list, R.id.opponent_name, "cat").findViewById(R.id.game_turn_button).performClick();
        GameWindow songs = next(menu, GameWindow.class);
        assertEquals("cat", text(songs, R.id.opponent_name));
        assertEquals(3, rowCount(songs, R.id.game_window_list));
    }

    @Test
    public void playOpensTheGuess() {
        CreateGame menu = menu("ann");
        GuessTest.openGuess(menu);
        // After play opens, no log line may contain the session token.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains(SingMeApplication.getToken()));
        }
    }

    @Test
    public void nudgeGoesOutOnceInThirtyMinutes() throws IOException {
        CreateGame menu = menu("bob");
        View ann = row(menu, R.id.game_list, R.id.opponent_name, "ann");
        // In bob's row for ann, play is hidden and nudge is offered instead.
        assertEquals(View.GONE, ann.findViewById(R.id.play_button).getVisibility());
        ann.findViewById(R.id.nudge_button).performClick();
        waitFor("the nudge", () -> SERVER.requests().contains("nudge.php"));
        ann.findViewById(R.id.nudge_button).performClick();
        // A second nudge within 30 minutes is refused locally with a toast, and the request count
        // stays at 1.
        waitForToast("You have already nudged this opponent in the last 30 minutes");
        assertEquals(1, count("nudge.php", SERVER.requests()));

        ListView list = menu.findViewById(R.id.game_list);
        // The game id of ann's row is the key the nudge time file stores.
        String game = ((GameVO) list.getItemAtPosition(list.getPositionForView(ann))).getGameId();
        try (FileOutputStream times = menu.openFileOutput(SingMeFile.SING_ME_NUDGE_TIME.getFileName(), Context.MODE_PRIVATE)) {
            long thirtyOneMinutesAgo = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31);
            // Replaces the file with one line, game + "#" + time in nanoseconds, 31 minutes in the
            // past. For example, if now is 1,000,000,000 ms, then 1,000,000,000 - 1,860,000 =
            // 998,140,000 ms, written as 998,140,000,000,000 ns.
            times.write((game + "#" + TimeUnit.MILLISECONDS.toNanos(thirtyOneMinutesAgo) + "\n").getBytes());
        }
        ann.findViewById(R.id.nudge_button).performClick();
        waitFor("the second nudge", () -> count("nudge.php", SERVER.requests()) == 2);
        // The previous refusal toast has the same text, so it is cleared to make waitForToast need
        // a new one.
        ShadowToast.reset();
        ann.findViewById(R.id.nudge_button).performClick();
        waitForToast("You have already nudged this opponent in the last 30 minutes");
        assertEquals(2, count("nudge.php", SERVER.requests()));
    }

    @Test
    public void deleteRemovesTheGame() {
        CreateGame menu = menu("kim");
        int games = rowCount(menu, R.id.game_list);
        // Deletes the game kim has with gus through the delete button in that row.
        row(menu, R.id.game_list, R.id.opponent_name, "gus").findViewById(R.id.delete_button).performClick();
        DeleteGameDialog delete = next(menu, DeleteGameDialog.class);
        tap(delete, R.id.delete_game_yes_button);
        // The menu that the confirmation reopens must list one game fewer.
        assertEquals(games - 1, rowCount(next(delete, CreateGame.class), R.id.game_list));
    }
}
