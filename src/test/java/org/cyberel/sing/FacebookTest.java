/*
 * Drives the Facebook sign-in and friend screens against a game server that GameServerRule starts
 * for each test, and reads that server's request log in the checks. facebookLogin and friends are
 * shared steps that tap through to a screen and read its list before returning it, and the
 * no-friends test reuses facebookLogin. The tests cover saving the token and user name, opening a
 * game with a registered friend, searching again after the network returns, and inviting an
 * unregistered friend only once.
 */
package org.cyberel.sing;

import static org.cyberel.sing.Screens.network;
import static org.cyberel.sing.Screens.next;
import static org.cyberel.sing.Screens.pauseAndResume;
import static org.cyberel.sing.Screens.pick;
import static org.cyberel.sing.Screens.row;
import static org.cyberel.sing.Screens.rowCount;
import static org.cyberel.sing.Screens.tap;
import static org.cyberel.sing.Screens.text;
import static org.cyberel.sing.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;

/** The Facebook stand-in signs in its local user, Sam Singer (id 100001). */
public class FacebookTest extends AppTest {

    @Rule
    public final GameServerRule server = new GameServerRule();

    static CreateGame facebookLogin() {
        Sing_meActivity login = LoginTest.launch();
        tap(login, R.id.login_facebook_button);
        CreateGame menu = next(login, CreateGame.class);
        rowCount(menu, R.id.game_list);
        return menu;
    }

    static FbFriends friends(CreateGame menu) {
        tap(menu, R.id.find_freinds_button);
        FbFriends friends = next(menu, FbFriends.class);
        rowCount(friends, R.id.fb_friends_list);
        return friends;
    }

    @Test
    public void facebookLoginSavesTheTokenAndOpensTheMenuWithTheName() {
        CreateGame menu = facebookLogin();
        assertNotNull(menu.getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE).getString("access_token", null));
        // The server log shows the signed-in user's id as a request parameter, which proves the
        // sign-in reached the server.
        assertTrue(server.requests().contains("fbid=100001"));
        assertEquals("Sam Singer", text(menu, R.id.user_name));
    }

    @Test
    public void friendsAreListedAndARegisteredOneGetsAGame() {
        FbFriends friends = friends(facebookLogin());
        // The five rows include the two headers checked next, one above the friends to challenge
        // and one above the friends to invite.
        assertEquals(5, rowCount(friends, R.id.fb_friends_list));
        row(friends, R.id.fb_friends_list, R.id.fb_friends_header, "Choose Opponent");
        row(friends, R.id.fb_friends_list, R.id.fb_friends_header, "Invite friends");
        pick(friends, R.id.fb_friends_list, R.id.fb_friends_name, "dan");
        GameWindow songs = next(friends, GameWindow.class);
        assertEquals("dan", text(songs, R.id.opponent_name));

        // Opening the game stores the opponent in the local database, and getdata returns it as
        // text with the name followed by #.
        SingMeDatabaseHelper remembered = new SingMeDatabaseHelper(songs).open();
        assertTrue(remembered.getdata().contains("dan#"));
        remembered.close();
    }

    @Test
    public void aStoppedSearchStartsAgainOnResumeAndBackClosesTheScreen() {
        CreateGame menu = facebookLogin();
        // With the network down, the friend search ends with a toast; once the network is back,
        // pausing and resuming the screen must fill the same five rows.
        network(menu, NetworkInfo.State.DISCONNECTED);
        tap(menu, R.id.find_freinds_button);
        FbFriends friends = next(menu, FbFriends.class);
        waitForToast("No internet access");
        network(menu, NetworkInfo.State.CONNECTED);
        pauseAndResume(friends);
        assertEquals(5, rowCount(friends, R.id.fb_friends_list));

        // Keys other than back are not consumed, while back finishes the screen.
        assertFalse(friends.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        friends.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(friends.isFinishing());
    }

    @Test
    public void aFriendWhoIsNotRegisteredIsInvitedOnceAndShownTicked() {
        FbFriends friends = friends(facebookLogin());
        View eve = row(friends, R.id.fb_friends_list, R.id.fb_friends_name, "Eve Example");
        // Before the invite the tick is hidden; afterwards a new friends screen shows it and
        // disables the row, so the same friend cannot be invited twice.
        assertEquals(View.INVISIBLE, eve.findViewById(R.id.fb_friends_tick).getVisibility());
        pick(friends, R.id.fb_friends_list, R.id.fb_friends_name, "Eve Example");
        waitForToast("You have invited Eve Example");

        // The invite itself opens the second friends screen that next finds here.
        FbFriends again = next(friends, FbFriends.class);
        rowCount(again, R.id.fb_friends_list);
        eve = row(again, R.id.fb_friends_list, R.id.fb_friends_name, "Eve Example");
        assertEquals(View.VISIBLE, eve.findViewById(R.id.fb_friends_tick).getVisibility());
        ListView list = again.findViewById(R.id.fb_friends_list);
        assertFalse(list.getAdapter().isEnabled(list.getPositionForView(eve)));
    }
}
